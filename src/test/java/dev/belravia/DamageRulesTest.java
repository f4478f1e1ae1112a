/*
 * Tests of the rules behind taking damage, each built around a fresh player from
 * DamageJobsTest.player(). Each test hits that player by a punch, an explosion, a gas effect, a
 * damage source or a chat command, then reads the player's InjuryState. The static vetoed field is
 * the only state the tests share. It is read by a listener registered once on the NeoForge event
 * bus, and only the veto test sets it, clearing it again in a finally block.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.belravia.compat.GasExposure;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import standin.Host;

/** The rules and branches that being hurt rests on. */
class DamageRulesTest {
    /**
     * The player whose FirstAidLivingDamageEvent gets cancelled, compared by identity; null means
     * no player is vetoed.
     */
    private static ServerPlayer vetoed;

    static {
        // a listener of First Aid's damage event that cancels the hit for one chosen player
        NeoForge.EVENT_BUS.addListener(FirstAidLivingDamageEvent.class, event -> {
            if (event.getEntity() == vetoed) event.setCanceled(true);
        });
    }

    /**
     * Delegates to DamageJobsTest.state, so all three test classes read injuries the same way.
     */
    private static InjuryState state(ServerPlayer p) {
        return DamageJobsTest.state(p);
    }

    private static boolean anyInjury(ServerPlayer p) {
        // True as soon as any one Region's injury reports injured(); organ severity, oxygen and
        // gas fields are not consulted here.
        return Arrays.stream(Region.values()).anyMatch(r -> state(p).get(r).injured());
    }

    /** A melee hit from an attacker two blocks in front (behind, as the victim faces). */
    private static boolean punch(ServerPlayer victim, float amount) {
        // Each call joins a new attacking player through TestHost, so every punch adds one more
        // player to the level.
        ServerPlayer attacker = TestHost.join();
        // Only z changes, so attacker and victim stand at the same height and the hit comes along
        // the z axis.
        attacker.teleportTo(victim.getX(), victim.getY(), victim.getZ() - 2);
        // Returns hurt's own result, which the tests use to tell an accepted hit from a refused
        // one.
        return victim.hurt(victim.damageSources().playerAttack(attacker), amount);
    }

    private static float harm(ServerPlayer p) {
        float harm = 0;
        // Adds bruise, pending bruise and wound over every region, for example bruise 1 +
        // pendingBruise 0.5 + wound 2 in one region gives 3.5; organ damage is left out.
        for (Region r : Region.values()) harm += state(p).get(r).bruise + state(p).get(r).pendingBruise + state(p).get(r).wound;
        return harm;
    }

