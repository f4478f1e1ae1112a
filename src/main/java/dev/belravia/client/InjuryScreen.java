/*
 * Client screen for inspecting the local player, or another player picked by entity id, through
 * body, bone, organ, muscle and nerve views over one scaled diagram. Mouse positions are turned
 * into diagram coordinates to pick a region, bone or organ, which drives the findings panel, the
 * vitals gauges and the supply footer. Outside legacy mode, holding left-click on a part starts a
 * care session: the screen sends a start packet, sends a pulse every four ticks while the cursor
 * stays on that part, and sends a stop pulse on release, on leaving the part, or when the screen
 * closes. In legacy mode the Treat button instead sends a one-shot treatment request through the
 * First Aid damage model.
 */
package dev.belravia.client;

import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.RecoverySupplies;
import dev.belravia.core.BodyDiagram;
import dev.belravia.core.Bone;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.InspectionFindings;
import dev.belravia.core.InspectionLayout;
import dev.belravia.core.MedicalArtwork;
import dev.belravia.core.Organ;
import dev.belravia.core.OrganShape;
import dev.belravia.core.Region;
import dev.belravia.core.ScreenSymptoms;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.client.ClientEventHandler;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class InjuryScreen extends Screen {
    /**
     * Hand holding the item that opened the screen; it may be null, in which case canTreat refuses
     * and init skips matching the held stack to a slot.
     */
    private final InteractionHand hand;
    private final boolean legacy;
    /**
     * Entity id of the patient, or -1 for the local player; the two-argument constructor passes
     * -1.
     */
    private final int targetId;

    /**
     * Resolves the patient on each call: with a negative id it is the local player, otherwise the
     * level entity with that id if it is a Player, and null when there is no client level or the
     * entity is missing or not a player.
     */
    private Player subject() { return minecraft != null && minecraft.level != null ? targetId < 0 ? minecraft.player : minecraft.level.getEntity(targetId) instanceof Player p ? p : null : null; }

    private int left;
    private int top;
    private float scale;
    private InspectionLayout layout;
    private int detailScroll;
    private int maxDetailScroll;
    /**
     * Title last shown in the detail panel; render compares against it so the scroll offset resets
     * only when the shown finding changes.
     */
    private String lastDisplayed = "";
    /**
     * Walks the organs from the last enum constant to the first, so where shapes overlap the later
     * constant wins; only organs in the current group are tested.
     */
    private Organ organAt(double x, double y) {
        Organ[] organs = Organ.values();
        for (int n = organs.length - 1; n >= 0; n--) if (group.includes(organs[n]) && OrganShape.contains(organs[n], x, y)) return organs[n];
        return null;
    }
    private int diagramX() { return layout.diagramX(); }
    private int diagramY() { return layout.diagramY(); }
    private Region selected = Region.CHEST;
    private Organ selectedOrgan = Organ.HEART;
    private boolean organs;
    private boolean muscles;
    private boolean nerves;
    private boolean bones;
    private Bone selectedBone = Bone.SKULL;
    private boolean report;
    private int details;
    private Button detailButton;
    private Organ.Group group = Organ.Group.ALL;
    private Button groupButton;
    private Button previous;
    private Button next;
    private Button apply;

    /**
     * Steps through the organs in the current group and wraps at both ends. If the current organ
     * is outside the group, indexOf gives -1, so a forward step lands on index 0. With five
     * allowed organs and the last one selected, delta 1 gives floorMod(5, 5) = 0. The group must
     * include at least one organ, since floorMod by a size of zero throws.
     */
    private void cycleOrgan(int delta) {
        List<Organ> allowed = Arrays.stream(Organ.values()).filter(organ -> group.includes(organ)).toList();
        selectedOrgan = allowed.get(Math.floorMod(allowed.indexOf(selectedOrgan) + delta, allowed.size()));
        // The region follows the organ so the findings and treatment target match the chosen
        // organ.
        selected = selectedOrgan.region;
    }

    /**
     * careSlot is an inventory slot index, with -1 meaning no supply is chosen; careTicks counts
     * ticks of the current hold; patientTicks paces refresh requests for another patient.
     */
    private int careSlot = -1, careTicks, patientTicks;
    /**
     * holdingCare means a start was sent and the button is still held; careConfirmed turns true
     * only once careStatus reports the session active.
     */
    private boolean holdingCare, careConfirmed;
    private String careMessage = "Hold left-click over the part.";
    private Region hoverRegion, careRegion;
    /**
     * Status callback for the care session; it resets the tick count and, when the session is
     * inactive, drops the hold so tick sends no more pulses.
     */
    public void careStatus(boolean active, String message) { careMessage = message; careConfirmed = active; careTicks = 0; if (!active) holdingCare = false; }
    private ItemStack careStack() {
        return minecraft != null && minecraft.player != null && careSlot >= 0 ? minecraft.player.getInventory().getItem(careSlot) : ItemStack.EMPTY;
    }
    /**
     * Cancels any running hold first, because the pulses refer to the stack in the old slot.
     */
    private void cycleSupply() {
        cancelDiagramCare();
        if (minecraft == null || minecraft.player == null) return;
        var supplies = new java.util.ArrayList<Integer>();
        // Main inventory slots plus the offhand slot (40).
        for (int n = 0; n < 41; n++) if ((n < 36 || n == 40) && RecoverySupplies.supply(minecraft.player.getInventory().getItem(n))) supplies.add(n);
        // Moves to the supply after the current slot and wraps. With supplies in slots [3, 7, 40]
        // and careSlot 7, index 1 + 1 gives slot 40; from 40 it wraps to 3. An unlisted or -1
        // careSlot gives index 0, and no supplies sets -1.
        careSlot = supplies.isEmpty() ? -1 : supplies.get(Math.floorMod(supplies.indexOf(careSlot) + 1, supplies.size()));
    }
    private Region partAt(double x, double y) {
        // Screen to diagram coordinates: a mouse x of 150 with diagram x 100 and scale 2 gives bx
        // = 25.
        double bx = (x - diagramX()) / scale, by = (y - diagramY()) / scale;
        // The hit test follows the active view: bones map to their region, organs use the topmost
        // organ in the group, and every other view, including muscles and nerves, uses the body
        // outline.
        if (bones) { var bone = Bone.at(bx, by); return bone == null ? null : bone.region; }
        if (!organs) return BodyDiagram.regionAt(bx, by);
        Organ[] values = Organ.values();
        for (int n = values.length - 1; n >= 0; n--) { var organ = values[n]; if (group.includes(organ) && OrganShape.contains(organ, bx, by)) return organ.region; }
        return null;
    }
    private void beginDiagramCare(Region region) {
        var patient = subject();
        // Starts only outside legacy mode, on a real part, with a live patient, and only if
        // RecoverySupplies says the selected stack is needed there.
        if (legacy || region == null || patient == null || !RecoverySupplies.needed(patient.getData(InjuryData.STATE), region, careStack())) return;
        // The message stays at waiting until careStatus confirms, so the footer shows no progress
        // before the server answers.
        careRegion = region; holdingCare = true; careConfirmed = false; careTicks = 0; careMessage = "Waiting for server...";
        PacketDistributor.sendToServer(new InjuryNetwork.DiagramStart(targetId, region.ordinal(), careSlot));
    }
    private void cancelDiagramCare() {
        // A pulse flagged true is sent only when a hold was active; the local state is always
        // reset.
        if (holdingCare) PacketDistributor.sendToServer(new InjuryNetwork.DiagramPulse(true));
        holdingCare = false; careConfirmed = false; careTicks = 0;
    }
    @Override public void tick() {
        super.tick();
        // For another player, one refresh request every 20 ticks, i.e. once a second at the normal
        // tick rate.
        if (targetId >= 0 && ++patientTicks % 20 == 0) PacketDistributor.sendToServer(new InjuryNetwork.RefreshPatient(targetId));
        // Picks a new supply as soon as the chosen stack runs out.
        if (careSlot < 0 || careStack().isEmpty()) cycleSupply();
        if (!holdingCare) return;
        // Ends the hold the moment the cursor leaves the part the care started on.
        if (hoverRegion != careRegion) { cancelDiagramCare(); return; }
        careTicks++;
        if (careTicks % 4 == 0) PacketDistributor.sendToServer(new InjuryNetwork.DiagramPulse(false));
        // Ends the hold after 600 ticks (30 seconds), whatever the server reports.
        if (careTicks > 600) cancelDiagramCare();
    }
    /**
     * Releasing the left button ends the hold; other buttons do not.
     */
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { if (button == 0) cancelDiagramCare(); return super.mouseReleased(mouseX, mouseY, button); }
    /**
     * Closing the screen sends the stop pulse so no session is left running.
     */
    @Override public void removed() { cancelDiagramCare(); super.removed(); }

    public InjuryScreen(InteractionHand hand, boolean legacy) {
        this(hand, legacy, -1);
    }

    public InjuryScreen(InteractionHand hand, boolean legacy, int targetId) {
        super(Component.literal("Body inspection"));
        this.hand = hand;
        this.legacy = legacy;
        this.targetId = targetId;
    }

    @Override
    protected void init() {
        // All positions and the diagram scale come from the layout built for the current window
        // size.
        layout = InspectionLayout.of(width, height); left = layout.x(); top = layout.y(); scale = layout.scale();
        String[] labels = {"Body", "Bones", "Organs", "Muscles", "Nerves"};
        // Five equal tabs with 4 px gaps inside a 16 px margin: a layout width of 332 gives tabs
        // 60 px wide at x offsets 8, 72, 136, 200 and 264.
        int tabWidth = (layout.width() - 32) / 5;
        for (int n = 0; n < 5; n++) {
            int view = n;
            // Each tab sets exactly one view flag and closes the report; bone and organ tabs also
            // move the selected region to the pinned bone or organ. The supplier keeps a tab
            // highlighted while its view is active.
            addRenderableWidget(new MedicalButton(left + 8 + n * (tabWidth + 4), top + 32, tabWidth, 18, labels[n],
                    b -> { cancelDiagramCare(); bones = view == 1; organs = view == 2; muscles = view == 3; nerves = view == 4; report = false; if (bones) selected = selectedBone.region; else if (organs) selected = selectedOrgan.region; detailScroll = 0; },
                    () -> view == (bones ? 1 : organs ? 2 : muscles ? 3 : nerves ? 4 : 0)));
        }
        addRenderableWidget(new MedicalButton(left + layout.width() - 152, top + 7, 62, 18, "Armor", b -> { cancelDiagramCare(); minecraft.setScreen(new ArmorScreen(this, targetId)); }));
        addRenderableWidget(new MedicalButton(left + layout.width() - 86, top + 7, 78, 18, "Report", b -> { report = !report; detailScroll = 0; }, () -> report));

        int controlsY = layout.footerY() + 36;
        // Group and Details share one position; render shows Group only in the organ view and
        // Details only in the body view. Changing group steps forward once, so the selected organ
        // becomes one in the new group.
        groupButton = addRenderableWidget(new MedicalButton(left + 8, controlsY, 110, 18, "Group: " + group.name().toLowerCase(java.util.Locale.ROOT), b -> { cancelDiagramCare(); group = Organ.Group.values()[(group.ordinal()+1)%Organ.Group.values().length]; cycleOrgan(1); detailScroll = 0; b.setMessage(Component.literal("Group: " + group.name().toLowerCase(java.util.Locale.ROOT))); }));
        // Detail level cycles 0, 1, 2, shown as 1/3 to 3/3.
        detailButton = addRenderableWidget(new MedicalButton(left + 8, controlsY, 110, 18, "Details: " + (details + 1) + "/3", b -> { details = (details + 1) % 3; detailScroll = 0; b.setMessage(Component.literal("Details: " + (details + 1) + "/3")); }));
        previous = addRenderableWidget(new MedicalButton(left + 122, controlsY, 20, 18, "<", b -> { cycleOrgan(-1); detailScroll = 0; }));
        next = addRenderableWidget(new MedicalButton(left + 146, controlsY, 20, 18, ">", b -> { cycleOrgan(1); detailScroll = 0; }));
        // In legacy mode this button runs the one-shot treatment; otherwise it cycles supplies.
        apply = addRenderableWidget(new MedicalButton(left + layout.width() - 110, layout.footerY() + 5, 102, 20, legacy ? "Treat" : "Next supply", b -> { if (legacy) choose(); else cycleSupply(); }));
        // Looks for the slot holding the very stack in the given hand (a reference comparison)
        // that also counts as a supply; if several match, the last wins. It runs only while no
        // slot is chosen.
        if (careSlot < 0 && hand != null && minecraft.player != null) for (int n = 0; n < 41; n++) if ((n < 36 || n == 40) && minecraft.player.getInventory().getItem(n) == minecraft.player.getItemInHand(hand) && RecoverySupplies.supply(minecraft.player.getInventory().getItem(n))) careSlot = n;
        if (careSlot < 0) cycleSupply();
        addRenderableWidget(new MedicalButton(left + 170, controlsY, 44, 18, "Views", b -> { cancelDiagramCare(); minecraft.setScreen(new AnatomyViewScreen(this, targetId)); }));
        addRenderableWidget(new MedicalButton(left + layout.width() - 88, controlsY, 80, 18, "Close", b -> onClose()));
    }

    /**
     * Used when returning from another view: pins the region and falls back to the plain body view
     * with the report closed.
     */
    void selectFromView(Region region) { selected = region; report = nerves = muscles = organs = bones = false; detailScroll = 0; }

    /**
     * Checks run in order and the first matching rule decides. A medicine on another player is
     * allowed only when not already active; a treatment item defers to the patient's canTreat for
     * the selected region; legacy mode falls back to the First Aid part, which is allowed only
     * while it has no active healer and is below its maximum health.
     */
    private boolean canTreat() {
        if (organs && targetId < 0 && legacy) return false;
        if (minecraft == null || minecraft.player == null || hand == null) return false;
        var player = minecraft.player;
        if (player.getData(InjuryData.STATE).fainted()) return false;
        var patient = subject();
        if (patient == null || !patient.isAlive()) return false;
        if (targetId >= 0 && player.getItemInHand(hand).getItem() instanceof MedicineItem item)
            return !patient.getData(InjuryData.STATE).active(item.medicine);
        if ((!legacy || targetId >= 0) && player.getItemInHand(hand).getItem() instanceof TreatmentItem item) return patient.getData(InjuryData.STATE).canTreat(selected, item.treatment);
        if (!legacy) return false;
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(patient);
        if (model == null) return false;
        // The First Aid part is looked up by name through selected.firstAidPart, so that string
        // must match an EnumPlayerPart constant or valueOf throws.
        AbstractDamageablePart part = model.getFromEnum(EnumPlayerPart.valueOf(selected.firstAidPart));
        return part.activeHealer == null && part.currentHealth < part.getMaxHealth();
    }

    private void choose() {
        if (!canTreat() || minecraft == null || minecraft.player == null) return;
        if (targetId >= 0) {
            // Hand is encoded as 0 for the main hand and 1 for the offhand, the same in every
            // packet here.
            PacketDistributor.sendToServer(new InjuryNetwork.StartCare(targetId, selected.ordinal(), hand == InteractionHand.MAIN_HAND ? 0 : 1));
            // The local state mirrors the target and hand right after the request goes out.
            var care = minecraft.player.getData(InjuryData.STATE); care.careTargetId = targetId; care.treatmentHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
            onClose(); return;
        }
        if (legacy) {
            PacketDistributor.sendToServer(new InjuryNetwork.StartTreatment(selected.ordinal(), hand == InteractionHand.MAIN_HAND ? 0 : 1));
            // The screen closes only if First Aid accepts the pending healing; otherwise it stays
            // open.
            if (ClientEventHandler.selectPendingHealing(EnumPlayerPart.valueOf(selected.firstAidPart), hand)) onClose();
        } else {
            // Local state is set before the packet, and the packet reuses the stored hand code.
            var data = minecraft.player.getData(InjuryData.STATE); data.selected = selected.ordinal(); data.treatmentHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
            PacketDistributor.sendToServer(new InjuryNetwork.StartTreatment(selected.ordinal(), data.treatmentHand));
            onClose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hover region is recomputed from the click point, since the last frame's value may
        // refer to another position.
        hoverRegion = partAt(mouseX, mouseY);
        // A left click outside legacy mode may start a care hold before the view-specific
        // selection below; beginDiagramCare ignores clicks that hit no part.
        if (button == 0 && !legacy) beginDiagramCare(hoverRegion);
        if (button == 0 && bones) {
            var bone = Bone.at((mouseX - diagramX()) / scale, (mouseY - diagramY()) / scale);
            if (bone != null) { selectedBone = bone; selected = bone.region; detailScroll = 0; return true; }
        }
        if (button == 0 && organs) {
            // Same topmost-first organ hit test as organAt, but it also pins the organ.
            for (int n = Organ.values().length - 1; n >= 0; n--) { var organ = Organ.values()[n]; if (group.includes(organ) && OrganShape.contains(organ, (mouseX-diagramX())/scale, (mouseY-diagramY())/scale)) { selectedOrgan = organ; selected = organ.region; detailScroll = 0; return true; } }
        }
        if (button == 0 && !organs && !bones) {
            Region hit = BodyDiagram.regionAt((mouseX - diagramX()) / scale, (mouseY - diagramY()) / scale);
            if (hit != null) {
                selected = hit;
                detailScroll = 0;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Left empty; render paints its own full-screen fill first.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xB00B1219);
        MedicalArtwork.panel(graphics::fill, left, top, layout.width(), layout.height(), MedicalArtwork.PANEL);
        MedicalArtwork.cross(graphics::fill, left + 12, top + 12, MedicalArtwork.ACCENT);
        // The header names the patient when another player is the target; text is trimmed to fit
        // beside the top-right buttons.
        graphics.drawString(font, font.plainSubstrByWidth(targetId >= 0 && subject() != null ? "CARE: " + subject().getGameProfile().getName() : "INSPECTION", layout.width() - 186), left + 28, top + 12, MedicalArtwork.TEXT, false);
        if (minecraft == null || minecraft.player == null) return;
        // If the patient can no longer be resolved, the screen closes instead of drawing stale
        // data.
        var player = subject(); if (player == null) { onClose(); return; }
        InjuryState data = player.getData(InjuryData.STATE);
        hoverRegion = partAt(mouseX, mouseY);
        // The same leave-the-part check as tick, done per frame so a fast move ends the hold at
        // once.
        if (holdingCare && hoverRegion != careRegion) cancelDiagramCare();
        groupButton.visible = previous.visible = next.visible = organs; detailButton.visible = !organs && !muscles && !nerves && !bones;

        int y = layout.mainY(), height = layout.mainHeight(), detailX = layout.detailX(), detailWidth = layout.detailWidth();
        MedicalArtwork.panel(graphics::fill, left + 8, y, layout.bodyWidth(), height, MedicalArtwork.CARD);
        MedicalArtwork.panel(graphics::fill, detailX, y, detailWidth, height, MedicalArtwork.CARD);
        // Horizontal guide lines every 16 px across the body card.
        for (int line = y + 20; line < y + height - 8; line += 16)
            graphics.fill(left + 14, line, left + layout.bodyWidth() + 2, line + 1, 0xFF1A2B35);
        // R sits on the viewer's left and L on the right, as for a body facing the viewer.
        graphics.drawString(font, "R", left + 15, y + 6, MedicalArtwork.MUTED, false);
        graphics.drawString(font, "L", left + layout.bodyWidth() - 4, y + 6, MedicalArtwork.MUTED, false);
        // Bones and organs are drawn over a faint ghost body; organs are drawn after the branch so
        // they layer on top.
        if (bones || organs) ClientEvents.drawGhost(graphics, data, diagramX(), diagramY(), scale);
        if (bones) ClientEvents.drawBones(graphics, data, diagramX(), diagramY(), scale, selectedBone);
        else if (nerves) ClientEvents.drawNerves(graphics, data, diagramX(), diagramY(), scale, selected);
        else if (muscles) ClientEvents.drawMuscles(graphics, data, diagramX(), diagramY(), scale, selected);
        else if (!organs) ClientEvents.drawBody(graphics, data, diagramX(), diagramY(), scale, selected);
        if (organs) ClientEvents.drawOrgans(graphics, data, diagramX(), diagramY(), scale, selectedOrgan, group);
        // The hover outline appears only in views that use body regions.
        if (hoverRegion != null && !bones && !organs) MedicalArtwork.outline(graphics::fill, hoverRegion, diagramX(), diagramY(), scale, MedicalArtwork.ACCENT);

        double modelX = (mouseX - diagramX()) / scale, modelY = (mouseY - diagramY()) / scale;
        Bone visibleBone = bones ? Bone.at(modelX, modelY) : null;
        // Hovered items win; with nothing under the cursor the pinned bone, organ or region is
        // shown.
        if (visibleBone == null) visibleBone = selectedBone;
        Organ visibleOrgan = organs ? organAt(modelX, modelY) : null;
        if (visibleOrgan == null) visibleOrgan = selectedOrgan;
        Region visibleRegion = hoverRegion == null ? selected : hoverRegion;
        InspectionFindings.View view = bones ? InspectionFindings.bone(data, visibleBone)
                : organs ? InspectionFindings.organ(data, visibleOrgan)
                : InspectionFindings.region(data, visibleRegion, nerves ? InspectionFindings.Tab.NERVES : muscles ? InspectionFindings.Tab.MUSCLES : InspectionFindings.Tab.BODY, details);
        String liveTitle = report ? "report" : view.title();
        // Scroll resets whenever the shown title changes, e.g. moving the cursor onto another
        // part.
        if (!liveTitle.equals(lastDisplayed)) { detailScroll = 0; lastDisplayed = liveTitle; }
        graphics.drawString(font, font.plainSubstrByWidth(report ? "Impact & recovery report" : (hoverRegion == null ? "" : "Hover: ") + view.title(), detailWidth - 16), detailX + 8, y + 9, MedicalArtwork.TEXT, false);
        graphics.fill(detailX + 8, y + 22, detailX + detailWidth - 8, y + 23, MedicalArtwork.EDGE);
        String detailText = report ? reportText(data) : view.status() + "\n" + String.join("\n", view.details()) + "\n\nSELECTED SUPPLY\n" + RecoverySupplies.reason(data, visibleRegion, careStack());
        var lines = font.split(Component.literal(detailText), detailWidth - 16);
        // The first statusHeight wrapped lines are the status text and get the status color below.
        int statusHeight = report ? 0 : font.split(Component.literal(view.status()), detailWidth - 16).size();
        // Lines are 10 px tall. With a main height of 200, the area runs from y + 28 to y + 164,
        // giving 13 visible lines; 40 wrapped lines give a maximum scroll of 27.
        int detailTop = y + 28, detailBottom = y + height - 36, visibleLines = Math.max(1, (detailBottom - detailTop) / 10); maxDetailScroll = Math.max(0, lines.size() - visibleLines); detailScroll = Math.min(detailScroll, maxDetailScroll);
        graphics.enableScissor(detailX + 7, detailTop, detailX + detailWidth - 7, detailBottom);
        for (int line = detailScroll; line < lines.size(); line++) { int yy = detailTop + (line - detailScroll) * 10; if (yy >= detailBottom) break; graphics.drawString(font, lines.get(line), detailX + 8, yy, line < statusHeight ? (view.injured() ? MedicalArtwork.GOLD : MedicalArtwork.ACCENT) : MedicalArtwork.MUTED, false); }
        // The scrollbar thumb is at least 4 px tall. With a 136 px track and a maximum of 27, the
        // thumb is max(4, 136 / 28) = 4 and moves over 132 px, reaching the bottom at scroll 27.
        graphics.disableScissor(); if (maxDetailScroll > 0) { int track = detailBottom - detailTop; graphics.fill(detailX + detailWidth - 4, detailTop, detailX + detailWidth - 3, detailBottom, MedicalArtwork.EDGE); int thumb = Math.max(4, track / (maxDetailScroll + 1)); int thumbY = detailTop + (track - thumb) * detailScroll / maxDetailScroll; graphics.fill(detailX + detailWidth - 4, thumbY, detailX + detailWidth - 3, thumbY + thumb, MedicalArtwork.ACCENT); }

        int vitalsY = y + height - 27, gaugeWidth = (detailWidth - 24) / 2;
        // Blood is held as a percentage, hence the division by 100; oxygen reserve is already a
        // fraction.
        drawVital(graphics, "Blood", data.blood / 100f, detailX + 8, vitalsY, gaugeWidth, 0xCC5B61);
        drawVital(graphics, "O2", data.oxygenReserve, detailX + 16 + gaugeWidth, vitalsY, gaugeWidth, 0x73BBD1);
        int footerY = layout.footerY(); MedicalArtwork.panel(graphics::fill, left + 8, footerY, layout.width() - 16, 30, MedicalArtwork.CARD);
        if (!careStack().isEmpty()) { graphics.renderItem(careStack(), left + 14, footerY + 6); graphics.renderItemDecorations(font, careStack(), left + 14, footerY + 6); }
        else MedicalArtwork.cross(graphics::fill, left + 18, footerY + 10, MedicalArtwork.MUTED);
        int textWidth = layout.width() - 150;
        graphics.drawString(font, font.plainSubstrByWidth(careStack().isEmpty() ? "No recovery supplies" : careStack().getHoverName().getString(), textWidth), left + 36, footerY + 5, MedicalArtwork.GOLD, false);
        // Elapsed seconds are capped at the supply's duration: 50 ticks into a 100-tick supply
        // shows min(2, 5) = 2s.
        graphics.drawString(font, font.plainSubstrByWidth(holdingCare && careConfirmed ? "Applying: " + Math.min(careTicks / 20, RecoverySupplies.ticks(careStack()) / 20) + "s" : hoverRegion == null ? careMessage : RecoverySupplies.reason(data, hoverRegion, careStack()), textWidth), left + 36, footerY + 17, MedicalArtwork.MUTED, false);
        // The max(1, ...) guard keeps a zero-tick supply from dividing by zero; the bar fills as a
        // share of the panel width.
        if (holdingCare && careConfirmed) { float fraction = Math.min(1, careTicks / (float)Math.max(1, RecoverySupplies.ticks(careStack()))); graphics.fill(left + 10, footerY + 28, left + 10 + Math.round((layout.width() - 20) * fraction), footerY + 29, MedicalArtwork.ACCENT); }
        // Outside legacy mode, Next supply is disabled while a hold is running.
        apply.visible = true; apply.active = legacy ? canTreat() : !holdingCare;
        // Widgets are drawn after the custom content and before the tooltips, so tooltips sit on
        // top.
        super.render(graphics, mouseX, mouseY, partialTick);

        ArrayList<Component> tooltipComponents = new ArrayList<>();
        if (hoverRegion != null) {
            tooltipComponents.add(Component.literal(view.title()).withStyle(ChatFormatting.AQUA));
            // The extra hover lines are added only while the report is open; the first line turns
            // gold when the finding is injured.
            if (report) for (int n = 0; n < view.hover().size(); n++) tooltipComponents.add(Component.literal(view.hover().get(n)).withStyle(n == 0 && view.injured() ? ChatFormatting.GOLD : ChatFormatting.WHITE));
            tooltipComponents.add(Component.literal("Click to pin findings.").withStyle(ChatFormatting.GRAY));
        }
        // Hovering the vitals row replaces any part tooltip; the oxygen half starts at the second
        // gauge's x.
        if (mouseY >= vitalsY && mouseY < vitalsY + 20 && mouseX >= detailX + 8 && mouseX < detailX + detailWidth - 8) {
            tooltipComponents.clear();
            boolean oxygen = mouseX >= detailX + 16 + gaugeWidth;
            tooltipComponents.add(Component.literal(oxygen ? "O2: oxygen reserve " + Math.round(data.oxygenReserve * 100) + "%" : "Blood remaining: " + Math.round(data.blood) + "%"));
            tooltipComponents.add(Component.literal(oxygen ? "Game oxygen reserve, not a clinical oxygen saturation reading." : "Percentage of your character's full blood supply."));
            tooltipComponents.add(Component.literal(data.consciousnessStatus() + " / " + data.bloodCondition()));
            tooltipComponents.add(Component.literal(data.mobilityStatus()));
            tooltipComponents.add(Component.literal("Exertion fatigue: " + Math.round(data.exertionFatigue * 100) + "%"));
        }
        // Hovering the 14 px strip at the top of the body card replaces the tooltip with the color
        // key for the active view.
        if (mouseX >= left + 8 && mouseX < left + 8 + layout.bodyWidth() && mouseY >= y && mouseY < y + 14) {
            tooltipComponents.clear(); tooltipComponents.add(Component.literal("Anatomy color key"));
            tooltipComponents.add(Component.literal(bones ? "Ivory: intact; purple: crack; gold/orange: fracture; red: severe fracture." : organs ? "Teal: intact; purple: mild; orange: impaired; red: severe; dark: lost." : muscles ? "Muted red: rested; gold: fatigue; stronger colors: tissue injury." : nerves ? "Muted green: intact; cyan: injured; blue/dark: severe or severed." : "Muted green: intact; purple: bruise; orange: fracture; red: wound."));
            tooltipComponents.add(Component.literal("Pale bands: care support. Gold break marks: fracture. Dashed limb: amputated."));
        }
        if (!tooltipComponents.isEmpty()) {
            ArrayList<FormattedCharSequence> wrappedTooltip = new ArrayList<>();
            // Tooltip wrap width is half the screen less 16, kept between 100 and 200 px.
            for (var component : tooltipComponents) wrappedTooltip.addAll(font.split(component, Math.min(200, Math.max(100, width/2 - 16))));
            int tooltipLimit = Math.max(4, (int)(this.height * 0.45f) / 10);
            // Long tooltips are cut to the limit minus one plus a hint line: a screen height of
            // 240 gives a limit of 10, so 9 lines plus the hint.
            if (wrappedTooltip.size() > tooltipLimit) { wrappedTooltip = new ArrayList<>(wrappedTooltip.subList(0, tooltipLimit - 1)); wrappedTooltip.add(Component.literal("Click part for details.").withStyle(ChatFormatting.GRAY).getVisualOrderText()); }
            graphics.renderTooltip(font, wrappedTooltip, mouseX, mouseY);
        }
    }

    private String reportText(InjuryState data) {
        var text = new StringBuilder("Recent impacts: newest first.\n");
        if (data.journal.entries().isEmpty()) text.append("No recorded impacts yet. Earlier saves cannot reconstruct past hits.\n");
        // Entries are appended in the order the journal returns them; ages are in seconds of
        // active simulation.
        for (var entry : data.journal.entries()) text.append("\n[").append(entry.age()).append("s of active simulation ago] ").append(entry.source()).append("\n").append(entry.summary()).append("\n");
        // Recovery conditions are computed for the currently selected region.
        text.append("\nCurrent recovery conditions: ").append(data.recovery.conditions(data, selected)).append("\nRecovery observations (not completion estimates):\n");
        for (String line : data.recovery.history()) text.append(line).append("\n");
        if (data.recovery.history().isEmpty()) text.append("Collecting a 30-second sample.\n");
        return text.toString();
    }

    private void drawVital(GuiGraphics graphics, String label, float fraction, int x, int y, int width, int color) {
        // The fraction passes through ScreenSymptoms.unit before use for both the text and the
        // bar.
        fraction = ScreenSymptoms.unit(fraction);
        int percent = Math.round(fraction * 100);
        // Label color steps at below 25% and below 50%.
        graphics.drawString(font, label + " " + percent + "%", x, y, fraction < .25f ? 0xEF8079 : fraction < .5f ? 0xE0BC77 : 0xCAD7DA, false);
        graphics.fill(x, y + 11, x + width, y + 17, 0xFF142029);
        // The bar has a 1 px inset, and 0xFF000000 is OR-ed in because callers pass plain RGB
        // without alpha.
        graphics.fill(x + 1, y + 12, x + 1 + Math.round((width - 2) * fraction), y + 16, 0xFF000000 | color);
        graphics.renderOutline(x, y + 11, width, 6, 0xFF405760);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel notch moves two lines whatever its size, since only the sign is used;
        // scrolling up lowers the offset, clamped to 0..maxDetailScroll.
        if (layout.inDetails(mouseX, mouseY)) { detailScroll = Math.max(0, Math.min(maxDetailScroll, detailScroll - (int)Math.signum(vertical) * 2)); return true; }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
