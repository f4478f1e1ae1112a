/*
 * Checks the rules underneath the RagdollJobsTest scenarios, reusing its helpers and shared host.
 * These rules cover which conditions hold a ragdoll down and the creative exemption, the collapse
 * setting and the carried-patient exception, head bruising scaled by strike speed, and how
 * injury-only mode changes the mod's threshold and health damage. They also cover the short window
 * in which a ragdoll click authorizes care, when a drag or ship-borne care ends, where an arrow
 * lands on a body moving flat, and how optional reflective bindings fall back when a member is
 * missing or throws. Each test that changes a config flag restores it in a finally block.
 */
package dev.belravia.compat;

import static dev.belravia.compat.RagdollJobsTest.MAIN;
import static dev.belravia.compat.RagdollJobsTest.beside;
import static dev.belravia.compat.RagdollJobsTest.caredForAboard;
import static dev.belravia.compat.RagdollJobsTest.click;
import static dev.belravia.compat.RagdollJobsTest.grabbed;
import static dev.belravia.compat.RagdollJobsTest.host;
import static dev.belravia.compat.RagdollJobsTest.injured;
import static dev.belravia.compat.RagdollJobsTest.partBlock;
import static dev.belravia.compat.RagdollJobsTest.player;
import static dev.belravia.compat.RagdollJobsTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.mlh.aero_player_tilt.tilt.PlayerTilt;

import dev.belravia.BelraVia;
import dev.belravia.InjuryConfig;
import dev.belravia.InjuryNetwork;
import dev.belravia.RescueSessions;
import dev.belravia.TeamCare;
import dev.belravia.TestHost;
import dev.belravia.core.Bone;
import dev.belravia.core.Region;
import dev.leo.sableplayerragdoll.api.RagdollAPI;
import dev.leo.sableplayerragdoll.api.RagdollSession;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.RagdollLimb;
import standin.SableMod;

/** The rules the physics-mod jobs rest on: the collapse lock and its gates, impact doses, physical care, bindings and tilt. */
@Tag("ragdoll")
class RagdollRulesTest {
    private static boolean ragdolled(ServerPlayer p) {
        return RagdollAPI.isRagdolled(p);
    }

    @Test
    void onlyUnconsciousnessOrFullParalysisLocksARagdollAndNeverInCreative() {
        ServerPlayer p = player();
        RagdollAPI.launch(p, Vec3.ZERO);
        p.setShiftKeyDown(true);
        // A severed cervical nerve is full paralysis and holds the sneaking player down.
        state(p).bone(Bone.CERVICAL_SPINE).nerveSevered = true;
        host.tick(5);
        assertTrue(ragdolled(p), "full paralysis keeps the body down");
        state(p).bone(Bone.CERVICAL_SPINE).nerveSevered = false;
        // With only the lumbar nerve severed, the sneaking player is up after one tick.
        state(p).bone(Bone.LUMBAR_SPINE).nerveSevered = true;
        host.tick();
        assertFalse(ragdolled(p), "with the legs alone paralysed the player gets up");

        ServerPlayer creative = player();
        // In creative, even a fainted and sneaking player is not held down.
        creative.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        RagdollAPI.launch(creative, Vec3.ZERO);
        state(creative).faintSeconds = 600;
        creative.setShiftKeyDown(true);
        host.tick();
        assertFalse(ragdolled(creative));
    }

    @Test
    void theCollapseFollowsItsSettingAndSpareARiddenPatient() {
        ServerPlayer p = player();
        // With the collapse setting off, a player who stays fainted for 41 ticks does not
        // collapse.
        InjuryConfig.PARALYSIS_RAGDOLL.set(false);
        try {
            state(p).faintSeconds = 600;
            host.tick(41);
            assertFalse(ragdolled(p));
        } finally {
            InjuryConfig.PARALYSIS_RAGDOLL.set(true);
        }
        ServerPlayer carrier = beside(p, 1, 0);
        // The faint from above is still set, so only the carry stops the collapse; after the
        // release the same 41 ticks bring it back.
        host.command(carrier, "/rescue carry " + p.getGameProfile().getName());
        host.tick(41);
        assertFalse(ragdolled(p), "a carried patient does not collapse");
        host.command(carrier, "/rescue release");
        host.tick(41);
        assertTrue(ragdolled(p));
    }

