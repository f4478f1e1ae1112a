/*
 * Drives whole scenarios with the physics mods loaded: fainted players collapsing into ragdolls,
 * walls, arrows and falls injuring particular regions, care opened by clicking a ragdoll part,
 * dragging an unconscious body, care aboard a moving ship, and a lethal wound turned into a
 * knockout. The static helpers are also used by RagdollRulesTest. They give each player a stone
 * floor at its own spot, resolve the active ragdoll and its limb sub-levels, and build grabbed or
 * cared-for patients. The host is one shared static instance, so tests keep apart by joining new
 * players at new spots rather than by resetting the world.
 */
package dev.belravia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import dev.belravia.BelraVia;
import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.RescueSessions;
import dev.belravia.TestHost;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Host;
import standin.RagdollLimb;
import standin.SableMod;

/**
 * The jobs of the physics mods (Sable, Sable Player Ragdoll, Hardcore Revival, Aero Player Tilt), driven through the
 * host with those mods loaded: ticks, clicks, payloads, commands, hits and falls.
 */
@Tag("ragdoll")
class RagdollJobsTest {
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Counts the calls to player(); each call claims a spot 40 blocks further along x.
     */
    private static final AtomicInteger SPOT = new AtomicInteger();
    static final Host host = TestHost.get();

    /** A fresh player facing +z on a stone floor of its own (its top at y 64), past the spawn protection. */
    static ServerPlayer player() {
        // For example, the first call gives x = 3040 and a floor from x 3032 to 3048. The second
        // gives x = 3080, so the 17-block floors never overlap.
        int x = 3000 + SPOT.incrementAndGet() * 40;
        for (BlockPos floor : BlockPos.betweenClosed(new BlockPos(x - 8, 63, -8), new BlockPos(x + 8, 63, 16)))
            host.level.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = TestHost.join();
        p.teleportTo(x + 0.5, 64, 0.5);
        host.tick(61);
        return p;
    }

    static ServerPlayer beside(ServerPlayer p, double dx, double dz) {
        ServerPlayer other = TestHost.join();
        // The new player keeps p's height and is offset only across the floor.
        other.teleportTo(p.getX() + dx, p.getY(), p.getZ() + dz);
        return other;
    }

    static InjuryState state(ServerPlayer p) {
        return p.getData(InjuryData.STATE);
    }

    static boolean injured(ServerPlayer p, Region... regions) {
        // True if any listed region is injured, so assertFalse over a list checks that none of
        // them is.
        return Arrays.stream(regions).anyMatch(r -> state(p).get(r).injured());
    }

    static ServerSubLevel ragdoll(ServerPlayer p) {
        // The tests treat the result as the player's current ragdoll body: assertNotNull checks
        // for a collapse and assertSame checks that it is the same one.
        return RagdollSessionManager.activeRagdollForPlayer(p.serverLevel(), p.getUUID());
    }

    static ServerSubLevel part(ServerPlayer p, RagdollLimb limb) {
        // The assembly's linked parts are keyed by limb and give the part's sub-level id, which is
        // then resolved in the player's level. This requires an active ragdoll, because ragdoll(p)
        // is dereferenced.
        UUID id = RagdollAssemblyHelper.linkedPartsAsMap(ragdoll(p).getUniqueId()).get(limb);
        return (ServerSubLevel) SubLevelContainer.getContainer(p.level()).getSubLevel(id);
    }

    static Vec3 centre(ServerPlayer p, RagdollLimb limb) {
        // The centre of the part's bounding box, converted to a vanilla box, is where that limb
        // currently lies.
        return part(p, limb).boundingBox().toMojang().getCenter();
    }

    static RagdollPartBlockEntity partBlock(ServerPlayer p, RagdollLimb limb) {
        // A part's block entity sits at the origin of its plot.
        return (RagdollPartBlockEntity) p.level().getBlockEntity(part(p, limb).getPlot().origin());
    }

    /** The actor right-clicks that part of the patient's ragdoll with what it holds. */
    static void click(ServerPlayer actor, ServerPlayer patient, RagdollLimb limb) {
        // Clicking the plot origin's top face counts as clicking that limb.
        host.useItemOn(actor, MAIN, part(patient, limb).getPlot().origin(), Direction.UP);
    }

    /** A fainted (so collapsed) patient beside the actor, whose ragdoll's torso the sneaking actor has clicked with an empty hand. */
    static ServerPlayer grabbed(ServerPlayer actor) {
        ServerPlayer patient = beside(actor, 1.5, 0);
        // 600 faint seconds keep the patient out, and the 5 ticks give the collapse time to happen
        // before the click.
        state(patient).faintSeconds = 600;
        host.tick(5);
        // The click is made while sneaking with whatever the actor holds, which is empty for a
        // fresh player.
        actor.setShiftKeyDown(true);
        click(actor, patient, RagdollLimb.TORSO);
        return patient;
    }

