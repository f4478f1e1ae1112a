/*
 * A full-screen schematic viewer that lets the player pick a body region for the parent injury
 * screen. It draws the subject's injury state through AnatomyProjection for one of four views and
 * a cycled layer, and shows a tooltip for the shape under the cursor. A left-click on a shape
 * hands its region to the parent and closes. For another player it asks the server for fresh data
 * about once a second, and if the subject can no longer be found, render closes back to the
 * parent.
 */
package dev.belravia.client;

import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.core.AnatomyProjection;
import dev.belravia.core.InjuryState;
import dev.belravia.core.MedicalArtwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public final class AnatomyViewScreen extends Screen {
    private final InjuryScreen parent;
    /**
     * A negative id means the local player; otherwise the id is looked up as an entity in the
     * client level on every call to subject.
     */
    private final int targetId;
    private AnatomyProjection.View view = AnatomyProjection.View.FRONT;
    private AnatomyProjection.Layer layer = AnatomyProjection.Layer.BODY;
    private int ticks;

    AnatomyViewScreen(InjuryScreen parent, int targetId) {
        super(Component.literal("Anatomy views"));
        this.parent = parent;
        this.targetId = targetId;
    }

    /**
     * Returns null when no level is loaded or the id no longer resolves to a Player, which render
     * treats as a reason to close.
     */
    private Player subject() {
        if (this.minecraft == null || this.minecraft.level == null) return null;
        return this.targetId < 0 ? this.minecraft.player
                : this.minecraft.level.getEntity(this.targetId) instanceof Player target ? target : null;
    }

    /**
     * The diagram is screen height minus 100, never below 40, and its width is capped by both that
     * height and screen width minus 70; on an 854x480 screen both come to 380.
     */
    private int diagramHeight() { return Math.max(40, this.height - 100); }
    private int diagramWidth() { return Math.min(this.width - 70, diagramHeight()); }
    private int diagramTop() { return 50; }

    @Override
    protected void init() {
        // Four equal buttons share the screen width minus 40 with 4-pixel gaps, taking the first
        // four View constants by index.
        int bw = (this.width - 40) / 4;
        for (int n = 0; n < 4; n++) {
            AnatomyProjection.View choice = AnatomyProjection.View.values()[n];
            addRenderableWidget(new MedicalButton(14 + n * (bw + 4), 14, bw, 20, choice.name(),
                    b -> this.view = choice, () -> this.view == choice));
        }
        addRenderableWidget(new MedicalButton(14, this.height - 36, 100, 20, this.layer.name(), b -> {
            // Cycles through the first three Layer values by ordinal, wrapping 2 back to 0; the
            // label is reset here because it was only set once at creation.
            this.layer = AnatomyProjection.Layer.values()[(this.layer.ordinal() + 1) % 3];
            b.setMessage(Component.literal(this.layer.name()));
        }));
        addRenderableWidget(new MedicalButton(this.width - 90, this.height - 36, 76, 20, "Back", b -> onClose()));
    }

    @Override
    public void tick() {
        super.tick();
        // Only remote targets count ticks, so every 20th tick, about once a second, requests a
        // refresh; the local player's data needs none.
        if (this.targetId >= 0 && ++this.ticks % 20 == 0) {
            PacketDistributor.sendToServer(new InjuryNetwork.RefreshPatient(this.targetId));
        }
    }

/**
 * Left empty so no default background is drawn; render fills the whole screen itself.
 */
@Override
public void renderBackground(GuiGraphics g, int x, int y, float partial) {}

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        Player p = subject();
        if (p == null) {
            onClose();
            return;
        }
        g.fill(0, 0, this.width, this.height, MedicalArtwork.INK);
        InjuryState state = p.getData(InjuryData.STATE);
        int dw = diagramWidth();
        int dh = diagramHeight();
        int cx = this.width / 2;
        int top = diagramTop();
        List<AnatomyProjection.Rect> shapes = AnatomyProjection.shapes(this.view, this.layer);
        // For any other layer, the body shapes are drawn first with the final flag true, so the
        // chosen layer is painted over them.
        if (this.layer != AnatomyProjection.Layer.BODY) {
            AnatomyProjection.draw(g::fill, state, AnatomyProjection.shapes(this.view, AnatomyProjection.Layer.BODY),
                    cx, top, dw, dh, true);
        }
        AnatomyProjection.draw(g::fill, state, shapes, cx, top, dw, dh, false);
        g.drawCenteredString(this.font, "SCHEMATIC / " + this.view.name() + " / " + this.layer.name(),
                cx, this.height - 52, MedicalArtwork.MUTED);
        // Buttons are drawn after the diagram and before the tooltip, which keeps the tooltip on
        // top.
        super.render(g, mx, my, partial);
        // The cursor is mapped into diagram units, x from the centre and y from the top, each
        // divided by the diagram size; with dw 380, a cursor 95 pixels right of centre gives 0.25.
        AnatomyProjection.Rect hit = AnatomyProjection.hit(shapes, (double) (mx - cx) / dw,
                (double) (my - top) / dh);
        if (hit != null) {
            // Prefers the organ's description, then the bone's status, and otherwise falls back to
            // the whole region's description.
            String status = hit.organ() != null ? state.organDescription(hit.organ())
                    : hit.bone() != null ? state.boneStatus(hit.bone()) : state.get(hit.region()).description();
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (String s : List.of(hit.label(), status, "Click to select this region for care.")) {
                // Each line is wrapped to 220 pixels, or to screen width minus 32 if that is
                // smaller.
                lines.addAll(this.font.split(Component.literal(s), Math.min(220, this.width - 32)));
            }
            g.renderTooltip(this.font, lines, mx, my);
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (button == 0) {
            // Uses the same mapping as render but only the selected layer's shapes, so body shapes
            // drawn beneath another layer cannot be clicked.
            AnatomyProjection.Rect hit = AnatomyProjection.hit(AnatomyProjection.shapes(this.view, this.layer),
                    (x - this.width / 2) / diagramWidth(), (y - diagramTop()) / diagramHeight());
            if (hit != null) {
                this.parent.selectFromView(hit.region());
                onClose();
                return true;
            }
        }
        // Other buttons and misses go to the default handling, which is what reaches the widgets.
        return super.mouseClicked(x, y, button);
    }

    @Override
    public void onClose() {
        // Returns to the same parent instance, so its state and the region just selected are kept.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
