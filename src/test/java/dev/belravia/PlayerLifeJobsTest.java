/*
 * Drives the player-life features end to end through the shared Host. Each test joins fresh
 * players through TestHost, writes InjuryState fields directly through the InjuryData.STATE
 * attachment, and advances the server with host.tick. It then checks the game-side outcome: the
 * night skipped, the main arm switched, actions refused, sprinting stopped, air lost, and state
 * saved and synced. The helpers read that state, filter the Sync payloads sent to clients after a
 * recorded index, and post a right-click event to see whether a listener cancels it. The tests
 * that change the night or the weather first move their player into a fresh ServerLevel, so the
 * main level stays as it was.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.belravia.core.Injury;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import standin.Host;

/** The player-life jobs end to end through the stand-in host: sleep, injured limbs, giving up, hunger, keeping injuries. */
class PlayerLifeJobsTest {
    /**
     * The tests change this object's fields directly, and the next host tick acts on them.
     */
    private static InjuryState state(ServerPlayer player) {
        return player.getData(InjuryData.STATE);
    }

    /** Sync payloads about that player sent to a client since the given count of sent payloads. */
    private static List<InjuryNetwork.Sync> syncs(Host host, int since, ServerPlayer about) {
        // Takes sentToClient from index since to its end, so only payloads sent after the caller
        // noted the size are counted. For example, with 10 sent before and 3 after, only those 3
        // are checked, and of them only the Sync payloads whose entityId is the given player's.
        return host.sentToClient.subList(since, host.sentToClient.size()).stream()
                .filter(p -> p instanceof InjuryNetwork.Sync s && s.entityId() == about.getId())
                .map(p -> (InjuryNetwork.Sync) p).toList();
    }

    /** Whether NeoForge's right-click-with-item event, as the host posts it, is refused. */
    private static boolean rightClick(Host host, ServerPlayer player) {
        // True means a listener canceled the right-click. The item itself is not used by this
        // call.
        return host.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled();
    }

