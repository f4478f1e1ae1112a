/*
 * Tests of damage and per-tick body effects, driven through the host. Hits come from players,
 * arrows, falls, explosions, fire and gas, and ticks drive bleeding, healing, fainting, crawling
 * and nausea. Damage lands in InjuryState regions, organs and counters, while vanilla health and
 * First Aid part health stay full, which the tests check together with the payloads sent to
 * clients. Most tests start with player(), which gives operator rights for the /injuries commands
 * and ticks 60 times before returning.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import dev.belravia.compat.EnvironmentImpacts;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** Being hurt and the per-tick body, driven through the stand-in host. */
class DamageJobsTest {
    /**
     * Increases with each call of player, placing players 50 blocks apart: the first at x 1050,
     * the second at 1100.
     */
    private static int spot;

    /** A fresh operator, alone at its own spot, past the spawn protection. */
    static ServerPlayer player() {
        ServerPlayer p = TestHost.join();
        TestHost.get().server.getPlayerList().ops.add(p.getUUID());
        p.teleportTo(1000 + 50 * ++spot, 64, 0);
        // The 60 ticks take the new player past its spawn invulnerability, so hurt calls in the
        // tests land.
        TestHost.get().tick(60);
        return p;
    }

    static InjuryState state(ServerPlayer p) {
        return p.getData(InjuryData.STATE);
    }

    private static boolean injured(InjuryState s, Region... regions) {
        // True if any of the given regions is injured, so assertFalse with several regions means
        // that none of them is.
        return Arrays.stream(regions).anyMatch(r -> s.get(r).injured());
    }

    private static boolean modified(ServerPlayer p, Holder<Attribute> attribute, String id) {
        return p.getAttribute(attribute).hasModifier(BelraVia.id(id));
    }

    /**
     * Counts only Sync payloads for this player's entity id sent since index from, so earlier
     * traffic and other players are ignored.
     */
    private static long syncs(Host host, int from, ServerPlayer p) {
        return host.sentToClient.subList(from, host.sentToClient.size()).stream()
                .filter(pl -> pl instanceof InjuryNetwork.Sync sync && sync.entityId() == p.getId()).count();
    }

    @Test
    void meleeHitInjuresTheStruckRegionsAndKeepsHealthFull() {
        Host host = TestHost.get();
        ServerPlayer victim = player();
        ServerPlayer attacker = TestHost.join();
        // The attacker stands two blocks behind in z and is not run through player(), so only the
        // victim has ticked.
        attacker.teleportTo(victim.getX(), victim.getY(), victim.getZ() - 2);
        int sent = host.sentToClient.size();
        assertTrue(victim.hurt(victim.damageSources().playerAttack(attacker), 6));
        InjuryState s = state(victim);
        assertTrue(injured(s, Region.HEAD, Region.NECK, Region.CHEST), "upper body struck");
        assertFalse(injured(s, Region.LEFT_FOOT, Region.RIGHT_FOOT), "feet untouched");
        // The hit of 6 leaves vanilla health at maximum: the injury goes only into the regions.
        assertEquals(victim.getMaxHealth(), victim.getHealth());
        assertTrue(host.sentToClient.subList(sent, host.sentToClient.size()).stream()
                .anyMatch(pl -> pl instanceof InjuryNetwork.ImpactVisual));
        assertTrue(victim.isAlive());
    }

