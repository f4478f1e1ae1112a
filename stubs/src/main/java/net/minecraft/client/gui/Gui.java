// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The in-game HUD: its named layers (NeoForge's layer manager), drawn in order each frame. */
public class Gui {
    /** Vanilla's layers first, then those added by RegisterGuiLayersEvent. */
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();

    public Gui() {
        layers.put(VanillaGuiLayers.PLAYER_HEALTH, this::renderHealth);
    }

    /** Vanilla's hearts above the hotbar: one 8-unit heart per 2 health, red while filled, dark once lost. */
    private void renderHealth(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.player.isCreative() || minecraft.player.isSpectator()) return;
        int x = graphics.guiWidth() / 2 - 91, y = graphics.guiHeight() - 39;
        for (int heart = 0; heart * 2 < minecraft.player.getMaxHealth(); heart++)
            graphics.fill(x + heart * 8, y, x + heart * 8 + 7, y + 7, heart * 2 < minecraft.player.getHealth() ? 0xFFD01818 : 0xFF3A0A0A);
    }

    /** Each layer, unless a RenderGuiLayerEvent.Pre listener cancels it. */
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        layers.forEach((name, layer) -> {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(name)).isCanceled()) layer.render(graphics, delta);
        });
    }
}
