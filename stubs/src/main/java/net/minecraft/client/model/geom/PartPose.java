// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.model.geom;

/** The starting offset and rotation of a model part. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0, 0, 0, 0, 0, 0);
}
