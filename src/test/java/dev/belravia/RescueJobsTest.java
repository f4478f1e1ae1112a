/*
 * Drives rescue and the mobility equipment the way a player would: the rescue key pressed on a
 * client view, the /rescue command, item use on blocks, entity interaction and attacks, and
 * movement ticked through the shared Host. rescuer() gives each test its own stone floor, spaced
 * along x by a static counter, so the entities and blocks of different tests never meet. beside()
 * adds a second player, marked as knocked out through faintSeconds when asked. Outcomes are read
 * from RescueSessions, vehicles, movement speed, rescueLoad, entity positions, and the last
 * action-bar message each player received.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import dev.belravia.client.ClientSetup;
import dev.belravia.next.MobilityEquipment;
import dev.belravia.next.MobilityFeatures;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** Rescue (drag, carry) and the wheelchair and stretcher, driven as players do them: the rescue key, commands, clicks, ticks. */
class RescueJobsTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Shared across tests so that each rescuer() call gets a floor 40 blocks further along -x.
     */
    private static final AtomicInteger SPOT = new AtomicInteger();
    private final Host host = TestHost.get();

    /** A fresh player on a stone floor of its own, far from everyone else's, facing +x. */
    private ServerPlayer rescuer() {
        // For example, the first call gives x = -2040 and the second -2080. Each floor covers x-6
        // to x+12 and z 494 to 506 at y 63, so the 40-block spacing keeps neighbouring floors
        // apart.
        int x = -2000 - SPOT.incrementAndGet() * 40;
        for (int dx = -6; dx <= 12; dx++)
            for (int dz = -6; dz <= 6; dz++) host.level.setBlock(new BlockPos(x + dx, 63, 500 + dz), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer p = TestHost.join();
        // The player stands on the centre of its floor block. A yaw of -90 faces +x, which place()
        // relies on.
        p.setPos(x + 0.5, 64, 500.5);
        p.setYRot(-90);
        return p;
    }

    /** A second player, dx blocks along +x from the first, knocked out if asked. */
    private static ServerPlayer beside(ServerPlayer a, double dx, boolean knockedOut) {
        ServerPlayer p = TestHost.join();
        p.setPos(a.getX() + dx, a.getY(), a.getZ());
        // A faintSeconds of 600 marks the player as knocked out; the tests set it to 0 to wake
        // them.
        if (knockedOut) p.getData(InjuryData.STATE).faintSeconds = 600;
        return p;
    }

    /** The rescuer's client presses the rescue key (sneaking for carry) with the crosshair on target, or on nothing. */
    private void pressRescue(ServerPlayer actor, Entity target, boolean sneak) {
        // The current client player is kept so it can be put back once the press is done.
        LocalPlayer before = host.minecraft.player;
        LocalPlayer local = host.playAs(actor);
        local.setShiftKeyDown(sneak);
        host.minecraft.screen = null;
        host.minecraft.hitResult = target == null ? null : new EntityHitResult(target);
        // The key goes down and up again before the tick, and the tick still sees this as one
        // press, so exactly one request is made.
        ClientSetup.RESCUE.setDown(true);
        ClientSetup.RESCUE.setDown(false);
        host.tick();
        // Cleared so that later ticks do not see a stale target.
        host.minecraft.hitResult = null;
        host.minecraft.player = before;
        local.discard();
    }

    /** The player walks along x a step each tick. */
    private void walk(ServerPlayer p, double step, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // MoverType.SELF moves the player with collision, as its own walking would.
            p.move(MoverType.SELF, new Vec3(step, 0, 0));
            host.tick();
        }
    }

    private static double speed(ServerPlayer p) {
        return p.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    private static String lastActionBar(ServerPlayer p) {
        // Returns an empty string when no message has arrived, so equality and startsWith checks
        // fail cleanly instead of throwing.
        return p.actionBarMessages.isEmpty() ? "" : p.actionBarMessages.getLast();
    }

    private static String name(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    // --- rescue ---

    @Test
    void rescueKeyDragsAKnockedOutPlayerAlongSlowsTheRescuerAndTheSameKeyReleases() {
        ServerPlayer a = rescuer(), p = beside(a, 1, true);
        // The unencumbered speed, which must return exactly after the release.
        double free = speed(a);
        pressRescue(a, p, false);
        assertTrue(RescueSessions.active(a));
        assertEquals("Dragging " + name(p) + ". Press G to release.", lastActionBar(a));
        assertEquals("Rescue in progress. Press G or use /rescue release to stop.", lastActionBar(p));
        assertTrue(speed(a) < free, "dragging slows the rescuer");
        // The patient starts 1 block toward +x. Ten steps of 0.2 toward -x and then 30 idle ticks
        // let the drag settle the patient about 1.5 blocks away.
        walk(a, -0.2, 10);
        host.tick(30);
        assertEquals(1.5, p.distanceTo(a), 0.1, "the patient was pulled up to 1.5 blocks behind");
        // Dragging does not mount the patient, unlike carrying.
        assertFalse(p.isPassenger());
        // Pressing the key with nothing aimed releases the current session.
        pressRescue(a, null, false);
        assertFalse(RescueSessions.active(a));
        assertEquals(free, speed(a), 1e-9);
    }

    @Test
    void carryCommandMountsThePatientWhoMovesWithTheRescuerUntilHeLogsOut() {
        ServerPlayer a = rescuer(), p = beside(a, 1, true);
        // The command starts a carry without the key, and the patient rides the rescuer.
        host.command(a, "/rescue carry " + name(p));
        assertSame(a, p.getVehicle());
        assertEquals("Carrying " + name(p) + ". Press G to release.", lastActionBar(a));
        assertEquals(1F, a.getData(InjuryData.STATE).rescueLoad);
        walk(a, 0.2, 10);
        // After ten steps the carried patient's x matches the rescuer's to within 1e-9.
        assertEquals(a.getX(), p.getX(), 1e-9, "the carried patient moves with the rescuer");
        // The rescuer logging out ends the session and dismounts the patient.
        host.leave(a);
        assertFalse(RescueSessions.active(a));
        assertNull(p.getVehicle());
    }

    @Test
    void aSessionEndsWhenTheRescuerTakesAnItemThePatientWakesUpOrChangesDimension() {
        ServerPlayer a = rescuer(), p = beside(a, 1, true);
        // Sneaking turns the key press into a carry, not a drag.
        pressRescue(a, p, true);
        assertSame(a, p.getVehicle());
        // Holding an item ends the carry on the next tick and sets the patient down.
        a.setItemInHand(MAIN, new ItemStack(Items.PAPER));
        host.tick();
        assertFalse(RescueSessions.active(a));
        assertNull(p.getVehicle(), "the carried patient is set down");

        a.setItemInHand(MAIN, ItemStack.EMPTY);
        pressRescue(a, p, false);
        assertTrue(RescueSessions.active(a));
        // A faintSeconds of 0 wakes the patient, and the next tick ends the drag.
        p.getData(InjuryData.STATE).faintSeconds = 0;
        host.tick();
        assertFalse(RescueSessions.active(a), "a patient who came to is let go");

        p.getData(InjuryData.STATE).faintSeconds = 600;
        pressRescue(a, p, false);
        assertTrue(RescueSessions.active(a));
        // The patient changing dimension ends the session at once, with no tick, and clears the
        // rescuer's rescueLoad.
        host.changeDimension(p, new ServerLevel(host.server, host.registryAccess));
        assertFalse(RescueSessions.active(a));
        assertEquals(0F, a.getData(InjuryData.STATE).rescueLoad);
    }

    @Test
    void rescueIsRefusedForAConsciousPatientAndCarryNeedsBothHandsFree() {
        ServerPlayer a = rescuer(), p = beside(a, 1, false);
        // A conscious target is refused with an explanation on the rescuer's action bar.
        pressRescue(a, p, false);
        assertFalse(RescueSessions.active(a));
        assertTrue(lastActionBar(a).startsWith("Cannot rescue: patient must be incapacitated"));

        p.getData(InjuryData.STATE).faintSeconds = 600;
        // An item in the off hand blocks carrying but not dragging.
        a.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.PAPER));
        pressRescue(a, p, true);
        assertFalse(RescueSessions.active(a), "carry needs the off hand free");
        pressRescue(a, p, false);
        assertTrue(RescueSessions.active(a), "drag needs only the main hand");
    }

    // --- wheelchair and stretcher ---

    /** The player places the equipment item on the floor one block ahead (+x), returning what was placed. */
    private MobilityEquipment place(ServerPlayer p, Item item) {
        // Uses the item on the top face of the floor block one step ahead: from x+0.5, adding 1
        // lands in the next block along +x.
        p.setItemInHand(MAIN, new ItemStack(item));
        BlockPos floor = BlockPos.containing(p.getX() + 1, 63, p.getZ());
        // Placement must return CONSUME and empty the hand. getFirst below fails the test if no
        // equipment stands in the block above the floor.
        assertEquals(InteractionResult.CONSUME, host.useItemOn(p, MAIN, floor, Direction.UP));
        assertTrue(p.getMainHandItem().isEmpty(), "the item was used up");
        return host.level.getEntitiesOfClass(MobilityEquipment.class, new AABB(floor.getX(), 64, floor.getZ(), floor.getX() + 1, 65, floor.getZ() + 1), e -> true).getFirst();
    }

    private ItemEntity droppedNear(Entity e) {
        // Looks within one block of e's box; getFirst fails the test if nothing was dropped.
        return host.level.getEntitiesOfClass(ItemEntity.class, e.getBoundingBox().inflate(1), i -> true).getFirst();
    }

    @Test
    void wheelchairIsPlacedRiddenDrivenFromTheClientAndBrokenBackIntoItsItem() {
        ServerPlayer p = rescuer();
        LocalPlayer local = host.playAs(p);
        MobilityEquipment chair = place(p, MobilityFeatures.WHEELCHAIR_ITEM.get());
        assertTrue(chair.chair());
        // Interacting with the chair seats the player who placed it.
        host.interact(p, chair, MAIN);
        assertSame(chair, p.getVehicle());
        double start = chair.getX();
        // the client sees its player in the chair and sends the held forward key on every fifth tick
        host.minecraft.options.keyUp.setDown(true);
        // The key stays down for 10 ticks, so the client sends forward input twice before it is
        // let go.
        host.tick(10);
        host.minecraft.options.keyUp.setDown(false);
        Entity seen = assertInstanceOf(MobilityEquipment.class, local.getVehicle());
        assertEquals(chair.getId(), seen.getId());
        // Five more ticks: the chair is expected to have travelled about 1.0 in all, with a
        // tolerance of 0.15, and then to stay put for the five ticks after that.
        host.tick(5);
        assertEquals(start + 1.0, chair.getX(), 0.15, "0.1 blocks a tick from the first input until the key is let go");
        assertEquals(chair.getX(), p.getX(), 1e-9, "the rider moves with the chair");
        double stopped = chair.getX();
        host.tick(5);
        assertEquals(stopped, chair.getX(), "without new input the chair stops");

        // Once dismounted, a sneaking attack breaks the chair back into its item rather than
        // hurting it.
        p.stopRiding();
        p.setShiftKeyDown(true);
        p.attack(chair);
        assertTrue(chair.isRemoved());
        assertSame(MobilityFeatures.WHEELCHAIR_ITEM.get(), droppedNear(chair).getItem().getItem());
        // One tick carries the removal to the client, whose vehicle link and entity must both be
        // gone.
        host.tick();
        assertNull(local.getVehicle());
        assertTrue(seen.isRemoved(), "gone from the client too");
    }

    @Test
    void stretcherLoadsTheNearestKnockedOutPlayerIsPushedUnloadedAndPickedUp() {
        // The patient lies 2 blocks ahead, and the stretcher is placed 1 block ahead, between the
        // two players.
        ServerPlayer a = rescuer(), p = beside(a, 2, true);
        MobilityEquipment stretcher = place(a, MobilityFeatures.STRETCHER_ITEM.get());
        // Interacting with the stretcher loads the nearest knocked-out player onto it, not the one
        // who interacts.
        host.interact(a, stretcher, MAIN);
        assertSame(stretcher, p.getVehicle());
        assertEquals("Patient loaded. Sneak-right-click to release the stretcher.", lastActionBar(a));
        double start = stretcher.getX();
        // 25 steps of 0.08 move the rescuer 2 blocks, and the loaded stretcher must end up more
        // than 1.5 blocks past where it started.
        walk(a, 0.08, 25);
        assertTrue(stretcher.getX() > start + 1.5, "the stretcher is pushed ahead of the rescuer");
        assertEquals(stretcher.getX(), p.getX(), 1e-9);

        // The first sneaking attack only unloads the patient. The second, with the stretcher
        // empty, breaks it into its item.
        a.setShiftKeyDown(true);
        a.attack(stretcher);
        assertNull(p.getVehicle());
        assertEquals("Patient unloaded. Existing injury and ragdoll rules resume.", lastActionBar(a));
        a.attack(stretcher);
        assertTrue(stretcher.isRemoved());
        assertSame(MobilityFeatures.STRETCHER_ITEM.get(), droppedNear(stretcher).getItem().getItem());
    }

    @Test
    void onlyOnePusherAtATimeWithFreeHandsAndSneakClickReleases() {
        // b stands half a block from a and is awake, so b takes part only as a second would-be
        // pusher.
        ServerPlayer a = rescuer(), b = beside(a, 0.5, false);
        MobilityEquipment chair = place(a, MobilityFeatures.WHEELCHAIR_ITEM.get());
        a.setShiftKeyDown(true);
        b.setShiftKeyDown(true);
        // b holds paper and is refused with the hands message.
        b.setItemInHand(MAIN, new ItemStack(Items.PAPER));
        host.interact(b, chair, MAIN);
        assertEquals("Free both hands, stand nearby and keep both arms usable to push.", lastActionBar(b));
        // a has both hands empty and becomes the pusher.
        host.interact(a, chair, MAIN);
        assertEquals("Pushing wheelchair. Sneak-right-click to release.", lastActionBar(a));
        // The messages are cleared so that the next assert reads a fresh refusal, given now
        // because a already pushes, not because b's hands are full.
        b.setItemInHand(MAIN, ItemStack.EMPTY);
        b.actionBarMessages.clear();
        host.interact(b, chair, MAIN);
        assertEquals("Free both hands, stand nearby and keep both arms usable to push.", lastActionBar(b), "no taking over");
        // b's attack leaves the chair in place because b is not the pusher.
        b.attack(chair);
        assertFalse(chair.isRemoved(), "only the pusher may pick it up");
        // Sneaking, a interacts again, and this releases the chair.
        host.interact(a, chair, MAIN);
        assertEquals("Released rescue equipment.", lastActionBar(a));
    }

    @Test
    void placementNeedsRoomAndAStretcherNeedsAKnockedOutPlayerNearby() {
        ServerPlayer a = rescuer();
        BlockPos floor = BlockPos.containing(a.getX() + 1, 63, a.getZ());
        // A stone block in the space above the floor leaves no room, so placement fails and the
        // item stays in the hand.
        host.level.setBlock(floor.above(), Blocks.STONE.defaultBlockState(), 3);
        a.setItemInHand(MAIN, new ItemStack(MobilityFeatures.STRETCHER_ITEM.get()));
        assertEquals(InteractionResult.FAIL, host.useItemOn(a, MAIN, floor, Direction.UP));
        assertEquals(1, a.getMainHandItem().getCount(), "the item is kept");
        host.level.setBlock(floor.above(), Blocks.AIR.defaultBlockState(), 3);

        MobilityEquipment stretcher = place(a, MobilityFeatures.STRETCHER_ITEM.get());
        // Only an awake player is near, so interacting loads no one and explains why.
        ServerPlayer awake = beside(a, 2, false);
        host.interact(a, stretcher, MAIN);
        assertNull(awake.getVehicle());
        assertTrue(lastActionBar(a).startsWith("Place near an incapacitated ordinary player."));
    }
}
