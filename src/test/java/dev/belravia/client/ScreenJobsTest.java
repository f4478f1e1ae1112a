/*
 * Drives the inspection screen through simulated key taps and clicks on the shared test host,
 * along with the screens opened from it (armor range, range tools, anatomy views) and the HUD.
 * Checks cover packets sent in both directions and the state on the server and the client. The
 * static helpers at the end are also used by other test classes. local() gives each test a fresh
 * player on its own floor and makes the client play as it. button, label and field read the open
 * screen's private widgets and fields through reflection. diagramPoint turns a region into screen
 * coordinates. sent slices a packet log from an index recorded before the action. pixel samples
 * the last frame.
 */
package dev.belravia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import dev.belravia.BelraVia;
import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.TestHost;
import dev.belravia.core.AnatomyProjection;
import dev.belravia.core.ArmorRangeLayout;
import dev.belravia.core.ArmorRangeWeapons;
import dev.belravia.core.BodyDiagram;
import dev.belravia.core.InspectionLayout;
import dev.belravia.core.Region;
import ichttt.mods.firstaid.client.gui.FirstaidIngameGui;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import standin.Host;

/** The five screen jobs, driven from the keys and clicks of the player; its helpers are shared with ScreenRulesTest. */
class ScreenJobsTest {
    static final Host host = TestHost.get();
    /**
     * Counts local() calls so that each fresh player gets its own spot, 40 blocks further along x
     * than the one before.
     */
    private static final AtomicInteger SPOT = new AtomicInteger();

    // --- 1. body inspection ---

    @Test
    void inspectKeyOpensOwnBodyShowingTheSyncedInjuriesAndItsTabsAndDetails() {
        ServerPlayer p = local();
        ServerPlayer attacker = beside(p, 2);
        host.tick(60);
        assertTrue(p.hurt(p.damageSources().playerAttack(attacker), 6));
        host.tick();
        tap(ClientSetup.INSPECT);
        InjuryScreen screen = assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        // A targetId of -1 marks the player's own body, as opposed to a patient.
        assertEquals(-1, (int) field(screen, "targetId"));
        assertFalse(injured(p).isEmpty());
        assertEquals(injured(p), injured(host.minecraft.player), "the client shows the server's injuries");
        // Blood may differ by up to 0.5 between server and client, while the injured regions must
        // match exactly.
        assertEquals(p.getData(InjuryData.STATE).blood, host.minecraft.player.getData(InjuryData.STATE).blood, 0.5f);
        String[] tabs = {"Bones", "Organs", "Muscles", "Nerves"};
        // Each tab button sets the boolean field named after its lowercase label, and the Body
        // button clears all four.
        for (String tab : tabs) {
            button(tab);
            assertTrue((boolean) field(screen, tab.toLowerCase()), tab);
        }
        button("Body");
        for (String tab : tabs) assertFalse((boolean) field(screen, tab.toLowerCase()), tab);
        // The Details button cycles its page, so one click moves from 1/3 to 2/3.
        button("Details: 1/3");
        assertEquals("Details: 2/3", label("Details"));
        double[] at = diagramPoint(Region.LEFT_THIGH);
        host.click(at[0], at[1]);
        assertEquals(Region.LEFT_THIGH, field(screen, "selected"));
        button("Close");
        assertNull(host.minecraft.screen);
    }

    @Test
    void theTicksFrameShowsTheBodyTabsDetailsButtonSoItTakesTheClickOverTheHiddenGroupButton() {
        local();
        tap(ClientSetup.INSPECT);
        List<Button> widgets = field(host.minecraft.screen, "widgets");
        // There is no renderFrame here, unlike in button(), so the widget positions are those left
        // by the tap's tick. Group staying at "all" shows the hidden Group button did not take the
        // click.
        Button details = widgets.stream().filter(w -> w.getMessage().getString().startsWith("Details")).findFirst().orElseThrow();
        host.click(details.getX() + details.getWidth() / 2.0, details.getY() + details.getHeight() / 2.0);
        assertEquals("Details: 2/3", label("Details"));
        assertEquals("Group: all", label("Group"));
    }

