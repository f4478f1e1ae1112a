// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforgespi.language;

/** A mod's metadata, as read from its neoforge.mods.toml. */
public interface IModInfo {
    String getVersion();
}
