/*
 * Runs a ballistic test range: the player picks a weapon, a shell and an impact angle, clicks a
 * point on a drawn body, and ArmorRangeSimulation resolves the shot against the armor profile at
 * that point. Armor comes from the subject's equipped slots, or from a saved RangeScenario once
 * restoreScenario sets virtualArmor; "Reset target" drops that snapshot and goes back to live
 * armor. fire stores the Result, copies the tested armor stack, starts a 36-tick animation and
 * adds an entry to a six-line history. tick uses the copied stack to discard results that no
 * longer match live armor, and render turns the state into body artwork, a scrollable report, a
 * layer strip, the weapon catalog and tooltips. init must run before render or any mouse handler,
 * because it builds the layout and the buttons they read.
 */
package dev.belravia.client;

import dev.belravia.InjuryNetwork;
import dev.belravia.compat.BallisticArmor;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.ArmorRangeArtwork;
import dev.belravia.core.ArmorRangeLayout;
import dev.belravia.core.ArmorRangeModels;
import dev.belravia.core.ArmorRangeSimulation;
import dev.belravia.core.ArmorRangeWeapons;
import dev.belravia.core.ArmorTestBench;
import dev.belravia.core.GameSteel;
import dev.belravia.core.InjuryState;
import dev.belravia.core.InspectionFindings;
import dev.belravia.core.MedicalArtwork;
import dev.belravia.core.RangeScenario;
import dev.belravia.core.Region;
import dev.belravia.core.TissueDepth;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Standalone ballistic range with click-targeted shots, inspection-style findings and real mannequin injuries. */
public final class ArmorScreen extends Screen {
    /**
     * Catalog list entry: a null weapon marks a category header row, and only rows with a weapon
     * can be selected.
     */
    private record CatalogRow(String label, ArmorRangeWeapons.Weapon weapon) {}
    /**
     * Screen that onClose returns to instead of closing the GUI.
     */
    private final InjuryScreen parent;
    /**
     * A negative id means the local player; any other value is looked up as an entity in the
     * client level on every call.
     */
    private final int targetId;
    private ArmorRangeLayout layout;
    /**
     * Current aim point, as a region plus coordinates inside the diagram; the default is the
     * middle of the chest.
     */
    private ArmorRangeSimulation.Target target = new ArmorRangeSimulation.Target(Region.CHEST, .5f, .5f);
    /**
     * The eighth entry of ArmorRangeWeapons.ALL; construction fails if the list holds fewer than
     * eight weapons.
     */
    private ArmorRangeWeapons.Weapon weapon = ArmorRangeWeapons.ALL.get(7);
    /**
     * Starts from the weapon's default shell, so the weapon and shell pair is compatible from the
     * outset.
     */
    private ArmorRangeWeapons.Shell shell = weapon.defaultShell();
    /**
     * A null filter shows every category; mouseClicked cycles it through the categories and then
     * back to null.
     */
    private ArmorRangeWeapons.Category filter;
    /**
     * Impact angles in degrees, selected by angleIndex and passed unchanged to the simulation and
     * to ArmorTestBench.cosine.
     */
    private final int[] angles = {0, 15, 30, 45, 60, 80};
    /**
     * animation counts down from 36 after each shot; maxDetailScroll is recomputed on every render
     * and read by mouseScrolled.
     */
    private int angleIndex, weaponScroll, detailScroll, maxDetailScroll, ticks, animation;
    /**
     * weaponMenu only matters on narrow layouts, because on wide layouts the catalog is always
     * shown.
     */
    private boolean weaponMenu, showArmor = true, xray, draggingWeapons;
    private ArmorRangeSimulation.Result result;
    /**
     * Copy of the armor stack at shot time; tick compares it with the live slot to detect changed
     * equipment.
     */
    private ItemStack testedStack = ItemStack.EMPTY;
    /**
     * When non-null, this saved snapshot replaces equipped armor in profile, armorName and
     * captureScenario.
     */
    private RangeScenario virtualArmor;
    private MedicalButton weaponButton, shellButton;
    /**
     * Newest entry first; fire trims it to six entries.
     */
    private final Deque<String> history = new ArrayDeque<>();

    public ArmorScreen(InjuryScreen parent, int targetId) {
        super(Component.literal("Armor test range"));
        this.parent = parent;
        this.targetId = targetId;
    }

    /**
     * Returns null when there is no level or the id does not resolve to a player, and render
     * closes the screen in that case.
     */
    private Player subject() {
        if (minecraft == null || minecraft.level == null) return null;
        return targetId < 0 ? minecraft.player : minecraft.level.getEntity(targetId) instanceof Player p ? p : null;
    }

    /**
     * Picks the equipment slot that BallisticArmor maps to the body region.
     */
    private ItemStack stack(Player p, Region region) {
        return p.getItemBySlot(BallisticArmor.slot(region));
    }