    @Test
    void bleedingWoundDrainsBloodSlowsThePlayerAndSyncsEverySecond() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/injuries test left_thigh cut 6");
        assertTrue(state(p).totalBleeding() > 0);
        int sent = host.sentToClient.size();
        p.setSprinting(true);
        // 200 ticks are 10 seconds, so at least 10 syncs means at least one per second; 0.1 is the
        // vanilla base movement speed, so a value below it shows the slowdown.
        host.tick(200);
        assertTrue(state(p).blood < 100, "blood " + state(p).blood);
        assertTrue(syncs(host, sent, p) >= 10);
        assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.1);
        assertFalse(p.isSprinting());
        // Every First Aid part is still at full health, so bleeding drains only the injury model's
        // blood.
        for (AbstractDamageablePart part : CommonUtils.getDamageModel(p))
            assertEquals(part.getMaxHealth(), part.currentHealth, part.part.name());
    }

    @Test
    void woundsHealWithTime() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/injuries test left_forearm blunt 2");
        // Bruise and pendingBruise are summed, so a shift between the two does not count as
        // healing; only a drop in the sum does.
        float bruise = state(p).get(Region.LEFT_FOREARM).bruise + state(p).get(Region.LEFT_FOREARM).pendingBruise;
        assertTrue(bruise > 0);
        // 2400 ticks are 120 seconds.
        host.tick(20 * 120);
        InjuryState s = state(p);
        assertTrue(s.get(Region.LEFT_FOREARM).bruise + s.get(Region.LEFT_FOREARM).pendingBruise < bruise);
    }

    @Test
    void lowOxygenFaintsThePlayerWhoThenWakes() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/injuries set oxygen 15");
        host.tick(40);
        assertTrue(state(p).fainted());
        // While fainted, movement speed is exactly 0 and an attack speed modifier under the mod's
        // id is present.
        assertEquals(0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(modified(p, Attributes.ATTACK_SPEED, "attack_speed"));
        // 600 ticks later the faint is over and waking seconds follow it.
        host.tick(20 * 30);
        assertFalse(state(p).fainted());
        assertTrue(state(p).wakingSeconds > 0);
        assertTrue(p.isAlive());
    }

    @Test
    void lostFootForcesCrawlingWithoutJumping() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/injuries amputate left_foot");
        host.tick(20);
        // The forced SWIMMING pose is the game's crawling pose; jump strength is 0 and speed falls
        // below 0.03.
        assertEquals(Pose.SWIMMING, p.getForcedPose());
        assertEquals(0, p.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.03);
        host.command(p, "/injuries reattach left_foot");
        host.tick(20);
        // Reattaching clears the forced pose within 20 ticks.
        assertEquals(null, p.getForcedPose());
    }

    @Test
    void brainInjuryBringsNausea() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/organinjury brain 0.6");
        host.tick(20);
        // CONFUSION is the vanilla nausea effect.
        assertTrue(p.hasEffect(MobEffects.CONFUSION));
    }

    @Test
    void criticalBloodLossDealsBleedingDamageThenKills() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        host.command(p, "/injuries set blood 15");
        int revision = state(p).damageRevision;
        host.tick(20 * 12);
        // Over 240 ticks at blood 15, bleeding damage raises damageRevision, yet no region is
        // injured and health stays full.
        assertTrue(state(p).damageRevision > revision, "bleeding damage reached the injury model");
        assertFalse(injured(state(p), Region.values()), "bleeding damage makes no wound");
        assertTrue(p.isAlive());
        assertEquals(p.getMaxHealth(), p.getHealth());
        // At blood 0 the player dies within 20 ticks.
        host.command(p, "/injuries set blood 0");
        host.tick(20);
        assertFalse(p.isAlive());
    }

    @Test
    void injuryOnlyModeKeepsFirstAidPartsFull() {
        ServerPlayer p = player();
        AbstractDamageablePart head = CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.HEAD);
        // The head part is zeroed directly, and one tick later it is full again with no critical
        // condition.
        head.currentHealth = 0;
        TestHost.get().tick();
        assertEquals(head.getMaxHealth(), head.currentHealth);
        assertFalse(CommonUtils.getDamageModel(p).isCriticalConditionActive());
    }

    /** Falls from y 72 onto a stone below, a block at a time as the game moves a falling player. */
    private static void fall(ServerPlayer p) {
        // The stone at y 63 sits under the player's column, and nine one-block moves from y 72
        // land the player on its top at y 64, after an 8-block drop.
        p.level().setBlock(BlockPos.containing(p.getX(), 63, p.getZ()), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(p.getX(), 72, p.getZ());
        for (int i = 0; i < 9; i++) p.move(MoverType.SELF, new Vec3(0, -1, 0));
    }

    @Test
    void uprightFallLandsOnTheFeetAndGlidingFallOnTheTrunk() {
        ServerPlayer upright = player();
        // Adding 0.5 to x and setting z to 0.5 centres the player on a block, so the stone placed
        // beneath is directly under the feet.
        upright.teleportTo(upright.getX() + 0.5, 64, 0.5);
        fall(upright);
        assertTrue(upright.onGround());
        InjuryState s = state(upright);
        assertTrue(injured(s, Region.LEFT_FOOT, Region.RIGHT_FOOT));
        assertFalse(injured(s, Region.HEAD, Region.CHEST));
        ServerPlayer glider = player();
        glider.teleportTo(glider.getX() + 0.5, 64, 0.5);
        // The FALL_FLYING pose makes the same fall strike the trunk instead of the feet.
        glider.setPose(Pose.FALL_FLYING);
        fall(glider);
        s = state(glider);
        assertTrue(injured(s, Region.CHEST, Region.ABDOMEN));
        assertFalse(injured(s, Region.LEFT_FOOT, Region.RIGHT_FOOT));
        assertEquals(glider.getMaxHealth(), glider.getHealth());
    }

    @Test
    void explosionInjuresTheTrunkAndEarDefendersCutTheRinging() {
        Host host = TestHost.get();
        ServerPlayer bare = player();
        ServerPlayer guarded = TestHost.join();
        guarded.teleportTo(bare.getX(), bare.getY(), bare.getZ());
        guarded.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.EAR_DEFENDERS.get()));
        // Using the ear defenders from the hand equips them in the head slot, which the next line
        // checks by tag.
        host.useItem(guarded, InteractionHand.MAIN_HAND);
        assertTrue(guarded.getItemBySlot(EquipmentSlot.HEAD).is(EnvironmentImpacts.HEARING_PROTECTION));
        // The guarded player came from TestHost.join without player()'s ticks, so these 60 ticks
        // take it past its spawn invulnerability before the blast.
        host.tick(60);
        Vec3 center = bare.position().add(0, 1, 3);
        // A power 2 blast with no fire and blocks kept, one block up and three along z from where
        // both players stand.
        new Explosion(host.level, null, center.x, center.y, center.z, 2, false, Explosion.BlockInteraction.KEEP).explode();
        InjuryState b = state(bare), g = state(guarded);
        assertTrue(b.ringingSeconds > 0);
        // Both players stand at the same point, so the lower acoustic trauma for the guarded one
        // comes from the head item.
        assertTrue(b.acousticTrauma > g.acousticTrauma, b.acousticTrauma + " vs " + g.acousticTrauma);
        assertTrue(injured(b, Region.CHEST, Region.ABDOMEN));
        assertTrue(bare.isAlive());
        assertEquals(bare.getMaxHealth(), bare.getHealth());
    }

    /** An arrow loosed 2.5 blocks behind the player at the given height, flying 3 blocks a tick; the host ticks once. */
    private static Arrow shoot(ServerPlayer p, double height) {
        Host host = TestHost.get();
        Arrow arrow = new Arrow(EntityType.ARROW, host.level);
        arrow.setOwner(TestHost.join());
        arrow.teleportTo(p.getX(), p.getY() + height, p.getZ() - 2.5);
        // At 3 blocks a tick, the arrow covers its 2.5-block start gap and crosses the player
        // within the single tick that shoot runs.
        arrow.setDeltaMovement(0, 0, 3);
        host.level.addFreshEntity(arrow);
        host.tick();
        return arrow;
    }

    @Test
    void arrowInjuresAlongItsPath() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        int sent = host.sentToClient.size();
        // At 1.3 blocks up the arrow strikes the chest and no leg region, and it is removed once
        // it sticks.
        assertTrue(shoot(p, 1.3).isRemoved(), "the arrow stuck");
        InjuryState s = state(p);
        assertTrue(injured(s, Region.CHEST));
        assertFalse(injured(s, Region.LEFT_THIGH, Region.RIGHT_THIGH, Region.LEFT_SHIN, Region.RIGHT_SHIN, Region.LEFT_FOOT, Region.RIGHT_FOOT));
        assertTrue(host.sentToClient.subList(sent, host.sentToClient.size()).stream().anyMatch(pl ->
                pl instanceof InjuryNetwork.ImpactVisual v && v.kind() == InjuryState.Kind.PUNCTURE.ordinal()));
        // The newest journal entry records the arrow as its source.
        assertTrue(s.journal.entries().getFirst().source().startsWith("arrow"));
        ServerPlayer q = player();
        // At 0.4 blocks up the arrow strikes the shins or knees and not the trunk or head.
        shoot(q, 0.4);
        assertTrue(injured(state(q), Region.LEFT_SHIN, Region.RIGHT_SHIN, Region.LEFT_KNEE, Region.RIGHT_KNEE));
        assertFalse(injured(state(q), Region.HEAD, Region.CHEST, Region.ABDOMEN));
    }

    @Test
    void aShotPlayerWhoLeavesIsNotKeptByTheHitRecord() {
        WeakReference<ServerPlayer> left = shotAndLeft();
        // System.gc is only a request, so up to 20 calls are made until the weak reference clears.
        for (int i = 0; i < 20 && left.get() != null; i++) System.gc();
        assertNull(left.get());
    }

    /**
     * The player is created in its own method so that no strong reference stays on the test's
     * stack after it returns, leaving only whatever the game keeps, such as the hit record.
     */
    private static WeakReference<ServerPlayer> shotAndLeft() {
        ServerPlayer p = player();
        shoot(p, 1.3);
        TestHost.get().leave(p);
        // One tick after leaving gives the game a chance to drop its references to the player.
        TestHost.get().tick();
        return new WeakReference<>(p);
    }

    @Test
    void fireBurnsWithoutTakingHealth() {
        ServerPlayer p = player();
        // Fire damage of 2 burns at least one region, and vanilla health is unchanged.
        assertTrue(p.hurt(p.damageSources().onFire(), 2));
        assertTrue(Arrays.stream(Region.values()).anyMatch(r -> state(p).get(r).burn > 0));
        assertEquals(p.getMaxHealth(), p.getHealth());
    }

    @Test
    void gasInjuresTheAirwayByCommandAndByTaggedDamage() {
        Host host = TestHost.get();
        ServerPlayer p = player();
        // The gas command with a toxic profile at 0.05 damages the trachea and raises gasBurden.
        host.command(p, "/injuries gas toxic 0.05");
        assertTrue(state(p).organ(Organ.TRACHEA).severity > 0 && state(p).gasBurden > 0);
        ServerPlayer q = player();
        // The damage type is looked up from the registry under the gas_test namespace; hurting
        // with it counts as an inhaled exposure rather than a wound.
        var chlorine = host.registryAccess.registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("gas_test", "chlorine")));
        assertTrue(q.hurt(new DamageSource(chlorine), 4));
        InjuryState s = state(q);
        assertTrue(s.gasIrritation > 0 && s.lungLoss() > 0);
        assertFalse(Arrays.stream(Region.values()).anyMatch(r -> s.get(r).injured()), "no wound");
        assertTrue(s.journal.entries().getFirst().summary().startsWith("Inhaled exposure"));
        assertEquals(q.getMaxHealth(), q.getHealth());
    }
}
