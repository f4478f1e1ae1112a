/*
 * Tests that run commands such as /cbc, /mianbao and /alexscaves through the host to set off each
 * mod's munitions at players, then check ears, organs, wounds and effects. The after helper makes
 * a player, runs one command as that player and ticks the host. The wounded helper counts wounded
 * regions, and ExplosivesRulesTest calls both helpers. The explosives tag lets these tests be
 * selected or left out as a group.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;
import standin.Host;

/** Create Big Cannons, Mianbao's Modern Warfare and Alex's Caves set off at players through the stand-in host. */
@Tag("explosives")
class ExplosivesJobsTest {
    /**
     * Package-private so ExplosivesRulesTest can reach it, and it delegates to
     * DamageJobsTest.state.
     */
    static InjuryState state(ServerPlayer p) {
        return DamageJobsTest.state(p);
    }

    /** The player runs the command, then the host ticks the given times. */
    static ServerPlayer after(String command, int ticks) {
        // The player exists before the command runs, so with 0 ticks a test sees only what the
        // command did at once.
        ServerPlayer p = DamageJobsTest.player();
        TestHost.get().command(p, command);
        TestHost.get().tick(ticks);
        return p;
    }

    static long wounded(ServerPlayer p) {
        // Counts regions whose wound is above 0; bruises alone do not count.
        return Arrays.stream(Region.values()).filter(r -> state(p).get(r).wound > 0).count();
    }

    @Test
    void cannonShellExplosionRingsTheEarsByItsEntityRadius() {
        // No ticks: the shell is expected to explode during the command itself.
        ServerPlayer shelled = after("/cbc shell", 0);
        // an ordinary explosion of the shell's block radius at the same spot ahead of another player
        ServerPlayer other = DamageJobsTest.player();
        Vec3 center = other.position().add(0, 1.2, 3);
        // Strength 2, 1.2 up and 3 blocks along +z from the other player, with blocks kept; the
        // shelled player must end with more acoustic trauma.
        new Explosion(TestHost.get().level, null, center.x, center.y, center.z, 2, false, Explosion.BlockInteraction.KEEP).explode();
        assertTrue(state(shelled).acousticTrauma > state(other).acousticTrauma,
                state(shelled).acousticTrauma + " vs " + state(other).acousticTrauma);
    }

    @Test
    void cannonShellHurtsAPlayerWithinItsEntityRadius() {
        ServerPlayer shelled = DamageJobsTest.player(), beside = DamageJobsTest.player();
        // 6.5 blocks to the side of where the shell explodes, 3 blocks ahead of the one who fires it
        beside.teleportTo(shelled.getX() + 6.5, shelled.getY(), shelled.getZ() + 3);
        // The shelled player fires, so the only thing that can reach the player beside is the
        // shell's explosion.
        TestHost.get().command(shelled, "/cbc shell");
        assertTrue(state(beside).organ(Organ.LEFT_INNER_EAR).severity > 0, "blast pressure");
    }

