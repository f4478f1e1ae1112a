// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.packs.resources;

/** The loaded resource packs. */
public interface ResourceManager {
}
