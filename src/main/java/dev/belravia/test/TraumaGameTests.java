/*
 * Game tests that check how contact information and damage type steer InjuryOnlyDamage.apply onto
 * regions, bones and organs. RagdollContacts (part-to-region map plus selected part) and
 * ImpactContacts (a projectile path through the body) are opened before apply and closed in
 * finally, so the context affects only that one call. The explosion tests build sources through
 * blast and compare pressure injuries, shown in lung and inner-ear values, against armour, Blast
 * Protection and absorption hearts. Every test uses a fresh fake player from player.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.RagdollContacts;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.Bone;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import dev.belravia.core.TissueDepth;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class TraumaGameTests {
    /**
     * A random UUID gives every call separate injury data. Fixing the body yaw at 0 gives the
     * along-z arrow path in the chest test a known direction relative to the body.
     */
    private static ServerPlayer player(GameTestHelper h) {
        var p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "trauma-test"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1))); p.yBodyRot = 0f; return p;
    }
    /**
     * Builds an explosion damage source from the registry, with a direct entity and an attacker
     * that may both be null.
     */
    private static DamageSource blast(GameTestHelper h, net.minecraft.world.entity.Entity direct,
                                      net.minecraft.world.entity.Entity attacker) {
        return new DamageSource(h.getLevel().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.EXPLOSION), direct, attacker);
    }

    @GameTest(template = "empty")
    public static void headRagdollCollisionHurtsHeadNotFeet(GameTestHelper h) {
        var p = player(h); UUID id = UUID.randomUUID();
        // Maps the single part to "HEAD" and selects it before the wall impact, so the dose of 12
        // should reach the skull and brain rather than the feet.
        RagdollContacts.begin(p.getUUID(), Map.of(id, "HEAD"));
        try { RagdollContacts.selected(id);
            InjuryOnlyDamage.apply(p, p.damageSources().flyIntoWall(), 12f);
        } finally { RagdollContacts.end(); }
        var s = p.getData(InjuryData.STATE);
        h.assertTrue(s.bone(Bone.SKULL).fracture > 0f && s.organ(Organ.BRAIN).severity > 0f,
                "Physical head collision reaches skull/brain");
        h.assertTrue(!s.get(Region.LEFT_FOOT).injured() && !s.get(Region.RIGHT_FOOT).injured(),
                "Head impact does not become foot injury");
        // After end() no contact may remain for the same player and source, so the scope was fully
        // cleared.
        h.assertTrue(RagdollContacts.contact(p, p.damageSources().flyIntoWall()) == null,
                "Collision scope is cleared"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void penetratingChestTrajectoryReachesOrgans(GameTestHelper h) {
        var p = player(h); var arrow = new Arrow(EntityType.ARROW, h.getLevel());
        var source = p.damageSources().arrow(arrow, p);
        // Enters 2 blocks in front and exits 2 blocks behind at 1.2 above the feet, so the path
        // crosses the chest along the z axis. The test expects an INTERNAL wound with muscle tear,
        // heart damage and lung loss.
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try { InjuryOnlyDamage.apply(p, source, 8f); } finally { ImpactContacts.end(); }
        var s = p.getData(InjuryData.STATE);
        h.assertTrue(s.get(Region.CHEST).woundDepth == TissueDepth.INTERNAL &&
                s.get(Region.CHEST).muscleTear > 0f, "Shared trajectory preserves penetration");
        h.assertTrue(s.organ(Organ.HEART).severity > 0f && s.lungLoss() > 0f,
                "Resolved organ intersections are not discarded by a random miss"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void projectileSourcedExplosionStillUsesPressure(GameTestHelper h) {
        // The iron chestplate is present so that any armour-stop logic could run; the test needs
        // lastArmor to stay NONE because the source type is explosion, even though the direct
        // entity is an arrow.
        var p = player(h); p.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        var arrow = new Arrow(EntityType.ARROW, h.getLevel());
        InjuryOnlyDamage.apply(p, blast(h, arrow, p), 12f);
        var s = p.getData(InjuryData.STATE);
        h.assertTrue(s.lungLoss() > 0f && s.organ(Organ.LEFT_INNER_EAR).severity > 0f,
                "Projectile-origin explosion has pressure consequences");
        h.assertTrue(s.get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.NONE,
                "Explosion is not processed as a stopped bullet"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void blastProtectionReducesPressure(GameTestHelper h) {
        // Two fresh players take the same blast dose of 4; one wears Blast Protection IV on an
        // iron chestplate.
        var bare = player(h); InjuryOnlyDamage.apply(bare, blast(h, null, null), 4f);
        var protectedPlayer = player(h); var plate = Items.IRON_CHESTPLATE.getDefaultInstance();
        plate.enchant(h.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolderOrThrow(Enchantments.BLAST_PROTECTION), 4);
        protectedPlayer.setItemSlot(EquipmentSlot.CHEST, plate);
        InjuryOnlyDamage.apply(protectedPlayer, blast(h, null, null), 4f);
        // The failure message prints both ear values and the enchantment protection figure for the
        // source, so a failing run shows the numbers compared.
        h.assertTrue(protectedPlayer.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity <
                bare.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity,
                "Blast Protection lowers pressure injury: bare=" +
                bare.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity + ", protected=" +
                protectedPlayer.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity +
                ", magic protection=" + net.minecraft.world.item.enchantment.EnchantmentHelper
                .getDamageProtection(protectedPlayer.serverLevel(), protectedPlayer, blast(h, null, null)));
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void absorbedExplosionDoesNotAddPressureInjury(GameTestHelper h) {
        // Raising max absorption to 20 lets setAbsorptionAmount keep all 20 points instead of
        // being clamped lower, which is more than the blast dose of 10.
        var p = player(h); p.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(20.0);
        p.setAbsorptionAmount(20f); InjuryOnlyDamage.apply(p, blast(h, null, null), 10f);
        var s = p.getData(InjuryData.STATE);
        h.assertTrue(s.lungLoss() == 0f && s.organ(Organ.LEFT_INNER_EAR).severity == 0f,
                "Fully absorbed blast leaves no pressure injury");
        // Every region is checked, not only the chest and head, so no surface injury may appear
        // anywhere.
        for (var r : Region.values()) h.assertTrue(!s.get(r).injured(), "Absorbed damage leaves no surface injury");
        h.succeed();
    }
}