    /** A wounded patient beside the actor, both on a moving ship; the actor has begun to dress the wound. */
    static ServerPlayer caredForAboard(ServerPlayer actor) {
        ServerPlayer patient = beside(actor, 0.6, 0);
        // A full wound on the left forearm gives the dressing something to treat.
        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        actor.setItemInHand(MAIN, new ItemStack(BelraVia.DRESSING.get(), 2));
        // Only the actor is boarded here.
        SableMod.board(actor);
        // The payload names the patient, the region by its ordinal, and 0; the held use that
        // follows begins the dressing.
        host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0));
        host.useItem(actor, MAIN);
        return patient;
    }

    static String lastActionBar(ServerPlayer p) {
        // Returns an empty string when no action bar was sent, so comparisons never fail on an
        // empty list.
        return p.actionBarMessages.isEmpty() ? "" : p.actionBarMessages.getLast();
    }

    @Test
    void aFaintedPlayerCollapsesOnceAndCannotGetUpBeReleasedOrExpireUntilHeWakes() {
        ServerPlayer p = player();
        state(p).faintSeconds = 600;
        // One tick with the faint set is enough for the collapse.
        host.tick();
        ServerSubLevel body = ragdoll(p);
        assertNotNull(body, "the fainted player collapsed into a ragdoll");
        // Sneaking asks to get up, and together with the API release and 260 ticks of possible
        // expiry it tests all three exits while fainted.
        p.setShiftKeyDown(true);
        RagdollAPI.activeSession(p).release();
        host.tick(260);
        // assertSame proves that no second ragdoll replaced the first.
        assertSame(body, ragdoll(p), "getting up, the API release and expiry are all refused, and no second ragdoll is launched");
        state(p).faintSeconds = 0;
        // The player is still sneaking, so waking lets them get up in one tick.
        host.tick();
        assertFalse(RagdollAPI.isRagdolled(p), "awake, the sneaking player gets up");
        assertTrue(body.isRemoved());
    }

    @Test
    void aRagdollThrownIntoAWallInjuresThePartThatStruck() {
        ServerPlayer p = player();
        // Builds a three-block stone wall, from y 64 to 66, three blocks ahead in +z.
        for (int y = 64; y < 67; y++) host.level.setBlock(BlockPos.containing(p.getX(), y, p.getZ() + 3), Blocks.STONE.defaultBlockState(), 3);
        // Launches the player 4 up and 10 toward the wall.
        RagdollAPI.launch(p, new Vec3(0, 4, 10));
        host.tick(20);
        assertTrue(injured(p, Region.HEAD), "the head, which leads the body, struck the wall");
        assertFalse(injured(p, Region.LEFT_FOOT, Region.RIGHT_FOOT, Region.LEFT_SHIN, Region.RIGHT_SHIN, Region.PELVIS));
    }

    @Test
    void aRagdolledPlayerStaysPickableAndAnArrowLandsOnThePartWhereItLies() {
        ServerPlayer p = player();
        // A launch with zero velocity collapses the player where they stand.
        RagdollAPI.launch(p, Vec3.ZERO);
        host.tick(5);
        assertTrue(p.isPickable());
        Vec3 head = centre(p, RagdollLimb.HEAD);
        // The head must lie more than 0.5 from the player's position, so a hit there tests the
        // ragdoll's geometry and not the upright player box.
        assertTrue(head.distanceTo(p.position()) > 0.5, "the head lies away from where the player is");
        Arrow arrow = new Arrow(EntityType.ARROW, host.level);
        arrow.setOwner(TestHost.join());
        // The arrow starts 2 above the head, falls 1.5 per tick, and has another joined player as
        // its owner.
        arrow.teleportTo(head.x, head.y + 2, head.z);
        arrow.setDeltaMovement(0, -1.5, 0);
        host.level.addFreshEntity(arrow);
        host.tick(3);
        assertTrue(arrow.isRemoved(), "the arrow struck");
        assertTrue(injured(p, Region.HEAD));
        assertFalse(injured(p, Region.CHEST, Region.ABDOMEN, Region.LEFT_THIGH, Region.RIGHT_THIGH));
    }

    @Test
    void clickingARagdollPartOpensCareOfItsPlayerWhichTheHeldSupplyThenGives() {
        ServerPlayer actor = player(), patient = beside(actor, 1.5, 0);
        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        RagdollAPI.launch(patient, Vec3.ZERO);
        host.tick(5);
        actor.setItemInHand(MAIN, new ItemStack(BelraVia.DRESSING.get(), 2));
        host.playAs(actor);
        // Clearing first leaves only what the click sends.
        host.sentToClient.clear();
        click(actor, patient, RagdollLimb.LEFT_ARM);
        // The click on the arm opens care of the patient.
        assertTrue(host.sentToClient.contains(new InjuryNetwork.OpenCare(patient.getId(), 0)));
        host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0));
        host.useItem(actor, MAIN);
        host.tick(60);
        assertTrue(state(patient).get(Region.LEFT_FOREARM).dressingSeconds > 0);
        // The dressing stack went from 2 to 1, so one supply was used.
        assertEquals(1, actor.getMainHandItem().getCount());
    }

    @Test
    void sneakClickingAnUnconsciousRagdollWithAnEmptyHandDragsItUntilReleased() {
        ServerPlayer actor = player(), patient = grabbed(actor);
        assertTrue(RescueSessions.active(actor));
        assertEquals("Dragging physical ragdoll. Press G to release.", lastActionBar(actor));
        RagdollPartBlockEntity held = partBlock(patient, RagdollLimb.TORSO);
        assertTrue(held.grabbers().contains(actor.getUUID()));
        Vec3 before = centre(patient, RagdollLimb.TORSO);
        // Twenty ticks of 0.2 per tick move the actor 4 blocks in +z; the body must follow more
        // than 1 block and stay within 2 of the actor.
        for (int i = 0; i < 20; i++) {
            actor.move(MoverType.SELF, new Vec3(0, 0, 0.2));
            host.tick();
        }
        assertTrue(centre(patient, RagdollLimb.TORSO).z > before.z + 1, "the body is dragged along");
        assertTrue(centre(patient, RagdollLimb.TORSO).distanceTo(actor.position()) < 2);
        assertTrue(RescueSessions.active(actor));
        host.command(actor, "/rescue release");
        // The release command removes the actor from the grabbed part's grabbers.
        assertFalse(held.grabbers().contains(actor.getUUID()));
    }

    @Test
    void careOnAMovingShipKeepsGoingWhileBothRideIt() {
        ServerPlayer actor = player();
        Vec3 start = actor.position();
        ServerPlayer patient = caredForAboard(actor);
        host.tick(60);
        // After 60 ticks both have moved more than 2 blocks from the start.
        assertTrue(actor.position().distanceTo(start) > 2, "the ship carried them");
        // The 0.6 gap that beside gave them is unchanged, so they moved together.
        assertEquals(0.6, actor.distanceTo(patient), 1e-6);
        assertTrue(state(patient).get(Region.LEFT_FOREARM).dressingSeconds > 0);
    }

    @Test
    void aPlayerWhoWouldDieIsKnockedOutAndCountsAsDowned() {
        ServerPlayer p = player(), rescuer = beside(p, 1, 0);
        // Operator rights are needed for the destroy command.
        host.server.getPlayerList().ops.add(p.getUUID());
        host.command(p, "/injuries destroy organ heart");
        host.tick(40);
        // The lethal heart wound leaves the player alive but knocked out.
        assertTrue(p.isAlive() && HardcoreRevivalAPI.isKnockedOut(p));
        assertTrue(PlayerCompatibility.downed(p));
        assertFalse(PlayerCompatibility.canProvideCare(p), "no care given");
        p.setItemInHand(MAIN, new ItemStack(BelraVia.MEDICINES.get(Medicine.ANTIBIOTIC).get()));
        host.useItem(p, MAIN);
        assertFalse(p.isUsingItem(), "no medicine taken");
        // runtimeSeconds does not change over the next 40 ticks while knocked out.
        int seconds = state(p).runtimeSeconds;
        host.tick(40);
        assertEquals(seconds, state(p).runtimeSeconds, "recovery pauses");
        // The rescuer is not an operator and names the patient to drag.
        host.command(rescuer, "/rescue drag " + p.getGameProfile().getName());
        assertTrue(RescueSessions.active(rescuer));
    }

    @Test
    void aBodyFlungFlatLandsOnItsFrontNotItsFeet() {
        ServerPlayer p = player();
        // Starts 6 blocks above the floor top at y 64.
        p.teleportTo(p.getX(), 70, p.getZ());
        for (int i = 0; i < 7; i++) {
            // Each step moves 1 down and 1 forward, so the body lands while moving forward; the
            // floor stops it at y 64 before the seventh step.
            p.setDeltaMovement(0, -1, 1);
            p.move(MoverType.SELF, p.getDeltaMovement());
        }
        assertEquals(64, p.getY());
        assertTrue(injured(p, Region.CHEST, Region.ABDOMEN, Region.PELVIS), "the front struck the ground");
        assertFalse(injured(p, Region.LEFT_FOOT, Region.RIGHT_FOOT, Region.LEFT_SHIN, Region.RIGHT_SHIN));
    }
}
