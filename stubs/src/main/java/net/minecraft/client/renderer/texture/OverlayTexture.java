// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer.texture;

/** The hurt/white flash overlay; NO_OVERLAY packs u 0, v 10. */
public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
