/*
 * Draws a row of ten droplets showing SurvivalNeeds water, placed in the left status-bar stack
 * above the hotbar. Each droplet is 8 pixels wide and 9 rows tall, shaped by the LEFT and RIGHT
 * column tables. It is drawn as an outline, a dark interior, and then an empty, half or full fill
 * taken from needs.droplet. The renderer raises gui.leftHeight by 10 so that later left-side bars
 * stack above it. A warning text from needs is drawn above the row when it is not empty.
 */
package dev.belravia.client;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;
import dev.belravia.core.SurvivalNeeds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

/** Ten pixel-art water droplets drawn above the left status bars. */
public final class ThirstHud {
    // Per-row column bounds of the droplet shape
    private static final int[] LEFT = {4, 3, 3, 2, 1, 1, 1, 2, 3};
    /**
     * The values are x offsets within a droplet, and fill's right edge is exclusive. Row 0 covers
     * column 4 only, while row 4 covers columns 1 to 7.
     */
    private static final int[] RIGHT = {5, 6, 6, 7, 8, 8, 8, 7, 6};

    public static void render(GuiGraphics gfx, DeltaTracker delta) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !player.isAlive() || player.isCreative() || player.isSpectator() || mc.options.hideGui) return;
        SurvivalNeeds needs = player.getData(InjuryData.STATE).needs;
        // 91 is half of the 182-pixel vanilla hotbar, so the row starts at the hotbar's left edge.
        int left = gfx.guiWidth() / 2 - 91;
        // The y position is read before leftHeight grows, so the droplets sit just above whatever
        // was already stacked there.
        int y = gfx.guiHeight() - mc.gui.leftHeight;
        mc.gui.leftHeight += 10;
        int outline = 0xFF172B39;
        // At 2 water or less the fill turns orange instead of blue.
        int fillColor = needs.water <= 2.0F ? 0xFFE49A54 : 0xFF347FB3;
        for (int drop = 0; drop < 10; drop++) {
            int amount = needs.droplet(drop);
            for (int row = 0; row < 9; row++) {
                gfx.fill(left + drop * 8 + LEFT[row], y + row, left + drop * 8 + RIGHT[row], y + row + 1, outline);
                if (row > 0 && row < 8) {
                    // The interior is one pixel narrower on each side than the outline. Only rows
                    // 1 to 7 have one, so rows 0 and 8 stay solid outline.
                    int start = left + drop * 8 + LEFT[row] + 1;
                    int end = left + drop * 8 + RIGHT[row] - 1;
                    gfx.fill(start, y + row, end, y + row + 1, 0xFF34434C);
                    // A value of 2 fills the whole interior. Any other positive value stops at
                    // column 5, so in row 4 a half droplet fills columns 2 to 4 of the 2 to 6
                    // interior.
                    if (amount > 0) gfx.fill(start, y + row, amount == 2 ? end : left + drop * 8 + Math.min(5, RIGHT[row] - 1), y + row + 1, fillColor);
                }
            }
            // A one-pixel, two-row highlight at column 3 is drawn on any droplet that is not
            // empty.
            if (amount > 0) gfx.fill(left + drop * 8 + 3, y + 4, left + drop * 8 + 4, y + 6, 0xFF98DDF2);
        }
        if (!needs.warning().isEmpty()) gfx.drawString(mc.font, needs.warning(), left, y - 22, 0xFFE9C2A8, true);
    }

    private ThirstHud() {}
}