    /** The head's bruising after the player's ragdoll is thrown head first into a wall at that speed. */
    private static float headStrike(ServerPlayer p, double speed) {
        for (int y = 64; y < 67; y++) host.level.setBlock(BlockPos.containing(p.getX(), y, p.getZ() + 3), Blocks.STONE.defaultBlockState(), 3);
        RagdollAPI.launch(p, new Vec3(0, 4, speed));
        host.tick(20);
        // Adds the pending bruise so that damage not yet applied still counts.
        return state(p).get(Region.HEAD).bruise + state(p).get(Region.HEAD).pendingBruise;
    }

    @Test
    void strikesHurtByTheSpeedLostAndThroughTheHurtCooldownWithTheModsSettingsOverriddenInInjuryOnlyMode() {
        // Speeds of 14 and 9 compare the bruise for the same wall.
        assertTrue(headStrike(player(), 14) > headStrike(player(), 9));
        ServerPlayer hurtJustBefore = player();
        // A 20-block fall just before puts the player in the hurt cooldown; the softer strike at
        // 10 must still injure.
        hurtJustBefore.causeFallDamage(20, 1, hurtJustBefore.damageSources().fall());
        assertTrue(headStrike(hurtJustBefore, 10) > 0, "a strike within the cooldown of a harder fall still injures");

        // A strike at 7 is below the mod's threshold of 8 and still bruises in injury-only mode.
        assertTrue(headStrike(player(), 7) > 0, "injury-only mode lowers the mod's threshold of 8");
        InjuryConfig.INJURY_ONLY.set(false);
        try {
            ServerPlayer p = player();
            headStrike(p, 7);
            // In health mode the same strike leaves health full and the head uninjured.
            assertEquals(p.getMaxHealth(), p.getHealth());
            assertFalse(injured(p, Region.HEAD));
        } finally {
            InjuryConfig.INJURY_ONLY.set(true);
        }
    }

