// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.client.gui;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

public class FirstaidIngameGui {
    /** First Aid's replacement for the vanilla hearts; drawing is a no-op here. */
    public static void renderHealth(Gui gui, int width, int height, GuiGraphics graphics) {
    }
}
