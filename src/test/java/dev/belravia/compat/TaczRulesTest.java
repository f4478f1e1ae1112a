/*
 * Checks how injuries gate TACZ gun actions and what a bullet may hit, using the shared helpers of
 * TaczJobsTest. Each test builds a shooter and target with pair or plated, then writes injury
 * fields straight into InjuryState. It presses keys through press and advances the game with host
 * ticks. Results are read from the magazine count, the shooter's ShooterDataHolder, the shooter's
 * bullets still in flight and the target's region state. The order of setting an injury, pressing
 * a key and ticking decides which case is tested.
 */
package dev.belravia.compat;

import static dev.belravia.compat.TaczJobsTest.bullets;
import static dev.belravia.compat.TaczJobsTest.gunState;
import static dev.belravia.compat.TaczJobsTest.host;
import static dev.belravia.compat.TaczJobsTest.pair;
import static dev.belravia.compat.TaczJobsTest.plated;
import static dev.belravia.compat.TaczJobsTest.press;
import static dev.belravia.compat.TaczJobsTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ori.taczplus.ballistics.HitInfo;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.util.EntityUtil;

import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.Region;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Tacz;

/** The rules the TACZ jobs rest on: which actions injuries refuse or stop, what a bullet may hit, whose armor call stands. */
@Tag("tacz")
class TaczRulesTest {
    @Test
    void aRefusedShotFiresNothingWhileTheOtherArmTakesOverForABrokenMainArm() {
        ServerPlayer p = pair("tacz:ak47", 0, .7)[0];
        // A positive faintSeconds counts as fainted; 30 is the full AK magazine, so an untouched
        // count proves nothing was fired.
        state(p).faintSeconds = 4;
        press(Tacz.SHOOT);
        assertTrue(bullets(p).isEmpty(), "a fainted player fires nothing");
        assertEquals(30, Tacz.ammo(p.getMainHandItem()));
        state(p).faintSeconds = 0;
        // With the right forearm broken, the gun passes to the left arm: the main arm turns LEFT
        // and the shot still fires.
        state(p).get(Region.RIGHT_FOREARM).fracture = 1f;
        press(Tacz.SHOOT);
        assertEquals(HumanoidArm.LEFT, p.getMainArm());
        assertEquals(1f, state(p).leftArmActivity, "the shot works the arm now holding the gun");
        state(p).get(Region.LEFT_FOREARM).fracture = 1f;
        press(Tacz.SHOOT);
        // Of the three presses so far, only the one with just the right arm broken fired, so the
        // magazine sits at 29 (30 minus 1).
        assertEquals(29, Tacz.ammo(p.getMainHandItem()), "without a usable hand the shot is refused");
        // Creative mode lifts the refusal even with both forearms broken, taking the count to 28.
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        press(Tacz.SHOOT);
        assertEquals(28, Tacz.ammo(p.getMainHandItem()), "creative players are exempt");
    }