    @Test
    void aClickAuthorizesCareOfARagdollOnlyWhileItsRecordIsFreshAndOpensInspectionWithoutASupply() {
        ServerPlayer actor = player(), patient = beside(actor, 1.5, 0);
        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        state(patient).faintSeconds = 600;
        host.tick(5);
        host.playAs(actor);
        host.sentToClient.clear();
        click(actor, patient, RagdollLimb.HEAD);
        // An empty hand still opens care.
        assertTrue(host.sentToClient.contains(new InjuryNetwork.OpenCare(patient.getId(), 0)), "an empty hand inspects");
        actor.setItemInHand(MAIN, new ItemStack(BelraVia.DRESSING.get(), 2));
        InjuryNetwork.StartCare care = new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0);
        host.minecraft.setScreen(null);
        // Closing the screen and waiting 201 ticks makes the click's record stale, so the next
        // StartCare is refused.
        host.tick(201);
        host.toServerAs(actor, care);
        assertFalse(TeamCare.active(actor), "the click has gone stale");
        click(actor, patient, RagdollLimb.HEAD);
        state(patient).faintSeconds = 0;
        // A fresh click is followed by waking, release and a new launch, so the clicked body no
        // longer exists when care is asked for.
        RagdollAPI.activeSession(patient).release();
        RagdollAPI.launch(patient, Vec3.ZERO);
        host.toServerAs(actor, care);
        assertFalse(TeamCare.active(actor), "the clicked body is gone");
        // The ragdolled patient tries to care for the actor and is refused.
        host.toServerAs(patient, new InjuryNetwork.StartCare(actor.getId(), Region.LEFT_FOREARM.ordinal(), 0));
        assertFalse(TeamCare.active(patient), "a ragdolled player gives no care");
    }

    @Test
    void aPhysicalRescueLetsGoWhenThePatientWakesOrTheBodyIsOutOfReach() {
        ServerPlayer actor = player(), patient = grabbed(actor);
        RagdollPartBlockEntity held = partBlock(patient, RagdollLimb.TORSO);
        // Six blocks away is out of reach; one tick ends the rescue and empties the grabbers.
        actor.teleportTo(actor.getX() - 6, actor.getY(), actor.getZ());
        host.tick();
        assertFalse(RescueSessions.active(actor));
        assertTrue(held.grabbers().isEmpty());

        actor.teleportTo(patient.getX() - 1.5, actor.getY(), patient.getZ());
        // Back at 1.5 blocks, the click grabs the body again, and waking then ends the drag.
        click(actor, patient, RagdollLimb.TORSO);
        assertTrue(RescueSessions.active(actor));
        state(patient).faintSeconds = 0;
        host.tick();
        assertFalse(RescueSessions.active(actor));
        assertTrue(held.grabbers().isEmpty());
    }

    @Test
    void careOnAShipEndsWhenOnlyOneOfThemLeavesIt() {
        ServerPlayer actor = player(), patient = caredForAboard(actor);
        host.tick(10);
        // Boarding only the patient separates the two, so within 2 ticks the care stops and the
        // dressing time stays at 0.
        SableMod.board(patient);
        host.tick(2);
        assertFalse(TeamCare.active(actor));
        assertEquals(0, state(patient).get(Region.LEFT_FOREARM).dressingSeconds);
    }

    @Test
    void aShotAtABodyFlungFlatLandsWhereItLies() {
        ServerPlayer p = player();
        // Motion toward +z makes the standing player count as flung flat, with the head foremost.
        p.setDeltaMovement(0, 0, 1);
        Arrow arrow = new Arrow(EntityType.ARROW, host.level);
        arrow.setOwner(TestHost.join());
        arrow.teleportTo(p.getX(), p.getY() + 0.3, p.getZ() + 4);
        // The arrow starts 4 ahead at height +0.3 and flies back toward the player at 3 per tick.
        arrow.setDeltaMovement(0, 0, -3);
        host.level.addFreshEntity(arrow);
        host.tick(2);
        assertTrue(injured(p, Region.HEAD), "the head, lying foremost, is struck");
        assertFalse(injured(p, Region.LEFT_FOOT, Region.RIGHT_FOOT, Region.LEFT_SHIN, Region.RIGHT_SHIN));
    }

    @Test
    void aMissingOrFailingBoundMemberFallsBackToNormalBehaviour() {
        // Binding launch with these arguments fails with NoSuchMethodException instead of
        // returning a binding.
        assertThrows(NoSuchMethodException.class, () -> ExactApiBinding.bind(RagdollAPI.class, "launch", RagdollAPI.class, true,
                ServerPlayer.class, Vec3.class));
        List<Throwable> failures = new ArrayList<>();
        // A query whose method cannot be bound reports one failure to the list and stays
        // unavailable. These two give two failures, and invoking one returns null.
        OptionalQuery missing = new OptionalQuery(PlayerTilt.class, "getOrientation", failures::add, Entity.class);
        OptionalQuery notStatic = new OptionalQuery(RagdollSession.class, "release", failures::add);
        assertFalse(missing.available() || notStatic.available());
        assertNull(missing.invoke(TestHost.join()));
        assertEquals(2, failures.size());

        // This query binds, but invoking it with null throws. The throw is reported once, the
        // query turns itself off, and later calls return null without adding another failure.
        OptionalQuery knockout = new OptionalQuery(HardcoreRevivalAPI.class, "isKnockedOut", failures::add, Player.class);
        assertNull(knockout.invoke((Object) null), "a call that throws reads as no answer");
        assertFalse(knockout.available());
        assertNull(knockout.invoke(TestHost.join()), "and the query stays off");
        assertEquals(3, failures.size());
    }
}
