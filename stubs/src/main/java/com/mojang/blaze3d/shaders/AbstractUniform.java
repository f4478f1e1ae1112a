// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.shaders;

/** A shader uniform; keeps the values last set. */
public class AbstractUniform {
    private float[] values = new float[0];

    public void set(float value) {
        values = new float[]{value};
    }

    public void set(float x, float y) {
        values = new float[]{x, y};
    }
}