    @Test
    void oneBrokenArmStopsTheBoltAndRefusesReloadButNotMeleeAndLosingTheOtherStopsAimAndSwing() {
        ServerPlayer[] pair = pair("tacz:m700", 0, .7);
        ServerPlayer p = pair[0], target = pair[1];
        // Halving the 3-block gap to the target lets the later melee swing reach it.
        p.teleportTo(p.getX(), p.getY(), 1.5);
        // Firing and then pressing BOLT starts a bolt stroke, so the fracture lands while the
        // stroke is running.
        press(Tacz.SHOOT);
        press(Tacz.BOLT);
        state(p).get(Region.LEFT_FOREARM).fracture = 1f;
        // A single tick is enough for the running stroke to stop.
        host.tick();
        assertFalse(gunState(p).isBolting, "a running bolt stroke stops");
        host.tick(20);
        press(Tacz.RELOAD);
        assertFalse(gunState(p).reloadStateType.isReloading(), "a reload needs both arms");
        // One broken arm still allows melee; the hit shows as chest bruise or pending bruise on
        // the target after 4 ticks.
        press(Tacz.MELEE);
        host.tick(4);
        assertTrue(state(target).get(Region.CHEST).bruise + state(target).get(Region.CHEST).pendingBruise > 0, "the swing lands");
        host.tick(20);
        // AIM is held down while MELEE is pressed, so a swing is prepared while aiming; breaking
        // the second arm must cancel both.
        Tacz.AIM.setDown(true);
        press(Tacz.MELEE);
        assertTrue(IGunOperator.fromLivingEntity(p).getSynIsAiming());
        state(p).get(Region.RIGHT_FOREARM).fracture = 1f;
        // Bruise taken before the second fracture; equality after 5 ticks shows the prepared swing
        // never hit.
        float bruise = state(target).get(Region.CHEST).bruise + state(target).get(Region.CHEST).pendingBruise;
        host.tick(5);
        Tacz.AIM.setDown(false);
        assertFalse(IGunOperator.fromLivingEntity(p).getSynIsAiming());
        assertEquals(bruise, state(target).get(Region.CHEST).bruise + state(target).get(Region.CHEST).pendingBruise, "the prepared swing never lands");
        press(Tacz.MELEE);
        // A zero prep count means pressing MELEE with no usable hand started no swing at all.
        assertEquals(0, gunState(p).meleePrepTickCount, "a swing needs a usable hand");
    }

    @Test
    void aBulletPassesAnAmputatedArmAndEmptySpaceBesideTheHeadAndSeesTheBodyWhereTheShooterSawIt() {
        // Aiming 0.4 blocks to the side at 94% of the target's height puts the path beside the
        // head; a bullet still listed after a tick has hit nothing.
        ServerPlayer[] beside = pair("tacz:ak47", .4, .94);
        press(Tacz.SHOOT);
        host.tick();
        assertEquals(1, bullets(beside[0]).size(), "beside the head the bullet flies on");
        // Height 0.455 at the same offset is where an intact target's left hand is struck, so only
        // the amputation can let this bullet pass.
        ServerPlayer[] arm = pair("tacz:ak47", .4, .455);
        state(arm[1]).amputate(Region.LEFT_UPPER_ARM);
        press(Tacz.SHOOT);
        host.tick();
        assertEquals(1, bullets(arm[0]).size(), "a missing arm is no target");

        ServerPlayer[] moved = pair("tacz:ak47", .4, .455);
        press(Tacz.SHOOT);
        var bullet = bullets(moved[0]).getFirst();
        Vec3 from = bullet.position(), to = from.add(bullet.getDeltaMovement());
        // The target moves one block along x after the shot, yet the search along the bullet's
        // path still finds it, while the same path shifted by that block finds nothing: the hit
        // search uses where the target stood last tick.
        moved[1].setPos(moved[1].position().add(1, 0, 0));
        assertEquals(moved[1], EntityUtil.findEntitiesOnPath(bullet, from, to).getFirst().entity(), "the arm where it stood last tick");
        assertTrue(EntityUtil.findEntitiesOnPath(bullet, from.add(1, 0, 0), to.add(1, 0, 0)).isEmpty());
    }

    @Test
    void aRecordedPenetrationIsAnInternalPunctureWhileAnUnknownCodeLeavesThePlateToTheModsOwnRules() {
        // Code 2 is recorded as a penetration and must wound; code 3 is not a recognised code, so
        // the mod's own plate rules decide.
        for (int code : new int[] {2, 3}) {
            ServerPlayer[] pair = plated("tacz:ak47", Items.IRON_CHESTPLATE);
            press(Tacz.SHOOT);
            HitInfo.record(bullets(pair[0]).getFirst(), code, 1, 1.0, HitInfo.Kind.PLATE_STEEL, pair[1].position());
            host.tick();
            var chest = state(pair[1]).get(Region.CHEST);
            // by the mod's own rules the steel plate stops this round
            assertEquals(code == 2 ? ArmorBallistics.Outcome.PENETRATED : ArmorBallistics.Outcome.STOPPED, chest.lastArmor);
            assertEquals(code == 2, chest.wound > 0);
        }
    }
}
