// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.client.gui;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

public class FirstaidIngameGui {
    /**
     * First Aid's replacement for the vanilla hearts, above the hotbar of a screen that size: one heart for every two
     * points the local player's parts can hold, filled (whole or half) by the points they hold now.
     */
    public static void renderHealth(Gui gui, int width, int height, GuiGraphics graphics) {
        if (Minecraft.getInstance().player == null) return;
        float health = 0, max = 0;
        for (AbstractDamageablePart part : CommonUtils.getDamageModel(Minecraft.getInstance().player)) {
            health += part.currentHealth;
            max += part.getMaxHealth();
        }
        int x = width / 2 - 91, y = height - 39, points = Math.round(health);
        for (int heart = 0; heart < Math.ceil(max / 2); heart++) {
            int left = x + heart * 8;
            graphics.fill(left, y, left + 7, y + 7, 0xFF3A1020);
            if (points >= heart * 2 + 1) graphics.fill(left, y, points >= heart * 2 + 2 ? left + 7 : left + 4, y + 7, 0xFFE0508C);
        }
    }
}