    @Test
    void inspectKeyAimedAtAnotherPlayerAsksTheServerAndOpensTheirCareScreen() {
        ServerPlayer actor = local(), patient = beside(actor, 1.5);
        // The patient is made an operator so it can run the test command that gives it a chest
        // cut.
        host.server.getPlayerList().ops.add(patient.getUUID());
        host.command(patient, "injuries test chest cut 2");
        host.minecraft.hitResult = new EntityHitResult(host.clientLevel.getEntity(patient.getId()));
        int toServer = host.sentToServer.size(), toClient = host.sentToClient.size();
        tap(ClientSetup.INSPECT);
        assertEquals(List.of(new InjuryNetwork.InspectTarget(patient.getId())), sent(host.sentToServer, toServer, InjuryNetwork.InspectTarget.class));
        // The server answers the InspectTarget with an OpenCare for the same patient and a 0
        // second field. That reply is what opens the care screen.
        assertEquals(List.of(new InjuryNetwork.OpenCare(patient.getId(), 0)), sent(host.sentToClient, toClient, InjuryNetwork.OpenCare.class));
        InjuryScreen screen = assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        assertEquals(patient.getId(), (int) field(screen, "targetId"));
        assertEquals(injured(patient), injured((Player) host.clientLevel.getEntity(patient.getId())), "the patient's injuries as synced to this client");
        assertTrue(injured(patient).contains(Region.CHEST));
        // With the care screen open for 20 ticks, at least one RefreshPatient must be sent for the
        // patient.
        host.tick(20);
        assertTrue(sent(host.sentToServer, toServer, InjuryNetwork.RefreshPatient.class).contains(new InjuryNetwork.RefreshPatient(patient.getId())),
                "the open care screen keeps the patient's data fresh");
    }

