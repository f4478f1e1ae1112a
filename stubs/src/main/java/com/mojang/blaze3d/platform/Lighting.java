// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.platform;

/** GL lighting setup: a no-op here. */
public class Lighting {
    public static void setupFor3DItems() {
    }
}