    @Test
    void creativePlayerTakesNothing() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        // Remembers how many packets were already sent, so only packets sent during this hit are
        // searched for an ImpactVisual.
        int sent = host.sentToClient.size();
        assertFalse(punch(p, 8));
        assertFalse(anyInjury(p));
        // A damageRevision of 0 shows the refused hit was never recorded at all.
        assertEquals(0, state(p).damageRevision);
        assertFalse(host.sentToClient.subList(sent, host.sentToClient.size()).stream()
                .anyMatch(pl -> pl instanceof InjuryNetwork.ImpactVisual));
    }

    @Test
    void absorptionIsSpentBeforeAnyInjury() {
        ServerPlayer p = DamageJobsTest.player();
        // The maximum is raised first because vanilla clamps setAbsorptionAmount to
        // MAX_ABSORPTION, so 4 would otherwise not stick.
        p.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(4);
        p.setAbsorptionAmount(4);
        assertTrue(punch(p, 3));
        // The 3-point hit is taken from the 4 points of absorption, leaving 4 - 3 = 1.
        assertEquals(1, p.getAbsorptionAmount(), 1e-6);
        assertFalse(anyInjury(p));
        assertEquals(1, state(p).damageRevision, "the hit still counts");
    }

    @Test
    void armorLowersTheInjuryBeneathIt() {
        ServerPlayer bare = DamageJobsTest.player();
        ServerPlayer armored = DamageJobsTest.player();
        armored.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // One tick after equipping lets the helmet take effect before either punch lands.
        TestHost.get().tick();
        punch(bare, 6);
        punch(armored, 6);
        // The message prints both harm sums, armored first, when the comparison fails.
        assertTrue(harm(armored) < harm(bare), harm(armored) + " vs " + harm(bare));
    }

    @Test
    void blastProtectionOnTheWornArmorEasesABlast() {
        Host host = TestHost.get();
        ServerPlayer bare = DamageJobsTest.player(), guarded = DamageJobsTest.player();
        // Both players wear the same iron chestplate, so Blast Protection at level 4 is the only
        // difference between them.
        for (ServerPlayer p : List.of(bare, guarded)) p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        guarded.getItemBySlot(EquipmentSlot.CHEST).enchant(host.registryAccess.registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.BLAST_PROTECTION), 4);
        host.tick();
        for (ServerPlayer p : List.of(bare, guarded)) {
            // Each blast of strength 3 goes off 1 block up and 3 blocks along +z from its own
            // player, with no fire and blocks kept.
            Vec3 center = p.position().add(0, 1, 3);
            new Explosion(host.level, null, center.x, center.y, center.z, 3, false, Explosion.BlockInteraction.KEEP).explode();
        }
        // the blast's pressure caps the oxygen reserve by its strength alone (the organs it reaches are also hit at random)
        float reserve = state(bare).oxygenReserve;
        // Passes only if the bare player's reserve fell below 1 and the guarded player kept more
        // of it.
        assertTrue(reserve < 1 && state(guarded).oxygenReserve > reserve, reserve + " vs " + state(guarded).oxygenReserve);
    }

    @Test
    void voidDamageKillsAtOnceWithoutInjury() {
        ServerPlayer p = DamageJobsTest.player();
        // Only 4 points of out-of-world damage, yet the test expects death with no region injured.
        p.hurt(p.damageSources().fellOutOfWorld(), 4);
        assertFalse(p.isAlive());
        assertFalse(anyInjury(p));
    }

    @Test
    void pointBlankBlastIsFatal() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        // Strength 4 at just 1 block away must give a fatal injury and a dead player.
        Vec3 center = p.position().add(0, 1, 1);
        new Explosion(host.level, null, center.x, center.y, center.z, 4, false, Explosion.BlockInteraction.KEEP).explode();
        assertTrue(state(p).fatalInjury());
        assertFalse(p.isAlive());
    }

    @Test
    void cancelledFirstAidDamageEventLeavesThePlayerUntouched() {
        ServerPlayer p = DamageJobsTest.player();
        vetoed = p;
        try {
            // hurt still reports true even though the listener cancels First Aid's event; the
            // checks that follow prove nothing was applied.
            assertTrue(punch(p, 6));
        } finally {
            // Cleared in finally so a failed assertion cannot leave later tests with a vetoed
            // player.
            vetoed = null;
        }
        assertFalse(anyInjury(p));
        assertEquals(0, state(p).damageRevision);
    }

    @Test
    void farFromABlastNothingRings() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        Vec3 center = p.position().add(0, 1, 7);
        // Strength 2 at 7 blocks away must leave ringingSeconds at exactly 0.
        new Explosion(host.level, null, center.x, center.y, center.z, 2, false, Explosion.BlockInteraction.KEEP).explode();
        assertEquals(0, state(p).ringingSeconds);
    }

    @Test
    void taggedGasEffectsShareOneBudgetEachSecondAndOthersDoNothing() {
        ServerPlayer p = DamageJobsTest.player();
        // Regeneration is not a gas effect, so irritation stays 0.
        GasExposure.effect(p, MobEffects.REGENERATION, 0);
        assertEquals(0, state(p).gasIrritation);
        GasExposure.effect(p, MobEffects.POISON, 0);
        float once = state(p).gasBurden;
        assertTrue(once > 0);
        // A second dose within the same second must leave the burden exactly where the first dose
        // put it.
        GasExposure.effect(p, MobEffects.POISON, 0);
        assertEquals(once, state(p).gasBurden, "same dose again within the second");
        // Twenty ticks, one second at the normal tick rate, opens a new budget, so the next dose
        // raises the burden again.
        TestHost.get().tick(20);
        float later = state(p).gasBurden;
        GasExposure.effect(p, MobEffects.POISON, 0);
        assertTrue(state(p).gasBurden > later);
    }

    @Test
    void drowningDrainsOxygenWithoutAWound() {
        ServerPlayer p = DamageJobsTest.player();
        // Builds a drowning DamageSource straight from the damage type registry.
        var drown = p.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.DROWN);
        assertTrue(p.hurt(new DamageSource(drown), 4));
        // Four points of drowning must leave the reserve at 0.9, within 1e-6, with no region
        // injured.
        assertEquals(0.9F, state(p).oxygenReserve, 1e-6);
        assertFalse(anyInjury(p));
        // The first journal entry must name its source "drowning".
        assertEquals("drowning", state(p).journal.entries().getFirst().source());
    }

    @Test
    void creativePlayerKeepsFullMovementDespiteInjuries() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        host.command(p, "/injuries amputate left_foot");
        host.tick(20);
        // After the amputation command and 20 ticks, the injury forces the SWIMMING pose.
        assertEquals(Pose.SWIMMING, p.getForcedPose());
        p.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
        p.setSprinting(true);
        host.tick(20);
        // After creative mode and 20 more ticks, the forced pose is cleared, movement speed is
        // back to 0.1 and the sprint set before the ticks is kept.
        assertEquals(null, p.getForcedPose());
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(p.isSprinting());
    }

    @Test
    void unknownGasProfileChangesNothing() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        // The profile name "chlorine" is not recognised, so neither gas irritation nor
        // damageRevision may change.
        host.command(p, "/injuries gas chlorine 0.05");
        assertEquals(0, state(p).gasIrritation);
        assertEquals(0, state(p).damageRevision);
    }
}