    @Test
    void holdingOverAWoundAppliesTheChosenSupplyAndShowsTheServersStatus() {
        ServerPlayer p = local();
        host.command(p, "injuries test left_hand cut 2");
        p.getInventory().setItem(2, new ItemStack(BelraVia.DRESSING.get(), 2));
        host.tick();
        tap(ClientSetup.INSPECT);
        InjuryScreen screen = (InjuryScreen) host.minecraft.screen;
        // The dressing in inventory slot 2 is picked automatically as the supply.
        assertEquals(2, (int) field(screen, "careSlot"), "the supply in the inventory is chosen");
        int toServer = host.sentToServer.size(), toClient = host.sentToClient.size();
        double[] hand = diagramPoint(Region.LEFT_HAND);
        // A press, without a release, over the left hand sends DiagramStart with -1 for the
        // player's own body, the region ordinal and slot 2. The server's reply marks the start as
        // confirmed.
        host.press(hand[0], hand[1]);
        assertEquals(List.of(new InjuryNetwork.DiagramStart(-1, Region.LEFT_HAND.ordinal(), 2)), sent(host.sentToServer, toServer, InjuryNetwork.DiagramStart.class));
        assertTrue((boolean) field(screen, "careConfirmed"), "the server confirmed the start");
        // Holding for 62 ticks covers the three seconds of care. The release then sends
        // DiagramPulse(false).
        host.tick(62);
        host.release(hand[0], hand[1]);
        assertTrue(sent(host.sentToServer, toServer, InjuryNetwork.DiagramPulse.class).contains(new InjuryNetwork.DiagramPulse(false)));
        assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0, "the wound is dressed");
        assertEquals(1, p.getInventory().getItem(2).getCount());
        // One tick lets the reduced stack of 1 reach the client's inventory.
        host.tick();
        assertEquals(1, host.minecraft.player.getInventory().getItem(2).getCount());
        // The last status from the server must be inactive, and its message is what the screen
        // shows.
        InjuryNetwork.DiagramStatus last = sent(host.sentToClient, toClient, InjuryNetwork.DiagramStatus.class).getLast();
        assertFalse(last.active());
        assertEquals(last.message(), field(screen, "careMessage"));
        assertTrue(host.minecraft.player.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0, "the screen shows the dressing");
    }

    // --- 2. armor test range ---

    @Test
    void armorRangeFiresTheChosenGunAmmunitionAndAngleAtTheMannequin() {
        local();
        tap(ClientSetup.INSPECT);
        InjuryScreen inspection = (InjuryScreen) host.minecraft.screen;
        button("Armor");
        ArmorScreen range = assertInstanceOf(ArmorScreen.class, host.minecraft.screen);
        button("Gun:");
        assertTrue((boolean) field(range, "weaponMenu"), "the catalog opens");
        ArmorRangeLayout l = ArmorRangeLayout.of(range.width, range.height);
        // row 0 is the first category's caption, row 1 its first gun
        host.click(l.weaponsX() + 60, l.mainY() + 44 + 28 + 14);
        ArmorRangeWeapons.Weapon gun = RangeWeaponCatalog.all().getFirst();
        assertEquals(gun, range.currentWeapon());
        assertEquals("Gun: " + gun.label(), label("Gun:"));
        button("Ammo:");
        // A single Ammo press moves to the gun's second shell, at index 1, and a single Angle
        // press sets the angle to 15.
        assertEquals(gun.shells().get(1), range.currentShell());
        button("Angle:");
        assertEquals(15, range.currentAngle());
        // A point 13 and 8 diagram units inside the chest region, scaled and offset by the range
        // layout. Clicking it both selects the chest and fires at it.
        double[] chest = {l.diagramX() + (Region.CHEST.x + 13) * l.scale(), l.diagramY() + (Region.CHEST.y + 8) * l.scale()};
        host.click(chest[0], chest[1]);
        assertEquals(Region.CHEST, range.currentTarget().region());
        Object result = field(range, "result");
        assertNotNull(result, "the shot's result is shown");
        java.util.Deque<String> history = field(range, "history");
        // History is newest first, and each entry reads "gun / shell -> Chest: " followed by the
        // result.
        assertTrue(history.getFirst().startsWith(gun.label() + " / " + range.currentShell().label + " -> Chest: "), history.getFirst());
        button("Back");
        assertEquals(inspection, host.minecraft.screen);
    }

    // --- 3. range tools ---

    @Test
    void rangeToolsCompareTwoCapturedArmorSetsAndSaveAndLoadAScenario() throws Exception {
        ServerPlayer p = local();
        tap(ClientSetup.INSPECT);
        button("Armor");
        ArmorScreen range = (ArmorScreen) host.minecraft.screen;
        button("Tools");
        RangeToolsScreen tools = assertInstanceOf(RangeToolsScreen.class, host.minecraft.screen);
        // Capture A is taken with no armor, then an iron chestplate is worn and synced before
        // Capture B, so the two sets differ in exactly one piece.
        button("Capture A");
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        host.tick();
        button("Capture B");
        button("Compare");
        String status = field(tools, "status");
        assertTrue(status.startsWith("SAME SHOT / "), status);
        assertTrue(status.contains("A: No equipped armor") && status.contains("B: " + new ItemStack(Items.IRON_CHESTPLATE).getHoverName().getString()), status);
        // The slot starts at 1, so two presses give slot 3, which is why the saved file is
        // scenario-3.
        button("Slot: 1");
        button("Slot: 2");
        assertEquals("Slot: 3", label("Slot"));
        button("Save scenario");
        Path file = host.minecraft.gameDirectory.toPath().resolve("config/model_injuries/range_scenarios/scenario-3.properties");
        assertTrue(Files.exists(file), "saved under the game folder");
        // The chestplate is removed before loading, so any armor the range then uses must come
        // from the saved scenario.
        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        host.tick();
        button("Load scenario");
        assertEquals(range, host.minecraft.screen, "a good load returns to the range");
        assertNotNull(field(range, "virtualArmor"), "the saved armor stands in for the worn one");
        assertNotNull(field(range, "result"), "and is fired at once");
    }

    // --- 4. anatomy views ---

    @Test
    void anatomyViewsSwitchProjectionAndLayerAndAClickSelectsTheRegionBack() {
        local();
        tap(ClientSetup.INSPECT);
        InjuryScreen inspection = (InjuryScreen) host.minecraft.screen;
        button("Bones");
        button("Views");
        AnatomyViewScreen views = assertInstanceOf(AnatomyViewScreen.class, host.minecraft.screen);
        // The BACK button sets the view. Each press of the layer button, whose label shows the
        // current layer, moves BODY to BONES to ORGANS and back to BODY.
        button("BACK");
        assertEquals(AnatomyProjection.View.BACK, field(views, "view"));
        button("BODY");
        assertEquals(AnatomyProjection.Layer.BONES, field(views, "layer"));
        button("BONES");
        assertEquals(AnatomyProjection.Layer.ORGANS, field(views, "layer"));
        button("ORGANS");
        assertEquals("BODY", label("BODY"), "the layers cycle back to the body");
        List<AnatomyProjection.Rect> shapes = AnatomyProjection.shapes(AnatomyProjection.View.BACK, AnatomyProjection.Layer.BODY);
        AnatomyProjection.Rect knee = shapes.stream().filter(r -> r.region() == Region.RIGHT_KNEE).findFirst().orElseThrow();
        // The knee's centre in projection units; hit confirms that this point picks the knee and
        // no other shape.
        double cx = (knee.x0() + knee.x1()) / 2, cy = (knee.y0() + knee.y1()) / 2;
        assertEquals(knee, AnatomyProjection.hit(shapes, cx, cy));
        // Mirrors the view screen's layout: the diagram height is the screen height less 100, at
        // least 40, and the width is at most the height. For example, a 427x240 screen gives dh =
        // 140 and dw = min(357, 140) = 140, with the diagram centred horizontally and 50 from the
        // top.
        int dh = Math.max(40, views.height - 100), dw = Math.min(views.width - 70, dh);
        host.click(views.width / 2 + cx * dw, 50 + cy * dh);
        // Clicking a region returns to the inspection screen with that region selected and the
        // body view shown instead of the bones tab.
        assertEquals(inspection, host.minecraft.screen);
        assertEquals(Region.RIGHT_KNEE, field(inspection, "selected"));
        assertFalse((boolean) field(inspection, "bones"), "the body view shows the chosen region");
    }

    // --- 5. HUD ---

    @Test
    void hudDrawsTheBodyPanelAndFindingsWhileHeartsStayHidden() {
        ServerPlayer p = local();
        host.command(p, "injuries test left_forearm cut 3");
        host.tick();
        GuiGraphics graphics = new GuiGraphics(host.minecraft, host.minecraft.renderBuffers().bufferSource());
        // The vanilla health row starts 91 left of the centre and 39 above the bottom. Adding 3
        // lands inside the first heart.
        int heartX = graphics.guiWidth() / 2 - 91 + 3, heartY = graphics.guiHeight() - 39 + 3;
        // The target is cleared to black before rendering, so leftovers from earlier frames cannot
        // pass the pixel checks.
        host.minecraft.getMainRenderTarget().clear(false);
        host.renderFrame();
        assertTrue(host.guiLayers.containsKey(BelraVia.id("body_model")));
        assertTrue(pixel(8, 12) != 0xFF000000, "the body panel is drawn");
        assertEquals(0xFFE8BA6B, pixel(79, 20), "the first finding card's accent");
        // The frame's pixel at the heart spot is kept before the vanilla layer is drawn by hand
        // onto the same target.
        int frame = pixel(heartX, heartY);
        host.guiLayers.get(VanillaGuiLayers.PLAYER_HEALTH).render(graphics, d -> 1f);
        assertEquals(0xFFD01818, pixel(heartX, heartY), "the vanilla layer would have drawn them there");
        assertTrue(frame != 0xFFD01818, "but the frame has no vanilla hearts");
        for (String overlay : java.util.List.of("status_overlay", "hud_overlay")) {
            net.minecraft.resources.ResourceLocation name = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("firstaid", overlay);
            // Each of First Aid's two overlays must be registered, and its Pre event must come
            // back cancelled.
            assertTrue(host.guiLayers.containsKey(name) && host.post(new net.neoforged.neoforge.client.event.RenderGuiLayerEvent.Pre(name)).isCanceled(),
                    "First Aid's " + overlay + " is hidden");
        }
        host.minecraft.getMainRenderTarget().clear(false);
        // First Aid's HUD draws its own hearts in place of vanilla's
        FirstaidIngameGui.renderHealth(host.minecraft.gui, graphics.guiWidth(), graphics.guiHeight(), graphics);
        assertEquals(0xFF000000, pixel(heartX, heartY), "First Aid's replacement hearts are hidden too");
    }

    /** A fresh player standing on a floor of its own, allowed test commands; this client now plays as it, with nothing open. */
    static ServerPlayer local() {
        // The first call gives x = -6040 and the second -6080. A 9x9 stone floor is laid at y 63
        // around x and z 3000, with flag 3 so clients are updated too.
        int x = -6000 - SPOT.incrementAndGet() * 40;
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) host.level.setBlock(new BlockPos(x + dx, 63, 3000 + dz), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = TestHost.join();
        p.teleportTo(x + 0.5, 64, 3000.5);
        host.server.getPlayerList().ops.add(p.getUUID());
        host.playAs(p);
        // The screen and hit result are cleared so nothing left from an earlier test steers this
        // one.
        host.minecraft.setScreen(null);
        host.minecraft.hitResult = null;
        host.tick();
        return p;
    }

    /** Another player standing dx blocks along x from p. */
    static ServerPlayer beside(ServerPlayer p, double dx) {
        ServerPlayer other = TestHost.join();
        // The other player keeps p's y and z and is shifted only along x.
        other.teleportTo(p.getX() + dx, p.getY(), p.getZ());
        return other;
    }

    /** The player taps a key mapping; the client handles it on the next tick. */
    static void tap(KeyMapping key) {
        // The key is pressed and released before the tick, so the mapping is no longer held when
        // the client handles it.
        key.setDown(true);
        key.setDown(false);
        host.tick();
    }

    /** A frame is drawn, then the visible button whose label starts so is clicked in its middle. */
    static void button(String label) {
        // A frame is rendered first so that widget positions and visibility are current. Only
        // visible buttons are considered.
        host.renderFrame();
        List<Button> widgets = field(host.minecraft.screen, "widgets");
        Button b = widgets.stream().filter(w -> w.visible && w.getMessage().getString().startsWith(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label + " on " + host.minecraft.screen));
        host.click(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
    }

    /**
     * Returns the first widget label with the given prefix, visible or not. It throws if none
     * matches.
     */
    static String label(String start) {
        List<Button> widgets = field(host.minecraft.screen, "widgets");
        return widgets.stream().map(w -> w.getMessage().getString()).filter(s -> s.startsWith(start)).findFirst().orElseThrow();
    }

    /** The middle of a region on the open inspection screen's body diagram. */
    static double[] diagramPoint(Region region) {
        Screen screen = host.minecraft.screen;
        InspectionLayout l = InspectionLayout.of(screen.width, screen.height);
        // The region's centre is in diagram units. The assertion makes sure that point really
        // belongs to the region, so a click cannot silently land on a neighbouring region.
        double bx = region.x + region.width / 2.0, by = region.y + region.height / 2.0;
        assertEquals(region, BodyDiagram.regionAt(bx, by));
        return new double[] {l.diagramX() + bx * l.scale(), l.diagramY() + by * l.scale()};
    }

    /** The injured regions of a player as its own data says. */
    static List<Region> injured(Player p) {
        var state = p.getData(InjuryData.STATE);
        return java.util.Arrays.stream(Region.values()).filter(r -> state.get(r).injured()).toList();
    }

    static <T extends CustomPacketPayload> List<T> sent(List<CustomPacketPayload> list, int from, Class<T> type) {
        // Takes the entries from the index to the end, keeping only those of the given type, cast
        // to it. Passing the size recorded before an action yields only that action's packets.
        return list.subList(from, list.size()).stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A private field of the object or of one of its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Walks from the object's own class up through its superclasses. A missing field means
        // trying the parent, and reaching the top without it throws with the field's name. A wrong
        // T only fails as a cast at the caller.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The colour of the pixel under GUI point (x, y) in the last frame. */
    static int pixel(int x, int y) {
        // Each GUI point covers a scale-by-scale block of real pixels, and the half-scale offset
        // samples its middle. For example, at scale 2, point (8, 12) reads pixel (17, 25).
        int scale = host.minecraft.getWindow().getGuiScale();
        return host.minecraft.getMainRenderTarget().image().getRGB(x * scale + scale / 2, y * scale + scale / 2);
    }
}
