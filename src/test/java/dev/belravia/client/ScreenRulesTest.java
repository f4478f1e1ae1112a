/*
 * Drives the client screens through the shared test host from ScreenJobsTest to check the rules
 * they rest on. The rules cover diagram care that starts only on a part needing it and stops when
 * the pointer leaves, supply cycling, the inspect key's reach and repeat presses, and First Aid's
 * body screen being swapped for the inspection screen. They also cover the armor range's clicks
 * and result invalidation, the range tools' error paths and when the HUD panel shows. Each test
 * sets up a player with local(), acts through key taps, named buttons and mouse events, then reads
 * private screen state with field(). Packet checks pass sent() the list size recorded before the
 * action, so traffic from earlier steps or tests is not counted.
 */
package dev.belravia.client;

import static dev.belravia.client.ScreenJobsTest.beside;
import static dev.belravia.client.ScreenJobsTest.button;
import static dev.belravia.client.ScreenJobsTest.diagramPoint;
import static dev.belravia.client.ScreenJobsTest.field;
import static dev.belravia.client.ScreenJobsTest.host;
import static dev.belravia.client.ScreenJobsTest.local;
import static dev.belravia.client.ScreenJobsTest.pixel;
import static dev.belravia.client.ScreenJobsTest.sent;
import static dev.belravia.client.ScreenJobsTest.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import dev.belravia.BelraVia;
import dev.belravia.DiagramCare;
import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.core.ArmorRangeLayout;
import dev.belravia.core.Region;
import ichttt.mods.firstaid.client.gui.GuiHealthScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.EntityHitResult;

/** The rules and refusals the screens rest on. */
class ScreenRulesTest {
    /** A local player with a wounded left hand and two dressings in slot 0, its inspection screen open. */
    private static ServerPlayer woundedWithDressings() {
        ServerPlayer p = local();
        // Wounds the left hand through the mod's test command, so that part has something a
        // dressing can treat while the head and chest do not.
        host.command(p, "injuries test left_hand cut 2");
        // Slot 0 is the supply the screen starts with, as the next test's careSlot of 0 shows; two
        // dressings let a test see whether one was spent.
        p.getInventory().setItem(0, new ItemStack(BelraVia.DRESSING.get(), 2));
        // One tick carries the wound and the inventory change through before the screen opens.
        host.tick();
        // With nothing under the crosshair, the inspect key opens the player's own InjuryScreen,
        // which callers cast host.minecraft.screen to.
        tap(ClientSetup.INSPECT);
        return p;
    }

    @Test
    void movingOffThePartCancelsTheCareAndAnUnneededPartStartsNone() {
        ServerPlayer p = woundedWithDressings();
        InjuryScreen screen = (InjuryScreen) host.minecraft.screen;
        // Later checks look only at packets after this index.
        int toServer = host.sentToServer.size();
        double[] head = diagramPoint(Region.HEAD);
        host.press(head[0], head[1]);
        // A full press and release on the unwounded head must send no DiagramStart.
        host.release(head[0], head[1]);
        assertTrue(sent(host.sentToServer, toServer, InjuryNetwork.DiagramStart.class).isEmpty(), "the head needs no dressing");
        double[] hand = diagramPoint(Region.LEFT_HAND);
        host.press(hand[0], hand[1]);
        // Ten ticks of holding on the wounded hand let the server start the care.
        host.tick(10);
        assertTrue(DiagramCare.active(p));
        double[] chest = diagramPoint(Region.CHEST);
        host.moveMouse(chest[0], chest[1]);
        // Moving alone is not enough: the frame render is where the pointer is checked, and the
        // resulting DiagramPulse(true) ends the care on the server.
        host.renderFrame();
        assertTrue(sent(host.sentToServer, toServer, InjuryNetwork.DiagramPulse.class).contains(new InjuryNetwork.DiagramPulse(true)));
        assertFalse(DiagramCare.active(p));
        assertEquals("Care interrupted.", field(screen, "careMessage"));
        // Sixty more ticks give an abandoned care time to complete if it were still running; the
        // unchanged count of 2 and zero dressing seconds show nothing was applied.
        host.tick(60);
        assertEquals(2, p.getInventory().getItem(0).getCount(), "nothing used up");
        assertEquals(0, p.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds);
    }

