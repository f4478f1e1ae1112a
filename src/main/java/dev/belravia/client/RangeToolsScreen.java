/*
 * Screen opened from an ArmorScreen that captures two armor snapshots from it, runs the parent's
 * currently selected shot against both and shows the results side by side. It also saves and loads
 * one of three numbered scenario slots on disk. The A and B captures are static, so they outlive
 * this screen; slot, scroll and status belong to each instance. Buttons write to status, which
 * render wraps into a scrollable text block. Loading hands the stored scenario to the parent and
 * returns to it.
 */
package dev.belravia.client;

import dev.belravia.core.ArmorRangeSimulation;
import dev.belravia.core.ArmorRangeWeapons;
import dev.belravia.core.MedicalArtwork;
import dev.belravia.core.RangeScenario;
import dev.belravia.core.RangeScenarioStore;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Compares armor snapshots and performs bounded save/load. */
public final class RangeToolsScreen extends Screen {
    private final ArmorScreen parent;
    /**
     * Static so reopening the screen keeps both captures; both start null, and Compare checks for
     * that.
     */
    private static RangeScenario armorA;
    private static RangeScenario armorB;
    /**
     * Zero-based slot 0..2, shown to the player as 1..3.
     */
    private int slot;
    /**
     * render recomputes maxScroll from the current line count; mouseScrolled clamps against the
     * last value computed.
     */
    private int scroll, maxScroll;
    private String status = "Capture A, change your equipment, then capture B.";

    RangeToolsScreen(ArmorScreen parent) {
        super(Component.literal("Range tools"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Centres a 300-pixel row of three 94-pixel buttons with 8-pixel gaps: at 0, 102 and 204,
        // the last ending at 298.
        int left = (width - 300) / 2;
        int y = 16, w = 94;
        addRenderableWidget(new MedicalButton(left, y, w, 20, "Capture A", b -> {
            armorA = parent.captureScenario("Armor A");
            status = "Armor A captured.";
        }));
        addRenderableWidget(new MedicalButton(left + 102, y, w, 20, "Capture B", b -> {
            armorB = parent.captureScenario("Armor B");
            status = "Armor B captured.";
        }));
        addRenderableWidget(new MedicalButton(left + 204, y, w, 20, "Compare", b -> {
            // Only compares once both sets are captured; scroll resets so a new result starts at
            // its top.
            status = armorA != null && armorB != null ? compare()
                    : "Capture both equipment sets first.";
            scroll = 0;
        }));
        addRenderableWidget(new MedicalButton(left, height - 56, w, 20, "Slot: 1", b -> {
            // Cycles 0, 1, 2, 0; the label is rewritten because the button text is otherwise fixed
            // at creation.
            slot = (slot + 1) % 3;
            b.setMessage(Component.literal("Slot: " + (slot + 1)));
        }));
        addRenderableWidget(new MedicalButton(left + 102, height - 56, w, 20,
                "Save scenario", b -> {
            try {
                // Saves a fresh capture of the current state, not snapshot A or B.
                RangeScenarioStore.save(directory(), slot,
                        parent.captureScenario("Scenario " + (slot + 1)));
                status = "Saved slot " + (slot + 1) + ". Equipment is a virtual snapshot.";
            } catch (Exception e) {
                status = "Save failed: " + e.getMessage();
            }
        }));
        addRenderableWidget(new MedicalButton(left + 204, height - 56, w, 20,
                "Load scenario", b -> {
            try {
                // Loads before switching screens, so a failed load keeps the player here with the
                // error shown.
                parent.restoreScenario(RangeScenarioStore.load(directory(), slot));
                minecraft.setScreen(parent);
            } catch (Exception e) {
                status = "Load failed: " + e.getMessage();
            }
        }));
        addRenderableWidget(new MedicalButton(left + 204, height - 30, w, 20,
                "Back", b -> onClose()));
    }

    private Path directory() {
        return minecraft.gameDirectory.toPath().resolve("config/model_injuries/range_scenarios");
    }

    /**
     * Both runs use the parent's same weapon, shell, target and angle, so armor is the only
     * difference. armorA and armorB must be non-null, which the Compare button checks first.
     */
    private String compare() {
        ArmorRangeWeapons.Weapon weapon = parent.currentWeapon();
        ArmorRangeWeapons.Shell shell = parent.currentShell();
        ArmorRangeSimulation.Target target = parent.currentTarget();
        int angle = parent.currentAngle();
        ArmorRangeSimulation.Result armorAResult = armorA.run(weapon, shell, target, angle);
        ArmorRangeSimulation.Result armorBResult = armorB.run(weapon, shell, target, angle);
        return "SAME SHOT / " + weapon.label() + " / " + shell.label + " / " + angle
                + " degrees\n" + target.region().label
                + "\n\nA: " + armorA.at(target).item() + "\n" + armorAResult.outcome()
                + "\n" + armorAResult.injurySummary() + "\n" + armorAResult.painSummary()
                + "\n" + armorAResult.bleedingSummary()
                + "\n\nB: " + armorB.at(target).item() + "\n" + armorBResult.outcome()
                + "\n" + armorBResult.injurySummary() + "\n" + armorBResult.painSummary()
                + "\n" + armorBResult.bleedingSummary()
                + "\n\nCaptured attributes and condition only. Hidden protection remains unknown. "
                + "No equipment was changed.";
    }

    /**
     * Left empty so no default background is drawn; render paints its own fill.
     */
    @Override public void renderBackground(GuiGraphics g,
                                           int mouseX, int mouseY, float partial) { }

    @Override public void render(GuiGraphics g,
                                 int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, MedicalArtwork.INK);
        List<FormattedCharSequence> lines = font.split(
                Component.literal(status
                        + "\n\nSave stores the shot, exact point, angle and virtual armor snapshot. "
                        + "Loading tests that snapshot, not currently worn equipment. A/B snapshots persist "
                        + "until Minecraft closes."), Math.min(280, width - 32));
        // With height 240, bottom is 174 and (174 - 48) / 11 gives 11 visible lines; at least one
        // line is always shown.
        int top = 48, bottom = height - 66, lineHeight = 11;
        int visible = Math.max(1, (bottom - top) / lineHeight);
        // For example, 20 lines with 11 visible give maxScroll 9; clamping scroll keeps it in
        // range when the text shrinks.
        maxScroll = Math.max(0, lines.size() - visible);
        scroll = Math.min(scroll, maxScroll);
        int y = top;
        for (int i = scroll; i < Math.min(lines.size(), scroll + visible); i++, y += lineHeight)
            g.drawString(font, lines.get(i), Math.max(16, (width - 280) / 2), y, MedicalArtwork.TEXT, false);
        // Called after the text so the buttons draw on top of it.
        super.render(g, mouseX, mouseY, partial);
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY,
                                           double horizontal, double vertical) {
        // Each wheel notch moves two lines: scrolling up (positive vertical) lowers scroll toward
        // the top. The result is clamped to 0..maxScroll.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(vertical) * 2));
        return true;
    }

    /**
     * Returns to the armor screen rather than closing to the game.
     */
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
}
