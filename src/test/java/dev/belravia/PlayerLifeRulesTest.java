/*
 * Checks the rules the player-life features rest on by setting InjuryState fields or player
 * conditions directly and reading the result. The rules covered are who earns the well-rested
 * bonus, how residual weakness and fractures cut mining and jumping, which arm is the main one,
 * when a held give-up counts, and what low food does. pulses mimics a client holding the give-up
 * key by sending held GiveUpPulse payloads 5 ticks apart.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.belravia.core.BlackoutStatus;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** The rules the player-life jobs rest on: who sleeps well, how much an injured limb keeps, when giving up counts, what hunger does. */
class PlayerLifeRulesTest {
    private static InjuryState state(ServerPlayer player) {
        return player.getData(InjuryData.STATE);
    }

    /**
     * Sends count held pulses with 5 ticks after each, so 14 pulses span 70 ticks and 8 span 40.
     */
    private static void pulses(Host host, ServerPlayer player, int count) {
        for (int i = 0; i < count; i++) {
            host.toServerAs(player, new InjuryNetwork.GiveUpPulse(true));
            host.tick(5);
        }
    }

    @Test
    void faintedOrCreativeSleepersGetNoWellRestedNight() {
        Host host = TestHost.get();
        // Both sleepers share one fresh level, so the night can be skipped there without touching
        // the main level.
        ServerLevel room = new ServerLevel(host.server, host.registryAccess);
        ServerPlayer fainted = TestHost.join();
        ServerPlayer creative = TestHost.join();
        creative.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        for (ServerPlayer player : new ServerPlayer[] {fainted, creative}) {
            host.changeDimension(player, room);
            player.startSleeping(new BlockPos(0, 64, 0));
        }
        // The blackout starts after both are in bed. The night still passes, but neither the
        // fainted nor the creative sleeper earns the bonus.
        state(fainted).startBlackout(BlackoutStatus.Cause.HEAD_IMPACT, 20);
        host.tick(101);
        assertTrue(room.getDayTime() > 24000, "the night was skipped");
        assertEquals(0, state(fainted).wellRestedSeconds);
        assertEquals(0, state(creative).wellRestedSeconds);
        assertFalse(fainted.received.stream().anyMatch(m -> m.startsWith("Well rested")));
    }

    @Test
    void partlyInjuredLimbsSlowMiningAndJumpsAndBrokenLegsStopJumps() {
        ServerPlayer player = TestHost.join();
        BlockPos pos = new BlockPos(0, 64, 0);
        // Bare-handed stone gives a speed of 1, as the creative check at the end shows, so 0.25
        // weakness on the right forearm must leave a speed strictly between 0 and 1.
        state(player).get(Region.RIGHT_FOREARM).residualWeakness = 0.25F;
        float speed = player.getDestroySpeed(Blocks.STONE.defaultBlockState(), pos);
        assertTrue(speed > 0 && speed < 1, "slower mining: " + speed);

        state(player).get(Region.LEFT_THIGH).residualWeakness = 0.25F;
        player.jumpFromGround();
        double lift = player.getDeltaMovement().y;
        // The creative check below expects a lift of 0.42, so a weakened thigh must give less than
        // that but still some.
        assertTrue(lift > 0 && lift < 0.42, "weaker jump: " + lift);

        // A shin fracture of 1 stops jumping entirely. The motion is zeroed first so that leftover
        // lift from the previous jump is not read.
        state(player).get(Region.LEFT_SHIN).fracture = 1F;
        player.setDeltaMovement(0, 0, 0);
        player.jumpFromGround();
        assertEquals(0, player.getDeltaMovement().y);

        // In creative mode neither penalty applies: a full 0.42 jump and a speed of 1 despite the
        // same injuries.
        player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        player.jumpFromGround();
        assertEquals(0.42, player.getDeltaMovement().y, 1e-6);
        assertEquals(1, player.getDestroySpeed(Blocks.STONE.defaultBlockState(), pos));
    }

    @Test
    void theMainHandGoesBackOnceThePreferredArmWorksAgain() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        state(player).get(Region.RIGHT_HAND).dislocated = true;
        host.tick();
        assertEquals(HumanoidArm.LEFT, player.getMainArm());
        // Once the dislocation is cleared the main arm goes back to RIGHT on the next tick, so the
        // switch does not stick.
        state(player).get(Region.RIGHT_HAND).dislocated = false;
        host.tick();
        assertEquals(HumanoidArm.RIGHT, player.getMainArm());
    }

    @Test
    void givingUpNeedsAnUnbrokenHoldWhileFainted() {
        Host host = TestHost.get();
        ServerPlayer awake = TestHost.join();
        // 14 pulses cover 70 ticks, more than the 60-tick hold, yet an awake player stays alive.
        pulses(host, awake, 14);
        assertTrue(awake.isAlive(), "only a fainted player can give up");

        ServerPlayer fainted = TestHost.join();
        state(fainted).startBlackout(BlackoutStatus.Cause.HEAD_IMPACT, 20);
        // Each run of 8 pulses spans 40 ticks, short of the hold. The release between the two runs
        // must restart the count, so 80 ticks in total never kill.
        pulses(host, fainted, 8);
        host.toServerAs(fainted, new InjuryNetwork.GiveUpPulse(false));
        pulses(host, fainted, 8);
        assertTrue(fainted.isAlive(), "releasing restarts the hold");
        // These 15 idle ticks plus the 5 after the last pulse leave a 20-tick gap between pulses.
        host.tick(15);
        pulses(host, fainted, 8);
        assertTrue(fainted.isAlive(), "a gap of more than 10 ticks restarts the hold");
    }

    @Test
    void lowFoodSlowsAndOnlyAnEmptyBarWithoutNutritionCountsAsStarving() {
        Host host = TestHost.get();
        ServerPlayer player = TestHost.join();
        // A food level of 6 is low but not empty: no starvation yet, but movement speed drops
        // under the vanilla player base of 0.1.
        player.getFoodData().setFoodLevel(6);
        host.tick(20);
        assertEquals(0, state(player).needs.starvingSeconds);
        assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.1, "hunger fatigue slows the player");

        player.getFoodData().setFoodLevel(0);
        // An active nutrition pack keeps even an empty bar from counting as starving.
        state(player).setMedicineSeconds(Medicine.NUTRITION_PACK, 60);
        host.tick(40);
        assertEquals(0, state(player).needs.starvingSeconds);
    }
}
