// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.vertex;

/** Receives geometry; 3D drawing is a no-op here, so it has no members the mod calls. */
public interface VertexConsumer {
}
