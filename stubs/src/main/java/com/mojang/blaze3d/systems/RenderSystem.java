// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.systems;

import java.awt.Rectangle;

/**
 * Global render state. Blend and depth calls are no-ops; the shader colour and the scissor are kept,
 * since GUI painting (MultiBufferSource.BufferSource) applies them.
 */
public class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static Rectangle scissor;

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    /** Clips drawing to a rectangle of window pixels (origin at the top left). */
    public static void enableScissor(int x, int y, int width, int height) {
        scissor = new Rectangle(x, y, Math.max(0, width), Math.max(0, height));
    }

    public static void disableScissor() {
        scissor = null;
    }

    /** The current scissor rectangle, or null when drawing is not clipped. */
    public static Rectangle scissor() {
        return scissor == null ? null : new Rectangle(scissor);
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void resetTextureMatrix() {
    }
}