    /**
     * The snapshot branch looks up armor by the full target so an eye point can differ from the
     * rest of the head; the live branch passes the eye flag to BallisticArmor instead.
     */
    private BallisticArmor.Profile profile(Player player, ArmorRangeSimulation.Target t) {
        if (virtualArmor != null) {
            RangeScenario.Armor armor = virtualArmor.at(t);
            return new BallisticArmor.Profile(armor.rating(), armor.condition(), armor.covered(), armor.known(),
                    "Saved virtual equipment snapshot");
        }
        return BallisticArmor.profile(t.region(), stack(player, t.region()), ArmorRangeSimulation.eyeAt(t));
    }

    /**
     * Converts screen pixels to diagram units by subtracting the diagram origin and dividing by
     * scale; for example, 60 px right of diagramX at scale 2 gives 30. Returns null outside the
     * body outline.
     */
    private ArmorRangeSimulation.Target at(double x, double y) {
        return layout.inBody(x, y) ? ArmorRangeSimulation.at((x - layout.diagramX()) / layout.scale(),
                (y - layout.diagramY()) / layout.scale()) : null;
    }

    /**
     * Clears the shot and everything tied to it, so tick's equipment check is skipped until the
     * next shot.
     */
    private void resetResult() {
        result = null;
        animation = 0;
        detailScroll = 0;
        testedStack = ItemStack.EMPTY;
    }

    /**
     * Does nothing while no subject is available, leaving any previous result in place.
     */
    private void fire() {
        Player p = subject();
        if (p == null) return;
        BallisticArmor.Profile armor = profile(p, target);
        // The angle in degrees from the current index goes straight into the simulation along with
        // every field of the armor profile.
        result = ArmorRangeSimulation.simulate(target, weapon, shell, armor.rating(), armor.condition(),
                armor.covered(), armor.known(), angles[angleIndex]);
        // Copied so later changes to the equipped stack leave the comparison baseline untouched.
        testedStack = stack(p, target.region()).copy();
        // Must match the 36 used as the divisor for animation progress in render.
        animation = 36;
        detailScroll = 0;
        // Entry reads weapon / shell -> region: outcome; the loop below drops the oldest entries
        // beyond six.
        history.addFirst(weapon.label() + " / " + shell.label + " -> " + target.region().label + ": " + result.outcome());
        while (history.size() > 6) history.removeLast();
    }

    /**
     * A saved snapshot keeps its own item name text; live armor uses the stack's hover name, or a
     * placeholder when the slot is empty.
     */
    private String armorName(Player player, Region region) {
        return virtualArmor != null ? virtualArmor.armor().get(region).item()
                : stack(player, region).isEmpty() ? "No equipped armor" : stack(player, region).getHoverName().getString();
    }

    ArmorRangeWeapons.Weapon currentWeapon() { return weapon; }
    ArmorRangeWeapons.Shell currentShell() { return shell; }
    ArmorRangeSimulation.Target currentTarget() { return target; }
    int currentAngle() { return angles[angleIndex]; }

    /**
     * Builds a RangeScenario from the current aim, weapon, shell and angle plus per-region armor
     * values, taken from live slots or copied from the active snapshot.
     */
    RangeScenario captureScenario(String name) {
        Player player = subject();
        EnumMap<Region, RangeScenario.Armor> armor = new EnumMap<>(Region.class);
        for (Region region : Region.values()) {
            // Live profiles are read with the eye flag false, so these entries describe the
            // general region coverage.
            BallisticArmor.Profile live = virtualArmor == null ? BallisticArmor.profile(region, stack(player, region), false)
                    : new BallisticArmor.Profile(virtualArmor.armor().get(region).rating(),
                    virtualArmor.armor().get(region).condition(), virtualArmor.armor().get(region).covered(),
                    virtualArmor.armor().get(region).known(), "Snapshot");
            armor.put(region, new RangeScenario.Armor(armorName(player, region), live.rating(), live.condition(),
                    live.covered(), live.known()));
        }
        // Eye armor is read separately from the head slot with the eye flag set; it is only
        // computed for live armor.
        BallisticArmor.Profile eyeLive = virtualArmor == null ? BallisticArmor.profile(Region.HEAD, stack(player, Region.HEAD), true) : null;
        RangeScenario.Armor eyeArmor = virtualArmor != null ? virtualArmor.eyeArmor()
                : new RangeScenario.Armor(armorName(player, Region.HEAD), eyeLive.rating(), eyeLive.condition(),
                eyeLive.covered(), eyeLive.known());
        // Stores the weapon id and the shell enum name, which restoreScenario resolves by catalog
        // lookup and Enum.valueOf.
        return new RangeScenario(name, target, weapon.id(), shell.name(), currentAngle(), armor, eyeArmor);
    }