    @Test
    void nextSupplyStepsThroughTheSuppliesOnlyAndNoneLeavesNoChoice() {
        ServerPlayer p = woundedWithDressings();
        // Slot 3 holds a non-supply that must be skipped; slot 40 is the offhand and holds a
        // supply.
        p.getInventory().setItem(3, new ItemStack(Items.IRON_CHESTPLATE));
        p.getInventory().setItem(40, new ItemStack(BelraVia.PULSE_PROBE.get()));
        // The screen picks up inventory changes on a tick.
        host.tick();
        InjuryScreen screen = (InjuryScreen) host.minecraft.screen;
        assertEquals(0, (int) field(screen, "careSlot"));
        button("Next supply");
        assertEquals(40, (int) field(screen, "careSlot"), "the offhand counts, the chestplate does not");
        button("Next supply");
        // Two presses go 0 to 40 and wrap back to 0, with the chestplate never chosen.
        assertEquals(0, (int) field(screen, "careSlot"));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.getInventory().setItem(40, ItemStack.EMPTY);
        // With both supplies gone the tick leaves careSlot at -1, meaning no supply is chosen.
        host.tick();
        assertEquals(-1, (int) field(screen, "careSlot"), "a used-up supply is dropped");
    }

    @Test
    void inspectKeyIsIgnoredOverAScreenAndAPatientOutOfReachGetsNoCareScreen() {
        // The patient 3.5 blocks away is treated as out of reach; the one at 1.5 is inside it.
        ServerPlayer actor = local(), far = beside(actor, 3.5);
        // Aiming is faked by setting the client's hit result to the far player's client-side
        // entity.
        host.minecraft.hitResult = new EntityHitResult(host.clientLevel.getEntity(far.getId()));
        int toClient = host.sentToClient.size();
        tap(ClientSetup.INSPECT);
        // Out of reach, the server sends no OpenCare and no screen opens.
        assertTrue(sent(host.sentToClient, toClient, InjuryNetwork.OpenCare.class).isEmpty());
        assertNull(host.minecraft.screen);
        ServerPlayer near = beside(actor, 1.5);
        host.minecraft.hitResult = new EntityHitResult(host.clientLevel.getEntity(near.getId()));
        tap(ClientSetup.INSPECT);
        // targetId holds the patient's entity id, matched against the server player's id.
        assertEquals(near.getId(), (int) field(host.minecraft.screen, "targetId"));
        int toServer = host.sentToServer.size();
        tap(ClientSetup.INSPECT);
        // A second press while the care screen is open must not send another InspectTarget.
        assertTrue(sent(host.sentToServer, toServer, InjuryNetwork.InspectTarget.class).isEmpty(), "a second press over the open screen");
        host.leave(near);
        // Removal is noticed on the next rendered frame, which closes the screen.
        host.renderFrame();
        assertNull(host.minecraft.screen, "the care screen closes once the patient is gone");
    }

    @Test
    void firstAidsBodyScreenIsReplacedByTheInspectionWithItsHand() {
        local();
        // Opening First Aid's health screen for the offhand is redirected to an InjuryScreen that
        // keeps the same hand.
        host.minecraft.setScreen(new GuiHealthScreen(InteractionHand.OFF_HAND));
        InjuryScreen screen = assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        assertEquals(InteractionHand.OFF_HAND, field(screen, "hand"));
        // legacy stays false because the host runs with injury-only mode on, the setting
        // FirstAidJobsTest restores after its health-mode tests.
        assertFalse((boolean) field(screen, "legacy"), "injury-only damage keeps the new care flow");
    }