    @Test
    void aNightsSleepGivesTheWellRestedBonus() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        // a dimension of its own, so the night is skipped once this player alone has slept
        host.changeDimension(player, new ServerLevel(host.server, host.registryAccess));
        player.startSleeping(new BlockPos(0, 64, 0));
        // One tick past 100, so the night skip and the wake-up have both run before the asserts.
        host.tick(101);
        assertFalse(player.isSleeping());
        // The skipped night moves the fresh level's time to 24000, and the test expects one
        // further tick on top of it.
        assertEquals(24001, player.level().getDayTime());
        // The bound sits below the 300 seconds the message names, so the check still holds after
        // the bonus has counted down for a few seconds.
        assertTrue(state(player).wellRestedSeconds > 290);
        assertTrue(player.received.contains("Well rested: recovery boost for 5 minutes."));
    }

    @Test
    void injuredArmsMoveTheMainHandAndRefuseWhatTheyCannotDo() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        Pig pig = new Pig(EntityType.PIG, host.level);
        host.level.addFreshEntity(pig);
        BlockPos stone = new BlockPos(3, 64, 3);
        host.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);

        // Only the left arm is usable now. After one tick the main arm has moved to LEFT and the
        // player has been told the reason.
        state(player).get(Region.RIGHT_ELBOW).dislocated = true;
        host.tick();
        assertEquals(HumanoidArm.LEFT, player.getMainArm());
        assertTrue(player.received.contains("Using the left arm: Right elbow: dislocated joint"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
        // The bow is refused, yet the injector below is used, so what is refused depends on the
        // item and not only on being one-armed.
        assertTrue(rightClick(host, player), "a bow needs both arms");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.MEDICINES.get(Medicine.STIMULANT).get()));
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(player.isUsingItem(), "one arm is enough for an injector");
        player.stopUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 2));
        // Placing on the UP face puts stone into stone.above(), the empty space, and the next line
        // mines that placed block.
        assertTrue(host.useItemOn(player, InteractionHand.MAIN_HAND, stone, Direction.UP).consumesAction(), "the left arm still places");
        assertTrue(host.breakBlock(player, stone.above()), "and mines");
        player.attack(pig);
        assertTrue(pig.getHealth() < pig.getMaxHealth(), "and hits");

        // With both elbows out no arm is usable. The 20 ticks let the change take effect before
        // the refusals are checked.
        state(player).get(Region.LEFT_ELBOW).dislocated = true;
        float health = pig.getHealth();
        host.tick(20);
        player.attack(pig);
        // The pig's health must equal the value read before this second attack.
        assertEquals(health, pig.getHealth());
        assertTrue(host.post(new AttackEntityEvent(player, pig)).isCanceled());
        // Every way of breaking is checked: the host's break, gameMode.destroyBlock called
        // directly, the block still being stone, and a destroy speed of zero.
        assertFalse(host.breakBlock(player, stone));
        assertFalse(player.gameMode.destroyBlock(stone));
        assertTrue(host.level.getBlockState(stone).is(Blocks.STONE));
        assertEquals(0, player.getDestroySpeed(Blocks.STONE.defaultBlockState(), stone));
        // Placing is refused too, so the space above stays air.
        assertFalse(host.useItemOn(player, InteractionHand.MAIN_HAND, stone, Direction.UP).consumesAction());
        assertTrue(host.level.getBlockState(stone.above()).is(Blocks.AIR));
        // The injector, allowed with one arm, is refused with none: the right-click event is
        // canceled and no use starts.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.MEDICINES.get(Medicine.STIMULANT).get()));
        assertTrue(rightClick(host, player));
        host.useItem(player, InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem());
    }

    @Test
    void hungerLimitsSprintingAndLongStarvationStrainsTheHeart() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        // An empty bar must stop sprinting within one second of ticks and start the starvation
        // counter.
        player.getFoodData().setFoodLevel(0);
        player.setSprinting(true);
        host.tick(20);
        assertFalse(player.isSprinting());
        assertEquals(0, state(player).needs.food);
        assertTrue(state(player).needs.starvingSeconds >= 1);
        // after five minutes of starvation an injured heart worsens instead of healing
        state(player).organ(Organ.HEART).damage(Organ.HEART, 0.3F, false);
        // Jumps the counter straight to the five-minute mark instead of ticking through it.
        state(player).needs.starvingSeconds = 300;
        host.tick(40);
        // Severity was set to 0.3 just above, so any rise within 40 ticks shows the heart worsened
        // rather than healed.
        assertTrue(state(player).organ(Organ.HEART).severity > 0.3F);
        // A full bar must reset the starvation counter to zero within one second of ticks.
        player.getFoodData().setFoodLevel(20);
        host.tick(20);
        assertEquals(0, state(player).needs.starvingSeconds);
    }

    @Test
    void rainAndWaterWetADressingAndWaterTakesAnInjuredLungsAir() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        // the owner of a world with cheats on, in a dimension of its own, so that its weather and water reach no other test
        host.server.getPlayerList().ops.add(player.getUUID());
        host.changeDimension(player, new ServerLevel(host.server, host.registryAccess));
        Injury forearm = state(player).get(Region.LEFT_FOREARM);
        forearm.wound = 0.3F;
        forearm.dressingSeconds = 600;
        // These commands run as an operator because of the ops entry added above.
        host.command(player, "/weather rain");
        host.tick(40);
        // The wetness from rain alone is kept as the baseline for the immersion check.
        float rained = forearm.dressingWetness;
        assertTrue(rained > 0);
        host.command(player, "/weather clear");
        BlockPos feet = player.blockPosition();
        // Water at both the feet and the head block, so the player is fully under water.
        host.command(player, "/setblock " + feet.getX() + " " + feet.getY() + " " + feet.getZ() + " minecraft:water");
        host.command(player, "/setblock " + feet.getX() + " " + (feet.getY() + 1) + " " + feet.getZ() + " minecraft:water");
        host.tick(40);
        assertTrue(forearm.dressingWetness > rained + 0.05F, "immersion soaks it faster than rain");
        // With healthy lungs the air is still full after the 40 ticks under water. The lung damage
        // below is what makes it drop.
        assertEquals(300, player.getAirSupply());
        state(player).organ(Organ.LEFT_LUNG).damage(Organ.LEFT_LUNG, 0.5F, false);
        host.tick(20);
        assertTrue(player.getAirSupply() < 300);
    }

    @Test
    void injuriesAreSavedKeptThroughTheEndResetByDeathAndSynced() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        String name = player.getGameProfile().getName();
        state(player).get(Region.LEFT_SHIN).fracture = 1.5F;
        // Two journal entries are added. After death they are expected back in the opposite order
        // to the one they were added in.
        state(player).journal.add(new InjuryJournal.Entry("fall", "Left shin fracture", 1, 0));
        state(player).journal.add(new InjuryJournal.Entry("arrow", "Chest puncture", 2, 0));

        // Leaving and rejoining under the same name gives a new ServerPlayer, so the fracture read
        // back must come from saved data.
        host.leave(player);
        int sent = host.sentToClient.size();
        ServerPlayer back = host.join(name);
        assertNotSame(player, back);
        assertEquals(1.5F, state(back).get(Region.LEFT_SHIN).fracture);
        // The Sync tag holds a compound per region, keyed by the region's lower-case name, with a
        // Fracture float.
        assertTrue(syncs(host, sent, back).stream()
                .anyMatch(s -> s.tag().getCompound("left_shin").getFloat("Fracture") == 1.5F));

        ServerLevel end = new ServerLevel(host.server, host.registryAccess);
        sent = host.sentToClient.size();
        // Changing into this fresh level must send the player's state again.
        host.changeDimension(back, end);
        assertFalse(syncs(host, sent, back).isEmpty());
        sent = host.sentToClient.size();
        // With the true flag the respawn keeps the injuries: the state object is new but holds the
        // same fracture, and a fresh sync is sent.
        ServerPlayer returned = host.respawn(back, true);
        assertNotSame(state(back), state(returned));
        assertEquals(1.5F, state(returned).get(Region.LEFT_SHIN).fracture);
        assertFalse(syncs(host, sent, returned).isEmpty());

        sent = host.sentToClient.size();
        // Noting the count first means only syncs caused by the newcomer's arrival are counted.
        ServerPlayer watcher = TestHost.join();
        assertFalse(syncs(host, sent, returned).isEmpty(), "the newcomer starts tracking and is sent the state");

        host.tick(61);
        // Float.MAX_VALUE makes the generic kill lethal whatever the player's health.
        returned.hurt(returned.damageSources().genericKill(), Float.MAX_VALUE);
        assertFalse(returned.isAlive());
        // Respawning after death, with the false flag, clears the fracture but keeps the journal
        // entries.
        ServerPlayer respawned = host.respawn(returned, false);
        assertEquals(0, state(respawned).get(Region.LEFT_SHIN).fracture);
        assertEquals(List.of("Chest puncture", "Left shin fracture"), state(respawned).journal.entries().stream().map(InjuryJournal.Entry::summary).toList());
        // Only the killed player was affected; the watcher who joined earlier is still alive.
        assertTrue(watcher.isAlive());
    }
}
