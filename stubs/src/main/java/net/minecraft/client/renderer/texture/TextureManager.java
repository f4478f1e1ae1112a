// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer.texture;

/** Loaded textures; only handed to PostChain by the mod (GUI textures are read in MultiBufferSource). */
public class TextureManager {
}
