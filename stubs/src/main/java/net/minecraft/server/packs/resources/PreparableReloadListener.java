// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.packs.resources;

/** Something the client reloads when its resources change. */
public interface PreparableReloadListener {
}