    @Test
    void shrapnelFragmentInjuresAlongItsOwnPathAndSize() {
        Host host = TestHost.get();
        ServerPlayer p = DamageJobsTest.player();
        // one fragment passing 0.65 to the player's left at hand height, clear of the trunk
        ProjectileBurst burst = (ProjectileBurst) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("createbigcannons:shrapnel_burst")).create(host.level);
        // For a 1.8-high box the fragment starts at 1.8 × 0.455 = 0.819 up, 0.65 along +x and 2
        // blocks along +z.
        burst.setPos(p.position().add(0.65, p.getBbHeight() * 0.455, 2));
        // One sub-projectile at zero offset with velocity (0, 0, -4), aimed back toward the
        // player.
        burst.addSubProjectile(new ProjectileBurst.SubProjectile(new double[3], new double[] {0, 0, -4}));
        host.level.addFreshEntity(burst);
        // A single tick carries the fragment past the player.
        host.tick();
        InjuryState s = state(p);
        assertTrue(s.get(Region.LEFT_HAND).wound > 0);
        // One equality covers head, right hand and chest at once; their wounds must sum to 0.
        assertEquals(0, s.get(Region.HEAD).wound + s.get(Region.RIGHT_HAND).wound + s.get(Region.CHEST).wound);
        assertEquals(0, s.organ(Organ.HEART).severity);
        assertFalse(ImpactContacts.activeHit(burst, p), "fragment scope cleared");
    }

    @Test
    void cannonRoundHitRunsTheArmorRulesWithoutBlast() {
        ServerPlayer p = DamageJobsTest.player();
        p.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        // An armor-piercing autocannon round against an iron chestplate, checked after 2 ticks.
        TestHost.get().command(p, "/cbc ap_autocannon");
        TestHost.get().tick(2);
        InjuryState s = state(p);
        // The armor is only partly beaten, yet the heart is still hurt.
        assertEquals(ArmorBallistics.Outcome.PARTIAL, s.get(Region.CHEST).lastArmor);
        assertTrue(s.organ(Organ.HEART).severity > 0);
        assertEquals(0, s.organ(Organ.LEFT_INNER_EAR).severity, "a direct hit is no blast despite its tag");
    }

    @Test
    void gasCloudEffectsReachTheAirway() {
        // A poison cloud, checked after 6 ticks; it must hurt the lungs without causing any
        // bleeding.
        ServerPlayer p = after("/cbc gas poison", 6);
        assertTrue(p.hasEffect(MobEffects.POISON));
        assertTrue(state(p).lungLoss() > 0);
        assertEquals(0, state(p).totalBleeding());
    }

    @Test
    void modernBombIsAnImmediatelyFatalBlast() {
        // No ticks: the bomb must kill during the command, with the ear showing blast pressure.
        ServerPlayer p = after("/mianbao bomb", 0);
        assertTrue(state(p).organ(Organ.LEFT_INNER_EAR).severity > 0, "blast pressure");
        assertFalse(p.isAlive());
    }

    @Test
    void modernShellRackBlastsTheNearPlayerHarderThanOneFarther() {
        ServerPlayer near = DamageJobsTest.player(), far = DamageJobsTest.player();
        // the rack goes off 3 blocks ahead of the near player, 6 blocks short of the far one
        far.teleportTo(near.getX(), near.getY(), near.getZ() + 9);
        TestHost.get().command(near, "/mianbao shellrack");
        float nearEar = state(near).organ(Organ.LEFT_INNER_EAR).severity, farEar = state(far).organ(Organ.LEFT_INNER_EAR).severity;
        // Both players' ears must be hurt, the near one more than the far one.
        assertTrue(nearEar > farEar && farEar > 0, nearEar + " vs " + farEar);
    }

    @Test
    void modernRoundInjuresTheCrossedRegionAndBurstsOnIt() {
        // After 2 ticks the chest must be wounded and both feet spared.
        ServerPlayer p = after("/mianbao round", 2);
        InjuryState s = state(p);
        assertTrue(s.get(Region.CHEST).wound > 0);
        assertEquals(0, s.get(Region.LEFT_FOOT).wound + s.get(Region.RIGHT_FOOT).wound);
        assertTrue(s.lungLoss() > 0, "the burst's blast pressure");
    }

    @Test
    void modernGasTickInjuresTheAirwayWithoutWounds() {
        // Checked 21 ticks after the command; the lungs must be hurt while no region is injured.
        ServerPlayer p = after("/mianbao gas", 21);
        assertTrue(state(p).lungLoss() > 0);
        assertFalse(Arrays.stream(Region.values()).anyMatch(r -> state(p).get(r).injured()));
    }

    @Test
    void alexMineIsABlast() {
        // No ticks: the mine's blast must already reach the ear.
        ServerPlayer p = after("/alexscaves mine", 0);
        assertTrue(state(p).organ(Organ.LEFT_INNER_EAR).severity > 0, "blast pressure");
    }
}
