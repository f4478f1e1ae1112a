// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.resources;

/** A player's skin; only its model kind is used. */
public class PlayerSkin {
    public enum Model {
        SLIM, WIDE
    }
}
