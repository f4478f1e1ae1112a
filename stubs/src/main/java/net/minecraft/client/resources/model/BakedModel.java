// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.resources.model;

/** A block or item model ready to draw; only passed along by the mod. */
public interface BakedModel {
}
