// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** The client's shared buffers, drawing into the main render target. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource;

    public RenderBuffers(RenderTarget target, int guiScale) {
        this.bufferSource = new MultiBufferSource.BufferSource(target, guiScale);
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
