/*
 * Tests of the rules beneath the explosive mods' jobs: how a projectile's own width meets the
 * body's regions, armor bypass, which cloud effects count as gas, a shared dose from several
 * effects, weapon-station rounds, bursting against direct rounds, and the gun impact scale. The
 * fly helper spawns any entity by registry id, aims it along -z at an offset from the player and
 * ticks twice. One test changes InjuryConfig.GUN_IMPACT and restores it in a finally block, so
 * later tests see the configured value.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;
import rbasamoyai.createbigcannons.munitions.GasCloudEntity;

/** The rules that the explosive mods' jobs rest on. */
@Tag("explosives")
class ExplosivesRulesTest {
    private static InjuryState state(ServerPlayer p) {
        return DamageJobsTest.state(p);
    }

    /** An entity of that type flying at the player along -z at the given offset and speed (blocks a tick); the host ticks twice. */
    private static void fly(ServerPlayer p, String type, Vec3 offset, double speed, boolean direct) {
        // Creates the entity from its registry id in the host's level.
        Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(type)).create(TestHost.get().level);
        // Starts speed/2 + 0.5 blocks along +z from the offset: 2.5 blocks at speed 4 and 1 block
        // at speed 1, so the two ticks carry it past the player's plane.
        entity.setPos(p.position().add(offset).add(0, 0, speed / 2 + 0.5));
        entity.setDeltaMovement(0, 0, -speed);
        // The direct flag is written into every flown entity's persistent data, whatever its type.
        entity.getPersistentData().putBoolean("MianbaoDirectDamageWeaponStationShell", direct);
        TestHost.get().level.addFreshEntity(entity);
        TestHost.get().tick(2);
    }

    @Test
    void cannonShellsMeetTheBodyVolumesAtTheirOwnSize() {
        ServerPlayer p = DamageJobsTest.player();
        // a shot (0.5 wide) whose top edge passes just below the neck: several regions, no head, though it has no direct entity
        fly(p, "createbigcannons:shot", new Vec3(0, p.getBbHeight() * 0.76 - 0.29, 0), 4, false);
        assertTrue(ExplosivesJobsTest.wounded(p) > 1);
        assertEquals(0, state(p).get(Region.HEAD).wound);

        // an autocannon round (0.25 wide) passing beside the vanilla box, through the arm that sticks out of it
        ServerPlayer q = DamageJobsTest.player();
        // 0.3 is the vanilla player box's half-width and 0.125 the round's half-width, so the
        // round's nearest edge passes 0.04 outside the box.
        fly(q, "createbigcannons:ap_autocannon", new Vec3(0.3 + 0.125 + 0.04, q.getBbHeight() * 0.69, 0), 4, false);
        assertTrue(state(q).get(Region.LEFT_UPPER_ARM).wound > 0);
        assertEquals(0, state(q).get(Region.CHEST).wound);
    }

    @Test
    void armorBypassingShotPassesWithoutAnArmorDecision() {
        ServerPlayer p = DamageJobsTest.player();
        ItemStack plate = Items.IRON_CHESTPLATE.getDefaultInstance();
        p.setItemSlot(EquipmentSlot.CHEST, plate);
        // The shot is fired by command, then 2 ticks let it land.
        TestHost.get().command(p, "/cbc shot");
        TestHost.get().tick(2);
        assertEquals(ArmorBallistics.Outcome.NONE, state(p).get(Region.CHEST).lastArmor);
        // The heart takes close to full severity, at least 0.98, since the plate decided nothing.
        assertTrue(state(p).organ(Organ.HEART).severity >= 0.98f);
        assertEquals(0, plate.getDamageValue(), "bypassed armor is not worn");
    }

    @Test
    void onlyUnmaskedHarmfulCloudEffectsAreGas() {
        ServerPlayer masked = DamageJobsTest.player();
        // The mask is put on before the poison cloud arrives.
        TestHost.get().command(masked, "/cbc mask");
        TestHost.get().command(masked, "/cbc gas poison");
        // A helpful cloud must add its effect without any lung loss.
        ServerPlayer helped = ExplosivesJobsTest.after("/cbc gas regeneration", 6);
        assertFalse(masked.hasEffect(MobEffects.POISON));
        assertEquals(0, state(masked).gasIrritation + state(masked).gasBurden);
        assertTrue(helped.hasEffect(MobEffects.REGENERATION));
        assertEquals(0, state(helped).lungLoss());

        ServerPlayer poisoned = DamageJobsTest.player();
        // Poison added directly, outside any cloud.
        poisoned.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertEquals(0, state(poisoned).gasIrritation + state(poisoned).gasBurden, "poison that no cloud gave is no gas");
    }

    @Test
    void toxicCloudEffectsShareOneDose() {
        ServerPlayer p = DamageJobsTest.player();
        GasCloudEntity cloud = (GasCloudEntity) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("createbigcannons:gas_cloud")).create(TestHost.get().level);
        cloud.setPos(p.position());
        // Three harmful effects (instant harm, poison and wither) come from the same cloud.
        cloud.setPotionContents(new PotionContents(Optional.empty(), Optional.empty(), List.of(new MobEffectInstance(MobEffects.HARM, 1),
                new MobEffectInstance(MobEffects.POISON, 200), new MobEffectInstance(MobEffects.WITHER, 200))));
        cloud.setDuration(100);
        // The cloud lasts 100 ticks at size 4, centred on the player.
        cloud.setSize(4);
        TestHost.get().level.addFreshEntity(cloud);
        TestHost.get().tick(6);
        // The burden must be above 0 yet no more than 0.0271, so the three effects give one shared
        // dose and do not add up.
        assertTrue(state(p).gasBurden > 0 && state(p).gasBurden <= 0.0271f, "burden " + state(p).gasBurden);
    }

    @Test
    void weaponStationRoundStopsAsBluntWithoutBursting() {
        ServerPlayer p = DamageJobsTest.player();
        // Netherite is the chest armor expected to stop the round.
        p.setItemSlot(EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        TestHost.get().command(p, "/mianbao direct");
        TestHost.get().tick(2);
        Injury chest = state(p).get(Region.CHEST);
        assertEquals(ArmorBallistics.Outcome.STOPPED, chest.lastArmor);
        assertEquals(0, chest.wound);
        // No wound, but bruise plus pending bruise must be above 0.
        assertTrue(chest.bruise + chest.pendingBruise > 0);
        assertEquals(0, state(p).lungLoss(), "no burst");
    }

    @Test
    void roundBurstingOnTheBodyExposesWhatItPenetrated() {
        // Uses a fixed 1.8 height rather than the box: 0.53 × 1.8 = 0.954 blocks up.
        Vec3 abdomen = new Vec3(0, 0.53 * 1.8, 0);
        ServerPlayer burst = DamageJobsTest.player();
        fly(burst, "mianbaos_modernwarfare:autocannontanshe", abdomen, 4, false);
        ServerPlayer direct = DamageJobsTest.player();
        fly(direct, "mianbaos_modernwarfare:autocannontanshe", abdomen, 4, true);
        // The bursting round must leave more than 10 less blood than the direct one.
        assertTrue(state(burst).blood < state(direct).blood - 10, state(burst).blood + " vs " + state(direct).blood);
    }

    @Test
    void modernGunRoundsTakeTheGunImpactScale() {
        // slow direct rounds (2 damage), so that the load stays below where a wound stops growing
        ServerPlayer scaled = DamageJobsTest.player();
        fly(scaled, "mianbaos_modernwarfare:autocannontanshe", new Vec3(0, 1.2, 0), 1, true);
        ServerPlayer plain = DamageJobsTest.player();
        // The configured scale is saved so it can be restored after the baseline shot.
        double scale = InjuryConfig.GUN_IMPACT.get();
        InjuryConfig.GUN_IMPACT.set(1.0);
        try {
            // The baseline shot runs with the scale forced to 1.0.
            fly(plain, "mianbaos_modernwarfare:autocannontanshe", new Vec3(0, 1.2, 0), 1, true);
        } finally {
            // Restored in finally, so a failing shot cannot leave 1.0 in place for later tests.
            InjuryConfig.GUN_IMPACT.set(scale);
        }
        // Passes only when the configured scale gives a larger chest wound than the 1.0 baseline.
        assertTrue(state(scaled).get(Region.CHEST).wound > state(plain).get(Region.CHEST).wound,
                state(scaled).get(Region.CHEST).wound + " vs " + state(plain).get(Region.CHEST).wound);
    }
}
