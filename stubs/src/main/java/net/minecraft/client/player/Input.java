// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.player;

/** This tick's movement input of the local player. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean jumping;
}