    /**
     * Both validations throw IllegalArgumentException before any field is assigned, so a rejected
     * scenario leaves the screen unchanged; Enum.valueOf also throws IllegalArgumentException for
     * an unknown shell name.
     */
    void restoreScenario(RangeScenario scenario) {
        ArmorRangeWeapons.Weapon restored = RangeWeaponCatalog.all().stream()
                .filter(w -> w.id().equals(scenario.weaponId())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Saved weapon is no longer available"));
        ArmorRangeWeapons.Shell restoredShell = ArmorRangeWeapons.Shell.valueOf(scenario.shell());
        if (!restored.shells().contains(restoredShell)) throw new IllegalArgumentException("Saved ammunition is not compatible");
        weapon = restored;
        shell = restoredShell;
        target = scenario.target();
        // An angle that is not in the list falls back to index 0, which is 0 degrees.
        angleIndex = 0;
        for (int i = 0; i < angles.length; i++) if (angles[i] == scenario.angle()) angleIndex = i;
        // Set before fire so the replayed shot uses the saved armor instead of live equipment.
        virtualArmor = scenario;
        resetResult();
        // Fires at once so the restored scenario shows a result without a click.
        fire();
    }

    /**
     * Keeps the current shell if the new weapon accepts it, otherwise uses its default; the labels
     * need the buttons created in init.
     */
    private void choose(ArmorRangeWeapons.Weapon chosen) {
        weapon = chosen;
        if (!weapon.shells().contains(shell)) shell = weapon.defaultShell();
        resetResult();
        weaponMenu = false;
        weaponButton.setMessage(Component.literal("Gun: " + weapon.label()));
        shellButton.setMessage(Component.literal("Ammo: " + shell.label));
    }

    @Override
    protected void init() {
        // init runs again on every resize, so the layout, the widgets and their labels are rebuilt
        // from the current state.
        layout = ArmorRangeLayout.of(width, height);
        int x = layout.x(), y = layout.y(), panelWidth = layout.width();
        addRenderableWidget(new MedicalButton(x + panelWidth - 126, y + 7, 56, 18, "Tools",
                b -> minecraft.setScreen(new RangeToolsScreen(this))));
        addRenderableWidget(new MedicalButton(x + panelWidth - 66, y + 7, 58, 18, "Back", b -> onClose()));
        int rowWidth = panelWidth - 24;
        // Splits the row 40/36/rest; for a row width of 300 that gives 120, 108 and 72, and the x
        // offsets below leave 4 px gaps.
        int gunWidth = Math.round(rowWidth * .40f), ammoWidth = Math.round(rowWidth * .36f), angleWidth = rowWidth - gunWidth - ammoWidth;
        weaponButton = addRenderableWidget(new MedicalButton(x + 8, y + 32, gunWidth, 18, "Gun: " + weapon.label(),
                b -> {
                    // Wide layouts always show the catalog, so the button clears the filter and
                    // scrolls to the selected weapon's row; narrow layouts toggle the menu.
                    if (layout.wide()) {
                        filter = null;
                        List<CatalogRow> rows = rows();
                        for (int i = 0; i < rows.size(); i++) if (rows.get(i).weapon() == weapon) {
                            // Scrolls the selected weapon to the top if possible; for example, row
                            // 12 with a maximum scroll of 9 stops at 9.
                            weaponScroll = Math.min(i, maxWeaponScroll()); break;
                        }
                    } else weaponMenu = !weaponMenu;
                }));
        shellButton = addRenderableWidget(new MedicalButton(x + 12 + gunWidth, y + 32, ammoWidth, 18,
                "Ammo: " + shell.label, b -> {
                    // Steps to the next shell and wraps after the last one; a shell the weapon
                    // lacks gives indexOf -1, so the cycle lands on the first.
                    shell = weapon.shells().get((weapon.shells().indexOf(shell) + 1) % weapon.shells().size());
                    resetResult();
                    b.setMessage(Component.literal("Ammo: " + shell.label));
                }));
        addRenderableWidget(new MedicalButton(x + 16 + gunWidth + ammoWidth, y + 32, angleWidth, 18,
                "Angle: " + angles[angleIndex], b -> {
                    angleIndex = (angleIndex + 1) % angles.length;
                    resetResult();
                    b.setMessage(Component.literal("Angle: " + angles[angleIndex]));
                }));
        // Four equal footer buttons: an 8 px margin on each side plus three 4 px gaps account for
        // the 28 px subtracted.
        int buttonWidth = (panelWidth - 28) / 4, buttonY = layout.footerY();
        addRenderableWidget(new MedicalButton(x + 8, buttonY, buttonWidth, 22, "Replay shot", b -> fire()));
        // The initial labels read the current flags because init rebuilds these buttons on resize.
        addRenderableWidget(new MedicalButton(x + 12 + buttonWidth, buttonY, buttonWidth, 22, showArmor ? "Armor: on" : "Armor: off", b -> {
            showArmor = !showArmor;
            b.setMessage(Component.literal(showArmor ? "Armor: on" : "Armor: off"));
        }));
        addRenderableWidget(new MedicalButton(x + 16 + buttonWidth * 2, buttonY, buttonWidth, 22, xray ? "X-ray: on" : "X-ray: auto", b -> {
            xray = !xray;
            b.setMessage(Component.literal(xray ? "X-ray: on" : "X-ray: auto"));
        }));
        // Clears history and the saved snapshot, so later shots use live equipment again.
        addRenderableWidget(new MedicalButton(x + 20 + buttonWidth * 3, buttonY, buttonWidth, 22, "Reset target", b -> {
            history.clear();
            virtualArmor = null;
            resetResult();
        }));
        weaponScroll = Math.min(weaponScroll, maxWeaponScroll());
    }

    private boolean catalogVisible() { return layout.wide() || weaponMenu; }
    private int catalogX() { return layout.weaponsX(); }
    private int catalogY() { return layout.mainY() + 44; }
    private int catalogBottom() { return layout.mainY() + layout.mainHeight() - 18; }
    /**
     * At least one row, so paging and scroll maths never work with zero.
     */
    private int visibleRows() { return Math.max(1, (catalogBottom() - catalogY()) / ArmorRangeModels.ROW_HEIGHT); }

    /**
     * Inserts a header whenever the category changes from the previous weapon, so categories only
     * group correctly if the catalog lists each category contiguously; three weapons of one
     * category give four rows.
     */
    private List<CatalogRow> rows() {
        ArrayList<CatalogRow> rows = new ArrayList<>();
        ArmorRangeWeapons.Category last = null;
        for (ArmorRangeWeapons.Weapon value : RangeWeaponCatalog.all().stream().filter(w -> filter == null || w.category() == filter).toList()) {
            if (value.category() != last) {
                rows.add(new CatalogRow(value.category().label, null));
                last = value.category();
            }
            rows.add(new CatalogRow(value.label(), value));
        }
        return rows;
    }

    /**
     * Rebuilds the row list on every call, so it always reflects the current filter.
     */
    private int maxWeaponScroll() { return Math.max(0, rows().size() - visibleRows()); }
    private boolean inCatalog(double x, double y) {
        return catalogVisible() && x >= catalogX() && x < catalogX() + layout.weaponsWidth()
                && y >= layout.mainY() && y < layout.mainY() + layout.mainHeight();
    }
    /**
     * Clamps into 0..maxWeaponScroll, which is why page jumps at either end stop there.
     */
    private void scrollWeapons(int direction) { weaponScroll = Math.max(0, Math.min(maxWeaponScroll(), weaponScroll + direction)); }
    /**
     * Maps the pointer's fraction of the track onto the scroll range; with a 200 px span, y 50 px
     * below the top and a maximum of 20, the scroll becomes 5.
     */
    private void scrubWeapons(double y) {
        int span = Math.max(1, catalogBottom() - catalogY());
        weaponScroll = Math.max(0, Math.min(maxWeaponScroll(), Math.round((float) ((y - catalogY()) / span) * maxWeaponScroll())));
    }

    @Override
    public void tick() {
        super.tick();
        // Drives the hit animation; it reaches zero 36 ticks after a shot.
        if (animation > 0) animation--;
        // Only a remote subject needs its injury data refreshed, and a request goes out every 20
        // ticks.
        if (targetId >= 0 && ++ticks % 20 == 0) PacketDistributor.sendToServer(new InjuryNetwork.RefreshPatient(targetId));
        Player player = subject();
        // Discards a live result once the tested slot no longer matches the copied stack; saved
        // snapshots are never invalidated this way.
        if (player != null && virtualArmor == null && result != null && !ItemStack.matches(testedStack, stack(player, target.region())))
            resetResult();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Catalog controls are checked in order: filter strip, scrollbar, rows, then paging
        // footer; any other left click inside the catalog is still consumed.
        if (button == 0 && inCatalog(x, y)) {
            // Cycles the filter from null to the first category, through each one, and after the
            // last back to null, restarting at the top.
            if (y >= layout.mainY() + 22 && y < layout.mainY() + 40) {
                filter = filter == null ? ArmorRangeWeapons.Category.values()[0]
                        : filter.ordinal() + 1 < ArmorRangeWeapons.Category.values().length
                        ? ArmorRangeWeapons.Category.values()[filter.ordinal() + 1] : null;
                weaponScroll = 0;
                return true;
            }
            // The rightmost 9 px of the list area act as the scrollbar and start a drag.
            if (x >= catalogX() + layout.weaponsWidth() - 9 && y >= catalogY() && y < catalogBottom()) {
                draggingWeapons = true;
                scrubWeapons(y);
                return true;
            }
            // Header rows and clicks past the end are consumed without changing the weapon.
            if (y >= catalogY() && y < catalogY() + visibleRows() * ArmorRangeModels.ROW_HEIGHT) {
                int index = ArmorRangeModels.rowAt(y, catalogY(), weaponScroll);
                List<CatalogRow> rows = rows();
                if (index < rows.size() && rows.get(index).weapon() != null) choose(rows.get(index).weapon());
                return true;
            }
            // The left half of the footer pages up by one screen of rows and the right half pages
            // down.
            if (y >= catalogBottom()) {
                scrollWeapons(x < catalogX() + layout.weaponsWidth() / 2 ? -visibleRows() : visibleRows());
                return true;
            }
            return true;
        }
        if (button == 0) {
            // A click on the body moves the aim there and fires immediately.
            ArmorRangeSimulation.Target hit = at(x, y);
            if (hit != null) {
                target = hit;
                fire();
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        // Dragging only scrubs after a press inside the scrollbar strip set the flag.
        if (button == 0 && draggingWeapons) {
            scrubWeapons(y);
            return true;
        }
        return super.mouseDragged(x, y, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Any button release ends the drag.
        draggingWeapons = false;
        return super.mouseReleased(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (inCatalog(x, y)) {
            // Only the sign of the wheel delta counts: each event moves two rows.
            scrollWeapons(-(int) Math.signum(scrollY) * 2);
            return true;
        }
        if (layout.inDetails(x, y)) {
            // Three lines per event, clamped by the maximum from the last render.
            detailScroll = Math.max(0, Math.min(maxDetailScroll, detailScroll - (int) Math.signum(scrollY) * 3));
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public void onClose() { if (minecraft != null) minecraft.setScreen(parent); }
    @Override
    public boolean isPauseScreen() { return false; }
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /**
     * Cuts text to the pixel width, and a negative width becomes zero.
     */
    private void text(GuiGraphics g, String value, int x, int y, int width, int color) {
        g.drawString(font, font.plainSubstrByWidth(value, Math.max(0, width)), x, y, color, false);
    }

    /**
     * Bar length is proportional to visible rows with an 8 px minimum; height 100, 10 of 40 rows
     * gives 25, and scroll 15 of 30 places it at top + 37.
     */
    private void scrollbar(GuiGraphics g, int x, int top, int bottom, int scroll, int max, int visible, int rows) {
        if (max <= 0) return;
        int height = bottom - top, bar = Math.max(8, height * visible / Math.max(1, rows));
        int y = top + (height - bar) * scroll / max;
        g.fill(x, top, x + 3, bottom, MedicalArtwork.EDGE);
        g.fill(x, y, x + 3, y + bar, MedicalArtwork.ACCENT);
    }

    private void renderCatalog(GuiGraphics g, int mouseX, int mouseY) {
        int x = catalogX(), y = layout.mainY(), boxWidth = layout.weaponsWidth(), boxHeight = layout.mainHeight();
        MedicalArtwork.panel(g::fill, x, y, boxWidth, boxHeight, MedicalArtwork.CARD);
        text(g, "WEAPONS / " + RangeWeaponCatalog.all().size(), x + 7, y + 8, boxWidth - 16, MedicalArtwork.TEXT);
        MedicalArtwork.panel(g::fill, x + 5, y + 22, boxWidth - 10, 18, 0xFF233540);
        text(g, filter == null ? "Category: all >" : filter.label + " >", x + 9, y + 27, boxWidth - 20, MedicalArtwork.ACCENT);
        List<CatalogRow> rows = rows();
        weaponScroll = Math.min(weaponScroll, maxWeaponScroll());
        g.enableScissor(x + 4, catalogY(), x + boxWidth - 6, catalogBottom());
        for (int row = 0; row < visibleRows() && row + weaponScroll < rows.size(); row++) {
            CatalogRow item = rows.get(row + weaponScroll);
            int rowY = catalogY() + row * ArmorRangeModels.ROW_HEIGHT;
            if (item.weapon() == null) {
                text(g, item.label().toUpperCase(java.util.Locale.ROOT), x + 7, rowY + 5, boxWidth - 16, MedicalArtwork.MUTED);
            } else {
                boolean selected = item.weapon() == weapon, hovered = mouseX >= x + 4 && mouseX < x + boxWidth - 8
                        && mouseY >= rowY && mouseY < rowY + ArmorRangeModels.ROW_HEIGHT;
                // Selected rows get a tinted fill and an accent edge; hovered rows get only the
                // fill.
                if (selected || hovered) g.fill(x + 4, rowY, x + boxWidth - 8, rowY + 27,
                        selected ? 0xFF294E4C : 0xFF233540);
                if (selected) g.fill(x + 4, rowY, x + 6, rowY + 27, MedicalArtwork.ACCENT);
                // A false return means no model was drawn, so a placeholder mark takes its place.
                boolean drawn = ArmorRangeModelRenderer.draw(g, item.weapon(), x + 8, rowY + 1, 40, 26);
                if (!drawn) text(g, "?", x + 23, rowY + 9, 16, MedicalArtwork.MUTED);
                text(g, item.label(), x + 52, rowY + 6, boxWidth - 63, selected ? MedicalArtwork.TEXT : MedicalArtwork.MUTED);
                // Status separates missing models, weapons with an assembly entry, and those
                // without one.
                String status = !drawn ? "Model missing" : ArmorRangeModels.assembly(item.weapon().id()).isEmpty()
                        ? "TaCZ gun" : "5-block assembly";
                text(g, status, x + 52, rowY + 17, boxWidth - 63, MedicalArtwork.MUTED);
            }
        }
        g.disableScissor();
        scrollbar(g, x + boxWidth - 6, catalogY(), catalogBottom(), weaponScroll, maxWeaponScroll(),
                visibleRows(), rows.size());
        text(g, "< Up", x + 8, catalogBottom() + 5, boxWidth / 2 - 10, MedicalArtwork.ACCENT);
        text(g, "Down >", x + boxWidth / 2, catalogBottom() + 5, boxWidth / 2 - 8, MedicalArtwork.ACCENT);
    }

    /**
     * Assembles the detail panel text; render wraps it to the panel width and treats the first
     * wrapped lines specially when the result is known.
     */
    private String report(Player player) {
        BallisticArmor.Profile armor = profile(player, target);
        ItemStack item = stack(player, target.region());
        boolean virtualEquipment = virtualArmor != null;
        StringBuilder out = new StringBuilder();
        // Before any shot the first line shows the steel equivalent at the current angle,
        // "unknown" for covered armor with unknown stats, and the zero-resistance label when
        // exposed.
        if (result == null) {
            out.append(armor.covered() && !armor.known() ? "Steel eq: unknown\n"
                    : GameSteel.label(armor.covered() ? ArmorBallistics.resistance(
                    armor.rating(), armor.condition(), ArmorTestBench.cosine(angles[angleIndex])) : 0) + "\n");
            out.append("\nClick exactly where to shoot.\nThis test body starts healthy for each shot.\nIt uses your equipped armor.\n");
        } else if (!result.known()) {
            // An unknown result shows a single notice instead of injury details.
            out.append("\nUnknown protection: hidden item rules need a live impact.\n");
        } else {
            // Injury summary comes first; render relies on this order to highlight its lines.
            out.append(result.injurySummary()).append('\n');
            out.append(result.painSummary()).append('\n');
            out.append(result.functionSummary()).append('\n');
            out.append(result.bleedingSummary()).append('\n');
            out.append("\nDIRECT PATH\n");
            boolean any = false;
            // A reached hit counts as damaged only above 0.02 damage, and only then is its effect
            // listed.
            for (var hit : result.hits()) if (hit.reached()) {
                any = true;
                out.append(hit.label()).append(hit.damage() > .02f ? " - damaged" : " - reached, no injury").append('\n');
                if (hit.damage() > .02f) out.append(hit.effect()).append('\n');
            }
            // With no reached hits, penetration decides between soft tissue only and a stopped
            // shot.
            if (!any) out.append(result.penetrated() ? "Soft tissue only; no internal target reached.\n"
                    : "Armor stopped the direct path.\n");
            out.append("\nTEST EFFECTS\n");
            for (String line : result.effects()) out.append(line).append('\n');
            out.append(String.format(java.util.Locale.ROOT, "\nPassed load %.1f\nBlunt transfer %.2f\n",
                    result.armor().passed(), result.armor().response().contusion()));
            out.append("Deepest: ").append(result.tissue().deepest().name().toLowerCase(java.util.Locale.ROOT)).append('\n');
            if (result.detonated()) out.append("Contact detonation\n");
        }
        out.append("\nWEAPON MODEL\n").append(ArmorRangeModelRenderer.description(weapon))
                .append("\nAppearance uses installed assets; damage basis is listed below.\n");
        out.append(virtualEquipment ? "\nSAVED VIRTUAL EQUIPMENT\n" : "\nCURRENT EQUIPMENT\n");
        out.append(armorName(player, target.region())).append('\n');
        out.append(armor.covered() ? "Covered" : "Exposed").append(" / condition ")
                .append(Math.round(armor.condition() * 100)).append("%\n");
        out.append("Steel eq: ").append(armor.covered() && !armor.known() ? "unknown"
                : GameSteel.label(armor.covered() ? ArmorBallistics.resistance(
                armor.rating(), armor.condition(), ArmorTestBench.cosine(angles[angleIndex])) : 0)).append('\n');
        out.append(weapon.label()).append(" / ").append(shell.label).append('\n');
        // Shows power and load after the shell's scaling factors.
        out.append(String.format(java.util.Locale.ROOT, "Power %.1f / load %.1f\n", weapon.power() * shell.powerScale,
                weapon.dose() * shell.doseScale));
        if (shell.pellets > 1) out.append(shell.pellets).append(" separate pellet paths; load is per pellet\n");
        if (!history.isEmpty()) {
            out.append("\nRECENT TESTS\n");
            for (String line : history) out.append(line).append('\n');
        }
        out.append("\nWeapon source: " + RangeWeaponCatalog.basis(weapon)
                + ". Live scripts/attachments can differ. Each shot is independent.\n"
                + "1 armor point = 1 nominal mm of game steel; not measured real armor.\n");
        return out.toString();
    }

    /**
     * Six cells across the detail panel's foot; a width of 132 gives 20 px cells with a 2 px gap.
     */
    private void layers(GuiGraphics g) {
        int x = layout.detailX(), width = layout.detailWidth();
        int y = layout.mainY() + layout.mainHeight() - 25, gap = 2;
        int cell = (width - 12) / 6;
        // Every flag needs a known result, so with no shot every cell stays in the edge colour.
        boolean[] active = {result != null && result.known() && profile(subject(), target).covered(),
                result != null && result.known() && result.tissue().skin() > 0,
                result != null && result.known() && result.tissue().fat() > .05f,
                result != null && result.known() && result.tissue().muscle() > .05f,
                result != null && result.known() && result.tissue().boneContact(),
                result != null && result.known() && result.tissue().depth() == TissueDepth.INTERNAL};
        String[] labels = {"Armor", "Skin", "Fat", "Muscle", "Bone", "Inside"};
        for (int i = 0; i < labels.length; i++) {
            int left = x + 6 + i * cell;
            // The armor cell turns gold when the shot did not penetrate; any other active cell is
            // red.
            int colour = active[i] ? (i == 0 && !result.penetrated() ? MedicalArtwork.GOLD : MedicalArtwork.RED) : MedicalArtwork.EDGE;
            g.fill(left, y, left + cell - gap, y + 17, colour);
            text(g, labels[i], left + 1, y + 5, cell - 3, MedicalArtwork.TEXT);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Player player = subject();
        // Closes as soon as the subject cannot be resolved, before any layout is drawn.
        if (player == null) {
            onClose();
            return;
        }
        int x = layout.x(), y = layout.y(), width = layout.width(), mainY = layout.mainY(), body = layout.mainHeight();
        int detailX = layout.detailX(), detailWidth = layout.detailWidth();
        g.fill(0, 0, this.width, height, 0xB00B1219);
        MedicalArtwork.panel(g::fill, x, y, width, layout.height(), MedicalArtwork.PANEL);
        text(g, "ARMOR TEST RANGE", x + 12, y + 12, width - 140, MedicalArtwork.TEXT);
        MedicalArtwork.panel(g::fill, layout.bodyX(), mainY, layout.bodyWidth(), body, MedicalArtwork.CARD);
        MedicalArtwork.panel(g::fill, detailX, mainY, detailWidth, body, MedicalArtwork.CARD);
        // Regions without coverage are left out; known armor is shaded by condition and unknown
        // armor is gold.
        EnumMap<Region, Integer> coverage = new EnumMap<>(Region.class);
        for (Region region : Region.values()) {
            // The head uses the actual aim point when it is an eye point, so eye coverage shows;
            // other regions use their centre.
            BallisticArmor.Profile value = profile(player, region == Region.HEAD && ArmorRangeSimulation.eyeAt(target)
                    ? target : new ArmorRangeSimulation.Target(region, .5f, .5f));
            if (value.covered()) coverage.put(region, value.known()
                    ? MedicalArtwork.mix(0xFF536773, 0xFF83A9AA, value.condition()) : MedicalArtwork.GOLD);
        }
        g.enableScissor(layout.bodyX() + 2, mainY + 20, layout.bodyX() + layout.bodyWidth() - 2, mainY + body - 2);
        ArmorRangeArtwork.body(g::fill, layout, coverage, target, result, showArmor, xray,
                result == null ? 0 : 1f - (animation - partialTick) / 36f);
        g.disableScissor();
        text(g, "TEST BODY / CLICK", layout.bodyX() + 8, mainY + 8, layout.bodyWidth() - 16, MedicalArtwork.MUTED);
        text(g, target.region().label, detailX + 7, mainY + 8, detailWidth - 14, MedicalArtwork.TEXT);
        int statusColour = result == null ? MedicalArtwork.ACCENT : !result.known() ? MedicalArtwork.MUTED
                : result.penetrated() ? MedicalArtwork.RED : MedicalArtwork.GOLD;
        g.fill(detailX + 6, mainY + 22, detailX + detailWidth - 6, mainY + 42,
                MedicalArtwork.mix(MedicalArtwork.CARD, statusColour, 0.15f));
        text(g, result == null ? "READY" : result.outcome(), detailX + 9, mainY + 28, detailWidth - 18, statusColour);
        // Wraps to the panel width with a 20 px floor so narrow panels still split.
        List<FormattedCharSequence> reportLines = font.split(Component.literal(report(player)), Math.max(20, detailWidth - 18));
        int contentY = mainY + 49, contentBottom = mainY + body - 30;
        // Lines are 10 px apart, and at least one line is always shown.
        int visible = Math.max(1, (contentBottom - contentY) / 10);
        // Stored for mouseScrolled, which clamps against the value from the latest frame.
        maxDetailScroll = Math.max(0, reportLines.size() - visible);
        detailScroll = Math.min(detailScroll, maxDetailScroll);
        g.enableScissor(detailX + 6, contentY, detailX + detailWidth - 6, Math.max(contentY + 1, contentBottom));
        // Counts the wrapped lines of the injury summary, which opens the report for known
        // results, so only those lines use the bright text colour.
        int summaryLineCount = result != null && result.known()
                ? font.split(Component.literal(result.injurySummary()), Math.max(20, detailWidth - 18)).size() : 0;
        for (int line = detailScroll; line < Math.min(reportLines.size(), detailScroll + visible); line++)
            g.drawString(font, reportLines.get(line), detailX + 8, contentY + (line - detailScroll) * 10,
                    line < summaryLineCount ? MedicalArtwork.TEXT : MedicalArtwork.MUTED, false);
        g.disableScissor();
        scrollbar(g, detailX + detailWidth - 5, contentY, contentBottom, detailScroll, maxDetailScroll, visible, reportLines.size());
        layers(g);
        // Drawn after the details so a narrow-layout menu covers them.
        if (catalogVisible()) renderCatalog(g, mouseX, mouseY);
        // Widgets render after the panels but before the tooltips, so the tooltips stay on top.
        super.render(g, mouseX, mouseY, partialTick);
        // Hovering a weapon row shows a text tooltip plus a model preview panel.
        if (inCatalog(mouseX, mouseY) && mouseY >= catalogY() && mouseY < catalogY() + visibleRows() * ArmorRangeModels.ROW_HEIGHT) {
            int index = ArmorRangeModels.rowAt(mouseY, catalogY(), weaponScroll);
            List<CatalogRow> rows = rows();
            if (index < rows.size() && rows.get(index).weapon() != null) {
                ArmorRangeWeapons.Weapon tip = rows.get(index).weapon();
                g.renderComponentTooltip(font, List.of(Component.literal(tip.label()), Component.literal(tip.category().label),
                        Component.literal("Ammo: " + String.join(", ", tip.shells().stream().map(s -> s.label).toList())),
                        Component.literal(ArmorRangeModelRenderer.description(tip)), Component.literal(RangeWeaponCatalog.basis(tip))),
                        mouseX, mouseY);
                // Keeps the 184 px preview inside the screen's right edge and at least 4 px from
                // the top.
                int px = Math.min(this.width - 188, mouseX + 14), py = Math.max(4, mouseY - 76);
                MedicalArtwork.panel(g::fill, px, py, 184, 68, MedicalArtwork.CARD);
                text(g, tip.label(), px + 6, py + 5, 172, MedicalArtwork.TEXT);
                if (!ArmorRangeModelRenderer.draw(g, tip, px + 8, py + 16, 168, 48))
                    text(g, "Model unavailable", px + 8, py + 35, 168, MedicalArtwork.MUTED);
            }
        } else {
            // Outside the catalog, hovering the body previews armor at that exact point.
            ArmorRangeSimulation.Target hovered = at(mouseX, mouseY);
            if (hovered != null) {
                BallisticArmor.Profile value = profile(player, hovered);
                ArrayList<Component> lines = new ArrayList<>();
                lines.add(Component.literal(hovered.region().label));
                lines.add(Component.literal(armorName(player, hovered.region())));
                lines.add(Component.literal(value.covered() ? (value.known() ? GameSteel.label(ArmorBallistics.resistance(
                        value.rating(), value.condition(), ArmorTestBench.cosine(angles[angleIndex]))) : "Unknown protection") : "Exposed path"));
                if (ArmorRangeSimulation.eyeAt(hovered)) lines.add(Component.literal("Eye coverage applies here"));
                // Last-test lines only appear while hovering the region that was last shot.
                if (result != null && result.known() && hovered.region() == target.region()) {
                    lines.add(Component.literal("Last test: " + result.outcome()).withStyle(ChatFormatting.GOLD));
                    // Reads the finding and pain from the simulated mannequin, not from the live
                    // subject.
                    var finding = InspectionFindings.region(result.mannequin(), hovered.region(), InspectionFindings.Tab.BODY, 0);
                    lines.add(Component.literal(finding.status()));
                    lines.add(Component.literal("Pain: " + InjuryState.painGrade(
                            result.mannequin().regionPain(hovered.region()))));
                }
                lines.add(Component.literal("Click this exact point to fire"));
                g.renderComponentTooltip(font, lines, mouseX, mouseY);
            }
        }
        // Manual bounds check so the ammunition tooltip draws over everything else.
        if (mouseX >= shellButton.getX() && mouseX < shellButton.getX() + shellButton.getWidth()
                && mouseY >= shellButton.getY() && mouseY < shellButton.getY() + shellButton.getHeight()) {
            g.renderComponentTooltip(font, List.of(Component.literal(shell.label),
                    Component.literal(shell.effect()), Component.literal("Click to change ammunition")), mouseX, mouseY);
        }
    }
}
