// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.client.gui;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

public class FirstaidIngameGui {
    /** First Aid's replacement for the vanilla hearts: ten pink hearts above the hotbar of a screen that size. */
    public static void renderHealth(Gui gui, int width, int height, GuiGraphics graphics) {
        int x = width / 2 - 91, y = height - 39;
        for (int heart = 0; heart < 10; heart++) graphics.fill(x + heart * 8, y, x + heart * 8 + 7, y + 7, 0xFFE0508C);
    }
}
