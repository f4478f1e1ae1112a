// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws each frame: the world (nothing to draw here) with the first-person hands, then the HUD and the open screen over it. */
public class GameRenderer {
    private final Minecraft minecraft;
    /** What draws the held items in first person. */
    public ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker delta, boolean renderLevel) {
        if (renderLevel && minecraft.player != null && minecraft.options.getCameraType() == CameraType.FIRST_PERSON)
            itemInHandRenderer.renderHandsWithItems(delta.getGameTimeDeltaPartialTick(false), new PoseStack(), minecraft.renderBuffers().bufferSource(), minecraft.player, 0xF000F0);
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        minecraft.gui.render(graphics, delta);
        // the cursor, from window pixels to GUI units
        int scale = minecraft.getWindow().getGuiScale();
        int mouseX = (int) (minecraft.mouseHandler.xpos() / scale), mouseY = (int) (minecraft.mouseHandler.ypos() / scale);
        if (minecraft.screen != null) minecraft.screen.render(graphics, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(false));
        graphics.flush();
    }
}
