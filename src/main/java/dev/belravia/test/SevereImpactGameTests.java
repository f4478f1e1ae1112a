/*
 * Game tests that push damage through the injury pipeline and check the resulting InjuryState,
 * covering fatal falls, ragdoll collisions, the collapse lock and how focus and head-load values
 * are saved. The collision and fall tests each use a fresh fake player from the player helper,
 * while the last test works on a bare InjuryState with InjuryData save and load. The collision
 * test opens a RagdollContacts scope in a fixed order (begin, selected, velocityChange) and closes
 * it with end in a finally block, so a failed assertion cannot leave the scope open for later
 * tests.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.RagdollCollapse;
import dev.belravia.compat.RagdollContacts;
import dev.belravia.core.Bone;
import dev.belravia.core.FallGeometry;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class SevereImpactGameTests {
    /**
     * Uses a random UUID so every call gets its own profile and injury data, sets full health
     * (20), and places the player at relative (1, 2, 1), converted to world coordinates inside the
     * test structure.
     */
    private static ServerPlayer player(GameTestHelper h) {
        var p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "impact-test"));
        p.setHealth(20f); p.setPos(h.absoluteVec(new Vec3(1, 2, 1))); return p;
    }

    @GameTest(template = "empty")
    public static void extremeFallIsFatalThroughInjuryOnlyPipeline(GameTestHelper h) {
        var p = player(h);
        // Sends a very large fall dose through the injury-only path; the test passes only if
        // fatalInjury is set and the player is dead, not just left with leg injuries.
        InjuryOnlyDamage.apply(p, p.damageSources().fall(), 497f);
        h.assertTrue(p.getData(InjuryData.STATE).fatalInjury() && !p.isAlive(),
                "500-block hard landing cannot stay only fractured legs"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void ordinarySmallFallDoesNotDestroyVitals(GameTestHelper h) {
        var p = player(h);
        InjuryOnlyDamage.apply(p, p.damageSources().fall(), 4f);
        h.assertTrue(p.isAlive() && !p.getData(InjuryData.STATE).fatalInjury(),
                "Small accepted fall retains a survivor"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void collisionAdapterBypassesOnlyHurtCooldownAndPreservesRouting(GameTestHelper h) {
        // A value of 19 mimics the hurt cooldown left by a recent hit; the collision adapter must
        // zero it inside the callback and put it back after the scope ends.
        var p = player(h); p.invulnerableTime = 19;
        UUID part = UUID.randomUUID();
        // Maps one ragdoll part to the "HEAD" region, selects that part as the contact and records
        // a velocity change of 12.0. The callback then expects a dose above 6 even though only 1
        // is passed in, so the dose must come from the measured velocity.
        RagdollContacts.begin(p.getUUID(), Map.of(part, "HEAD"));
        RagdollContacts.selected(part); RagdollContacts.velocityChange(12.0);
        try {
            boolean accepted = RagdollContacts.hurtCollision(p, p.damageSources().flyIntoWall(), 1f,
                    (target, source, dose) -> {
                        h.assertTrue(target.invulnerableTime == 0 && dose > 6f,
                                "Separate collision has measured dose and no prior-hit immunity");
                        InjuryOnlyDamage.apply(target, source, dose); return true;
                    });
            // Checks that the returned flag is true and that damage landed on HEAD while LEFT_FOOT
            // has no bruise.
            h.assertTrue(accepted && p.getData(InjuryData.STATE).get(Region.HEAD).bruise > 0f &&
                    p.getData(InjuryData.STATE).get(Region.LEFT_FOOT).bruise == 0f,
                    "Head collision routes to head, never default feet");
        } finally { RagdollContacts.end(); }
        // Runs after end(), so it checks that the cooldown is restored once the scope closes, not
        // inside it.
        h.assertTrue(p.invulnerableTime >= 19, "Existing hurt cooldown restored"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void releaseGuardEndsWithRecoveryAndDoesNotLockPartialParalysis(GameTestHelper h) {
        // Three seconds of fainting alone must lock the ragdoll collapse.
        var p = player(h); var s = p.getData(InjuryData.STATE); s.faintSeconds = 3;
        h.assertTrue(RagdollCollapse.locked(p), "Unconscious locked"); s.faintSeconds = 0;
        // A severed lumbar nerve alone (with faint cleared) paralyses only the legs, so the player
        // must stay unlocked and able to crawl. Adding the cervical nerve makes the paralysis full
        // and must lock again.
        s.bone(Bone.LUMBAR_SPINE).nerveSevered = true;
        h.assertTrue(!RagdollCollapse.locked(p) && s.canCrawl(), "Leg-only paralysis can crawl/release");
        s.bone(Bone.CERVICAL_SPINE).nerveSevered = true;
        // clear() resets the state, and the lock must release with no other step.
        h.assertTrue(RagdollCollapse.locked(p), "Full paralysis locked"); s.clear();
        h.assertTrue(!RagdollCollapse.locked(p), "Recovery/restore releases condition guard");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void hitFocusRoundTripAndBounds(GameTestHelper h) {
        var s = new InjuryState();
        // Records a puncture at contact (1, 0, 0) with dose 12, which sets the focus fields, then
        // adds 4 to the head-impact accumulation.
        s.impactSymptoms(InjuryState.Kind.PUNCTURE, FallGeometry.contact(1, 0, 0), 12f);
        s.headImpact(4f);
        var tag = InjuryData.save(s); var loaded = InjuryData.load(tag);
        // The saved tag must carry schema 27, and the focus, its duration and the head load of 4
        // must come back unchanged.
        h.assertTrue(tag.getInt("Schema") == 27 && loaded.impactFocusSeconds == s.impactFocusSeconds &&
                loaded.impactFocus == s.impactFocus && loaded.headImpactAccumulation == 4f,
                "Focus and cumulative head load survive sync");
        // Writes values out of range into the tag; loading must clamp focus to at most 0.9 and the
        // duration to exactly 8.
        tag.putFloat("ImpactFocus", 99f); tag.putInt("ImpactFocusSeconds", 999);
        loaded = InjuryData.load(tag);
        h.assertTrue(loaded.impactFocus <= 0.9f && loaded.impactFocusSeconds == 8, "Malformed values bounded");
        // An empty tag stands for an old save with no such keys; every field must load as zero.
        loaded = InjuryData.load(new CompoundTag());
        h.assertTrue(loaded.impactFocusSeconds == 0 && loaded.headImpactAccumulation == 0f,
                "Legacy saves default healthy"); h.succeed();
    }
}
