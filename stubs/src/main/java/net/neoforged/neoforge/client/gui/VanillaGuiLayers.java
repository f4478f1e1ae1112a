// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

/** Names of the vanilla HUD layers. */
public final class VanillaGuiLayers {
    public static final ResourceLocation PLAYER_HEALTH = ResourceLocation.fromNamespaceAndPath("minecraft", "player_health");

    private VanillaGuiLayers() {
    }
}
