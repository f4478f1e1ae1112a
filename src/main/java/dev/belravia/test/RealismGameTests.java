/*
 * Game tests for the injury model: save and load round trips, loading of older schema tags,
 * bounding of malformed saved values, and how armor, resistance, absorption and cancelled events
 * shape injuries from a simulated arrow. The `player` helper builds a fresh fake player with every
 * First Aid part at full health. `handShot` pushes a hit through First Aid's damage pipeline
 * between `ImpactContacts.begin` and `ImpactContacts.end`, so the injury code sees a recorded
 * contact path for the duration of the hit.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.ArmorImpacts;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ArmorResponse;
import dev.belravia.core.FractureType;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import dev.belravia.core.TissueDepth;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.DirectDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names such as "empty" are used without a class-name prefix because of the prefix
 * annotation below.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class RealismGameTests {
    /**
     * A random UUID gives each call its own profile, so tests that need two players get separate
     * ones. The fixed position and body rotation make the hand shot's offsets land on the same
     * body side every time.
     */
    private static ServerPlayer player(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "realism-test"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0;
        AbstractPlayerDamageModel m = CommonUtils.getDamageModel(p);
        // Restores every part to its maximum so part health left from earlier damage cannot change
        // the outcome.
        for (EnumPlayerPart part : EnumPlayerPart.values()) m.getFromEnum(part).currentHealth = m.getFromEnum(part).getMaxHealth();
        return p;
    }

    /**
     * Returns the source so callers can inspect it, though the injury itself is read back from the
     * player's `InjuryData.STATE` attachment.
     */
    private static DamageSource handShot(ServerPlayer p, float damage) {
        Arrow arrow = new Arrow(EntityType.ARROW, p.level());
        // The path runs along z from +2 to -2 at x offset .23 and a height of .455 of the bounding
        // box, which is about 0.82 blocks for a 1.8 tall player; the first armor test expects this
        // path to wound `LEFT_HAND`.
        Vec3 start = p.position().add(.23, p.getBbHeight()*.455, 2), end = p.position().add(.23, p.getBbHeight()*.455, -2);
        ImpactContacts.begin(arrow, p, start, end);
        DamageSource source = p.damageSources().arrow(arrow, p);
        // `end` runs in `finally` so a throwing damage call cannot leave a contact open for later
        // hits or tests.
        try { DamageDistribution.handleDamageTaken(new DirectDamageDistributionAlgorithm(EnumPlayerPart.HEAD, true),
                CommonUtils.getDamageModel(p), damage, p, source, false, false); }
        finally { ImpactContacts.end(); }
        return source;
    }

    @GameTest(template = "empty")
    public static void newConditionsAndCooldownsSurviveSave(GameTestHelper h) {
        // Sets the new fields to distinct non-default values so each assertion can tell a saved
        // value from a default.
        InjuryState s = new InjuryState();
        Injury i = s.get(Region.LEFT_SHIN);
        i.wound = .7f; i.woundDepth = TissueDepth.INTERNAL; i.fracture = 1f; i.fractureType = FractureType.DISPLACED;
        i.nerveDamage = .6f; i.pendingBruise = .8f; i.pendingSwelling = .4f; i.swelling = .3f;
        i.woundStress = .8f; i.fractureStress = .4f; s.oxygenReserve = .2f; s.faintSeconds = 4; s.faintCooldown = 45;
        // Arm activity is transient, so after the round trip it must read 0 rather than 1.
        s.recordArmActivity(true, 1f);
        // Serialises to NBT and reads back into a new `InjuryState`, so the assertions check the
        // stored form rather than the original object.
        InjuryState copy = InjuryData.load(InjuryData.save(s));
        Injury loaded = copy.get(Region.LEFT_SHIN);
        h.assertTrue(loaded.woundDepth == TissueDepth.INTERNAL && loaded.fractureType == FractureType.DISPLACED, "Depth and fracture category must persist");
        h.assertTrue(loaded.nerveDamage == .6f && loaded.pendingBruise == .8f && loaded.pendingSwelling == .4f && loaded.swelling == .3f, "Developing conditions must persist");
        h.assertTrue(loaded.woundStress == .8f && loaded.fractureStress == .4f, "Accumulated activity stress must persist");
        h.assertTrue(copy.oxygenReserve == .2f && copy.faintSeconds == 4 && copy.faintCooldown == 45, "Physiology clocks must persist");
        h.assertTrue(copy.leftArmActivity == 0f, "Transient actions must not persist");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void olderWoundsAndFracturesMigrate(GameTestHelper h) {
        // A schema 3 tag stores only wound and fracture amounts; the depth, fracture-type and
        // physiology keys are absent, so the load must supply defaults for them.
        CompoundTag tag = new CompoundTag(); tag.putInt("Schema", 3);
        CompoundTag part = new CompoundTag(); part.putFloat("Wound", 1f); part.putFloat("Fracture", 1f); tag.put("left_shin", part);
        InjuryState s = InjuryData.load(tag); Injury i = s.get(Region.LEFT_SHIN);
        h.assertTrue(i.woundDepth == TissueDepth.DEEP && i.fractureType == FractureType.STABLE, "Older wounds and fractures need conservative defaults");
        h.assertTrue(i.nerveDamage == 0f && i.pendingSwelling == 0f && s.oxygenReserve == 1f && !s.fainted(), "New conditions start healthy on older saves");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void malformedNewConditionsAreBounded(GameTestHelper h) {
        // Each stored value is out of range or malformed. The expected results are NaN oxygen to
        // 0, 999 faint seconds to 20, a -3 cooldown to 0, infinite nerve damage to 0, a 999
        // pending bruise to 3, and -1 pending swelling to 0.
        CompoundTag tag = new CompoundTag(); tag.putFloat("OxygenReserve", Float.NaN); tag.putInt("FaintSeconds", 999); tag.putInt("FaintCooldown", -3);
        CompoundTag p = new CompoundTag(); p.putFloat("NerveDamage", Float.POSITIVE_INFINITY); p.putFloat("PendingBruise", 999f); p.putFloat("PendingSwelling", -1f); p.putFloat("Wound", 1f); p.putFloat("Fracture", 1f); p.putString("WoundDepth", "unknown"); p.putString("FractureType", "unknown"); tag.put("left_shin", p);
        InjuryState s = InjuryData.load(tag); Injury i = s.get(Region.LEFT_SHIN);
        h.assertTrue(s.oxygenReserve == 0f && s.faintSeconds == 20 && s.faintCooldown == 0, "Physiology is clamped");
        h.assertTrue(i.nerveDamage == 0f && i.pendingBruise == 3f && i.pendingSwelling == 0f, "New tissue values are clamped");
        // An unreadable depth string falls back to `SURFACE`, whereas a depth key missing from a
        // schema 3 save gives `DEEP` in the migration test.
        h.assertTrue(i.woundDepth == TissueDepth.SURFACE && i.fractureType == FractureType.STABLE, "Invalid categories have safe defaults");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void firstAidArmorStopsPenetrationAndLeavesContusion(GameTestHelper h) {
        // Baseline check: the same shot with no armor must wound the hand.
        ServerPlayer bare = player(h); handShot(bare, 2f);
        h.assertTrue(bare.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound > 0f, "Unarmored hand must receive a wound");
        ServerPlayer armored = player(h); armored.setItemSlot(EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        armored.getAttribute(Attributes.ARMOR).setBaseValue(30); armored.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(20);
        Arrow arrow = new Arrow(EntityType.ARROW, armored.level());
        DamageSource source = armored.damageSources().arrow(arrow, armored);
        // This overload also receives the source, and the path runs at a height of 1.2 through the
        // chest.
        ImpactContacts.begin(arrow, armored, armored.position().add(0, 1.2, 2), armored.position().add(0, 1.2, -2), source);
        // Applies injury-only damage directly instead of going through First Aid's distribution.
        try { InjuryOnlyDamage.apply(armored, source, 2f); } finally { ImpactContacts.end(); }
        Injury i = armored.getData(InjuryData.STATE).get(Region.CHEST);
        h.assertTrue(i.bruise > 0f || i.pendingBruise > 0f, "Armor impact should leave a bruise");
        h.assertTrue(i.wound == 0f && i.muscleTear == 0f && i.nerveDamage == 0f, "Stopped penetration must not create deep injuries");
        // Querying after `end` must show no leftover contusion, proving the per-hit armor state
        // was cleared.
        ArmorResponse response = ArmorImpacts.response(armored, source, EquipmentSlot.CHEST, InjuryState.Kind.PUNCTURE);
        h.assertTrue(response.contusion() == 0f, "Armor transaction must be cleared after hit");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void resistanceAndAbsorptionDoNotBecomeArmorBruises(GameTestHelper h) {
        // Resistance amplifier 4 is level V, which in vanilla removes all incoming damage; it must
        // still not register as an armor impact.
        ServerPlayer resistant = player(h); resistant.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 4));
        handShot(resistant, 2f);
        for (Region r : Region.values()) h.assertTrue(!resistant.getData(InjuryData.STATE).get(r).injured(), "Resistance is not a physical armor impact");
        // The max-absorption attribute is raised first because the absorption amount is capped by
        // it, and the next assertion confirms the 10 points actually took hold.
        ServerPlayer absorbed = player(h); absorbed.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(20); absorbed.setAbsorptionAmount(10);
        h.assertTrue(absorbed.getAbsorptionAmount() > 2f, "Test player must have actual absorption");
        handShot(absorbed, 2f);
        for (Region r : Region.values()) h.assertTrue(!absorbed.getData(InjuryData.STATE).get(r).injured(), "Absorption should not generate an armor bruise");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void cancelledDamageDoesNotCreateInjuries(GameTestHelper h) {
        ServerPlayer p = player(h); p.setItemSlot(EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        p.getAttribute(Attributes.ARMOR).setBaseValue(30);
        // Compares the entity by identity so only this test's player has its damage events
        // cancelled.
        Consumer<FirstAidLivingDamageEvent> cancel = e -> { if (e.getEntity() == p) e.setCanceled(true); };
        IEventBus bus = NeoForge.EVENT_BUS;
        // Highest priority makes the cancellation land before listeners that would otherwise
        // record the injury.
        bus.addListener(EventPriority.HIGHEST, cancel);
        // Unregistering in `finally` keeps the listener from cancelling damage in later tests if
        // the shot throws.
        try { handShot(p, 2f); } finally { bus.unregister(cancel); }
        for (Region r : Region.values()) h.assertTrue(!p.getData(InjuryData.STATE).get(r).injured(), "Cancelled hit must not leave an injury");
        h.succeed();
    }
}