    @Test
    void rangeIgnoresCaptionsAndMissesAndDropsAResultOnceTheWornArmorChanges() {
        ServerPlayer p = local();
        tap(ClientSetup.INSPECT);
        button("Armor");
        ArmorScreen range = (ArmorScreen) host.minecraft.screen;
        // Recomputing the layout from the screen's size gives the same coordinates the screen
        // draws with.
        ArmorRangeLayout l = ArmorRangeLayout.of(range.width, range.height);
        button("Gun:");
        var gun = range.currentWeapon();
        // Menu rows start at mainY + 44 and are 28 pixels tall, so +14 is the middle of the first
        // row, a category caption.
        host.click(l.weaponsX() + 60, l.mainY() + 44 + 14);
        assertEquals(gun, range.currentWeapon(), "a category caption selects nothing");
        assertTrue((boolean) field(range, "weaponMenu"));
        // The same button closes the menu again before the diagram clicks.
        button("Gun:");
        // Two pixels into the diagram's corner lies outside the body, so no shot is recorded.
        host.click(l.diagramX() + 2, l.diagramY() + 2);
        assertNull(field(range, "result"), "beside the body nothing is fired");
        // Diagram points are given in unscaled units and multiplied by scale(); (36, 33) falls on
        // the body.
        host.click(l.diagramX() + 36 * l.scale(), l.diagramY() + 33 * l.scale());
        assertTrue(field(range, "result") != null);
        host.tick();
        assertTrue(field(range, "result") != null, "kept while the armor is the same");
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        // Changing the worn chestplate and ticking clears the stored shot.
        host.tick();
        assertNull(field(range, "result"), "the shot no longer matches what is worn");
    }

    @Test
    void toolsRefuseToCompareWithoutBothSetsAndReportABrokenSave() throws Exception {
        local();
        tap(ClientSetup.INSPECT);
        button("Armor");
        button("Tools");
        RangeToolsScreen tools = (RangeToolsScreen) host.minecraft.screen;
        // Scenario saves are read from this folder under the game directory.
        Path dir = host.minecraft.gameDirectory.toPath().resolve("config/model_injuries/range_scenarios");
        Files.createDirectories(dir);
        // Slot 2's file gets text that cannot load as a scenario.
        Files.writeString(dir.resolve("scenario-2.properties"), "not a scenario");
        // Pressing the button labelled for slot 1 moves the selection on to slot 2, the slot the
        // error message names.
        button("Slot: 1");
        button("Load scenario");
        assertInstanceOf(RangeToolsScreen.class, host.minecraft.screen, "a failed load stays here");
        String status = field(tools, "status");
        assertTrue(status.startsWith("Load failed: Slot 2 file is damaged"), status);
        // the A/B snapshots last until the game closes: as after a restart
        java.lang.reflect.Field a = RangeToolsScreen.class.getDeclaredField("armorA");
        a.setAccessible(true);
        a.set(null, null);
        // With the first set missing, Compare refuses with a status line instead of comparing.
        button("Compare");
        assertEquals("Capture both equipment sets first.", field(tools, "status"));
    }

    @Test
    void hudShowsNoCardsForAnUninjuredBodyAndNothingInCreative() {
        ServerPlayer p = local();
        // Clears every injury so the HUD has no finding to show.
        host.command(p, "injuries clear");
        host.tick();
        // Clearing the target first means any pixel the HUD does not draw reads back as the
        // cleared value.
        host.minecraft.getMainRenderTarget().clear(false);
        host.renderFrame();
        // An uninjured body still gets the panel, just no finding card at (79, 20).
        assertTrue(pixel(8, 12) != 0xFF000000, "the panel");
        assertTrue(pixel(79, 20) != 0xFFE8BA6B, "no finding card");
        host.minecraft.player.setGameMode(GameType.CREATIVE);
        host.minecraft.getMainRenderTarget().clear(false);
        host.renderFrame();
        // In creative mode nothing is drawn, so the panel's pixel keeps the cleared value.
        assertEquals(0xFF000000, pixel(8, 12), "no panel in creative");
    }
}
