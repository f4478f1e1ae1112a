/*
 * Draws a full-screen overlay for the local player from their injury state: eye occlusion, a
 * wake-up fade and, when BlackoutStatus supplies a view, a centred status panel. render returns
 * early for a missing, dead, creative or spectator player, and also when nothing would show.
 * Otherwise it fills rectangles through VisionOcclusion.draw, then lays out the panel. active
 * tells whether the player is fainted, and the panel uses it to add the give-up prompt only in
 * that case.
 */
package dev.belravia.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.belravia.InjuryData;
import dev.belravia.core.BlackoutStatus;
import dev.belravia.core.InjuryState;
import dev.belravia.core.MedicalArtwork;
import dev.belravia.core.Organ;
import dev.belravia.core.VisionOcclusion;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws the eye-occlusion and blackout overlay for the local player. */
public final class UnconsciousVision {
    /**
     * True only for a living player outside creative and spectator whose injury state is fainted.
     */
    public static boolean active() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.isAlive() && !player.isCreative() && !player.isSpectator()
                && player.getData(InjuryData.STATE).fainted();
    }

    public static void render() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || !player.isAlive() || player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        // This mask feeds only the early-exit check below; VisionOcclusion.draw is handed the
        // state, not this mask.
        VisionOcclusion.Mask eyes = VisionOcclusion.mask(client.getWindow().getGuiScaledWidth(),
                state.organ(Organ.LEFT_EYE), state.organ(Organ.RIGHT_EYE));
        // Nothing to draw when awake, fully faded in and both eyes unobstructed.
        int fade = VisionOcclusion.wakeAlpha(state);
        if (!state.fainted() && fade == 0 && !eyes.full()
                && eyes.leftWidth() == 0 && eyes.rightWidth() == 0) return;
        GuiGraphics graphics = new GuiGraphics(client, client.renderBuffers().bufferSource());
        // Resets the tint and turns off any scissor left from earlier GUI drawing so the fills
        // reach the whole screen.
        graphics.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableScissor();
        VisionOcclusion.draw((x0, y0, x1, y1, color) ->
                graphics.fill(RenderType.guiOverlay(), x0, y0, x1, y1, color),
                graphics.guiWidth(), graphics.guiHeight(), state);
        // Flushing the occlusion fills before the panel makes the panel draw on top of them.
        graphics.flush();
        BlackoutStatus.View status = BlackoutStatus.view(state);
        if (status != null) status(graphics, client.font, status);
        graphics.flush();
        // Restores a neutral tint for whatever renders next.
        graphics.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * Wrapped lines are collected with their colours first so the panel height is known before
     * anything is drawn.
     */
    private record Line(FormattedCharSequence text, int color) {}

    private static void status(GuiGraphics g, Font font, BlackoutStatus.View view) {
        // The panel is the GUI width minus 24, held between 80 and 336, and text wraps 12 px
        // inside each edge. For example, a 400-wide GUI gives 336 and a 90-wide GUI gives 80.
        int w = Math.min(336, Math.max(80, g.guiWidth() - 24));
        ArrayList<Line> lines = new ArrayList<>();
        for (FormattedCharSequence line : font.split(Component.literal(view.reason()), w - 24))
            lines.add(new Line(line, MedicalArtwork.GOLD));
        for (String level : view.levels())
            for (FormattedCharSequence line : font.split(Component.literal(level), w - 24))
                lines.add(new Line(line, MedicalArtwork.TEXT));
        for (FormattedCharSequence line : font.split(Component.literal(view.note()), w - 24))
            lines.add(new Line(line, MedicalArtwork.MUTED));
        if (active()) {
            for (FormattedCharSequence line : font.split(Component.literal(BlackoutGiveUpClient.prompt()), w - 24))
                lines.add(new Line(line, MedicalArtwork.GOLD));
            for (FormattedCharSequence line : font.split(Component.literal("Ends your character\u2019s life."
                    + " Normal death rules apply."), w - 24))
                lines.add(new Line(line, MedicalArtwork.MUTED));
        }
        // The panel is 42 px of title and padding plus 11 px per line, so 5 lines give 97. It is
        // centred vertically, but its top never rises above y = 6.
        int h = 42 + lines.size() * 11;
        int x = (g.guiWidth() - w) / 2;
        int y = Math.max(6, (g.guiHeight() - h) / 2);
        g.fill(RenderType.guiOverlay(), x, y, x + w, y + h, 0xEA111D26);
        g.fill(RenderType.guiOverlay(), x, y, x + w, y + 2, MedicalArtwork.GOLD);
        g.flush();

        // The title shrinks to fit the text width and can grow to at most 1.35x. The max(1, ...)
        // prevents a division by zero for an empty title. For example, a text width of 312 and a
        // title width of 260 give a scale of 1.2.
        float scale = Math.min(1.35f, (w - 24f) / Math.max(1, font.width(view.title())));
        g.pose().pushPose();
        // Translating to the horizontal centre before scaling lets the negative half-width offset
        // centre the title at any scale.
        g.pose().translate(g.guiWidth() / 2f, y + 12f, 0f);
        g.pose().scale(scale, scale, 1f);
        font.drawInBatch(view.title(), -font.width(view.title()) / 2f, 0f, MedicalArtwork.TEXT, false,
                g.pose().last().pose(), g.bufferSource(), Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        g.pose().popPose();

        for (int n = 0; n < lines.size(); n++) {
            Line line = lines.get(n);
            // Body lines start 32 px below the panel top, under the gold bar and title, and each
            // one is 11 px apart.
            font.drawInBatch(line.text(), x + 12, y + 32 + n * 11, line.color(), false, g.pose().last().pose(),
                    g.bufferSource(), Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
        }
    }

    private UnconsciousVision() {}
}
