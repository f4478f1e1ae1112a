// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
