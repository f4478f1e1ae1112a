/*
 * Game tests that push projectile hits, shrapnel fragments, explosions, gas ticks and scoped
 * generic damage into fresh fake players, then read back the injury state attached to each player.
 * Tests that depend on an optional mod pass at once when that mod is absent, and otherwise reach
 * its classes and non-public methods by name through reflection. Scoped tests wrap
 * InjuryOnlyDamage.apply between a begin call and a matching end in a finally block, and several
 * then assert that the classification is gone after end. Comparison tests deal identical damage to
 * an unprotected and a protected player and compare organ severity or bruise load.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.DamageProtection;
import dev.belravia.compat.ExplosionProfiles;
import dev.belravia.compat.ExternalDamageContext;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.GasProfile;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.slf4j.LoggerFactory;

/** Checks for real mod projectiles and scoped damage sources. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class ModProjectileDamageGameTests {
    /**
     * Holds only static test methods and is never instantiated.
     */
    private ModProjectileDamageGameTests() {}

    /**
     * Builds a damage-ready test player. The local subclass makes isInvulnerableTo return false,
     * so no source is refused on invulnerability grounds. Body yaw 0 points the player toward +z,
     * so shots placed at +2 z and moving toward -z strike the front. Getting or setting the
     * reflected field throws if it is missing, and that fails the calling test.
     */
    private static ServerPlayer player(GameTestHelper h) throws Exception {
        class TestPlayer extends FakePlayer {
            TestPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }
            @Override public boolean isInvulnerableTo(DamageSource source) { return false; }
        }
        // A random UUID makes each call a distinct player, which the two-player comparison tests
        // rely on.
        ServerPlayer p = new TestPlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "release-test"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        p.yBodyRot = 0f;
        // Zeroing spawn invulnerability stops the first hit from being swallowed right after the
        // player is created.
        Field field = ServerPlayer.class.getDeclaredField("spawnInvulnerableTime");
        field.setAccessible(true);
        field.set(p, 0);
        return p;
    }

    /**
     * Resolves an entity type from a namespaced id string and creates it in the test level.
     * Callers assert the result is non-null before using it.
     */
    private static Entity entity(GameTestHelper h, String id) {
        return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id)).create(h.getLevel());
    }

    /**
     * Drives one cannon-shell hit without any flight ticks. The shell is placed 1.2 blocks above
     * the player's feet and 2 blocks in front, moving 4 blocks per tick toward the player. The
     * projectile's declared onHitEntity is then called directly with a context built from the
     * shell and the grief-state constant NO_DAMAGE.
     */
    private static void cannonHit(GameTestHelper h, ServerPlayer p, String id) throws Exception {
        Entity shell = entity(h, id);
        h.assertTrue(shell != null, "Registered cannon projectile " + id);
        // A height of 1.2 blocks is chest height on a standing player, which the callers read back
        // as Region.CHEST.
        shell.setPos(p.position().add(0, 1.2, 2));
        shell.setDeltaMovement(0, 0, -4);
        Class<?> base = Class.forName("rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile");
        Class<?> grief = Class.forName("rbasamoyai.createbigcannons.config.CBCCfgMunitions$GriefState");
        Class<?> context = Class.forName("rbasamoyai.createbigcannons.munitions.ProjectileContext");
        // The grief constant is a static field, so it is read with a null receiver.
        Object ctx = context.getConstructor(base, grief).newInstance(shell, grief.getField("NO_DAMAGE").get(null));
        // getDeclaredMethod only finds methods declared on the base class itself, and
        // setAccessible is needed because the method is not public.
        Method hit = base.getDeclaredMethod("onHitEntity", Entity.class, context);
        hit.setAccessible(true);
        hit.invoke(shell, p, ctx);
    }

    @GameTest(template = "empty")
    public static void defaultCbcAutocannonCanPenetrateChestAndBeFatal(GameTestHelper h) throws Exception {
        // When the mod is missing the test succeeds immediately, so the suite still passes without
        // it.
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        ServerPlayer bare = player(h);
        cannonHit(h, bare, "createbigcannons:ap_autocannon");
        InjuryState s = bare.getData(InjuryData.STATE);
        h.assertTrue(s.organ(Organ.HEART).severity >= 0.98f && !bare.isAlive(),
            "Default direct autocannon hit reaches critical traced organs");
        // The round carries a blast tag, yet a direct hit must leave inner-ear severity at exactly
        // zero.
        h.assertTrue(s.organ(Organ.LEFT_INNER_EAR).severity == 0f,
            "Direct CBC hit must not add blast-pressure injury despite its tag");

        // A second, fresh player keeps the armored result independent of the bare one's state.
        ServerPlayer armored = player(h);
        armored.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        cannonHit(h, armored, "createbigcannons:ap_autocannon");
        InjuryState protectedState = armored.getData(InjuryData.STATE);
        // PARTIAL is the expected outcome: the iron plate neither stops the round nor is ignored.
        h.assertTrue(protectedState.get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.PARTIAL,
            "Default AP round must run injury armor rules");
        h.assertTrue(protectedState.organ(Organ.HEART).severity > 0f,
            "A large residual after partial armor penetration still reaches an organ");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void cbcArmorBypassIsPreserved(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        ItemStack plate = Items.IRON_CHESTPLATE.getDefaultInstance();
        p.setItemSlot(EquipmentSlot.CHEST, plate);
        // This shell type differs from the AP autocannon above. It must pass the same iron plate
        // with outcome NONE, with no armor decision recorded by the injury step.
        cannonHit(h, p, "createbigcannons:shot");
        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.NONE
                && s.organ(Organ.HEART).severity >= 0.98f,
            "CBC's explicit armor-bypassing shot passes without a second armor decision");
        // Damage value 0 means the injury armor step left the plate's durability untouched.
        h.assertTrue(plate.getDamageValue() == 0, "Bypassed armor is not worn by injury armor processing");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void cbcShrapnelUsesIndividualFragmentPath(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        Entity burst = entity(h, "createbigcannons:shrapnel_burst");
        h.assertTrue(burst != null, "CBC shrapnel entity exists");
        // The fragment starts 0.8 to the +x side, which is the player's left when facing +z. It
        // sits 2 blocks in front, at 0.455 of body height, about 0.82 blocks on a 1.8-block
        // player, roughly hand height.
        Vec3 start = p.position().add(0.8, p.getBbHeight() * 0.455, 2);
        burst.setPos(start);
        Class<?> sub = Class.forName(
            "rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst$SubProjectile");
        // The fragment is built from two double arrays, and the second one matches the
        // 4-blocks-per-tick motion toward -z used for the cannon shell.
        Object fragment = sub.getConstructor(double[].class, double[].class)
            .newInstance(new double[]{0, 0, 0}, new double[]{0, 0, -4});
        Class<?> base = Class.forName("rbasamoyai.createbigcannons.munitions.big_cannon.shrapnel.ShrapnelBurst");
        Method method = base.getDeclaredMethod("onSubProjectileHitEntity", EntityHitResult.class, sub);
        method.setAccessible(true);
        // The hit point is 2 blocks closer along -z, on the player's front plane, and the fragment
        // is passed so its own path is used rather than the burst's.
        method.invoke(burst, new EntityHitResult(p, start.add(0, 0, -2)), fragment);

        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.get(Region.LEFT_HAND).wound > 0f, "Fragment damages the crossed hand");
        h.assertTrue(s.get(Region.HEAD).wound == 0f && s.get(Region.RIGHT_HAND).wound == 0f
                && s.organ(Organ.HEART).severity == 0f,
            "Individual fragment path and declared sweep size do not choose an unrelated organ");
        // After the call no projectile should still be in scope for unrelated generic damage.
        h.assertTrue(ImpactContacts.activeProjectile(p, p.damageSources().generic()) == null, "Fragment scope is cleared");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void cbcEntityBlastRadiusDiffersFromBlockRadius(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        Class<?> type = Class.forName("rbasamoyai.createbigcannons.munitions.ShellExplosion");
        // Block radius 2 and entity radius 7 are given as distinct values, so the assertion can
        // tell which one ExplosionProfiles reads. The null entity and source and the KEEP
        // interaction limit the explosion to being constructed, not detonated.
        Explosion explosion = (Explosion) type.getConstructor(
                Level.class, Entity.class, DamageSource.class, double.class, double.class, double.class,
                float.class, float.class, boolean.class, Explosion.BlockInteraction.class)
            .newInstance(h.getLevel(), null, null, 0.0, 0.0, 0.0, 2f, 7f, false, Explosion.BlockInteraction.KEEP);
        h.assertTrue(explosion.radius() == 2f && ExplosionProfiles.entityRadius(explosion) == 7f,
            "Hearing uses entity blast power, not the smaller block power");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void scopedGenericBlastAndGasRemainSeparate(GameTestHelper h) throws Exception {
        ServerPlayer p = player(h);
        DamageSource source = p.damageSources().generic();
        // begin takes a kind and a gas profile. Blast passes a kind and no profile, and the gas
        // case below does the reverse.
        ExternalDamageContext.begin(p, source, InjuryState.Kind.BLAST, null);
        try { InjuryOnlyDamage.apply(p, source, 10f); }
        finally { ExternalDamageContext.end(); }
        h.assertTrue(p.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity > 0f,
            "Scoped generic blast receives pressure injury");
        // After end, the same source instance must no longer classify as blast.
        h.assertTrue(ExternalDamageContext.kind(p, source) == null, "Blast classification does not leak to other generic damage");

        ServerPlayer g = player(h);
        DamageSource gas = g.damageSources().generic();
        ExternalDamageContext.begin(g, gas, null, GasProfile.IRRITANT);
        try { InjuryOnlyDamage.apply(g, gas, 1f); }
        finally { ExternalDamageContext.end(); }
        InjuryState s = g.getData(InjuryData.STATE);
        // Gas must produce lung loss while inner-ear severity stays at zero, so the two scoped
        // paths do not bleed into each other.
        h.assertTrue(s.lungLoss() > 0f && s.organ(Organ.LEFT_INNER_EAR).severity == 0f,
            "Gas affects airway without blast injury");
        // Every region must remain uninjured and total bleeding zero, so gas affects only the
        // airway.
        for (Region r : Region.values()) h.assertTrue(!s.get(r).injured(), "Gas does not invent a bruise or wound");
        h.assertTrue(s.totalBleeding() == 0f, "Inhalation does not puncture vessels");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void blastProtectionAlsoProtectsScopedGenericGrenadeDamage(GameTestHelper h) throws Exception {
        ServerPlayer bare = player(h);
        ServerPlayer armored = player(h);
        ItemStack plate = Items.IRON_CHESTPLATE.getDefaultInstance();
        // Blast Protection level 4 is looked up through the live enchantment registry, since
        // enchantments are registry holders.
        plate.enchant(h.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
            .getHolderOrThrow(Enchantments.BLAST_PROTECTION), 4);
        armored.setItemSlot(EquipmentSlot.CHEST, plate);
        // Both players take the same 4-point scoped generic blast, so any difference comes from
        // the enchanted plate.
        for (ServerPlayer p : new ServerPlayer[]{bare, armored}) {
            DamageSource source = p.damageSources().generic();
            ExternalDamageContext.begin(p, source, InjuryState.Kind.BLAST, null);
            try { InjuryOnlyDamage.apply(p, source, 4f); }
            finally { ExternalDamageContext.end(); }
        }
        h.assertTrue(armored.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity
                < bare.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity,
            "Scoped generic grenades retain Blast Protection mitigation");
        Injury a = armored.getData(InjuryData.STATE).get(Region.CHEST);
        Injury b = bare.getData(InjuryData.STATE).get(Region.CHEST);
        // bruise and pendingBruise are summed so the comparison holds whichever of the two the
        // damage landed in.
        h.assertTrue(a.bruise + a.pendingBruise < b.bruise + b.pendingBruise,
            "Defensive enchantments also reduce external injury load");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void scopedProtectionTagsPreserveOriginalSourceAndBypasses(GameTestHelper h) throws Exception {
        ServerPlayer p = player(h);
        // A sonic-boom source is used because the test needs a source that carries the
        // enchantment-bypass tag, asserted below.
        DamageSource source = p.damageSources().sonicBoom(p);
        ItemStack plate = Items.IRON_CHESTPLATE.getDefaultInstance();
        plate.enchant(h.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
            .getHolderOrThrow(Enchantments.PROTECTION), 4);
        p.setItemSlot(EquipmentSlot.CHEST, plate);
        // The scope marks the source as BURN, which protectionSource must expose as the fire tag
        // on a separate view.
        ExternalDamageContext.begin(p, source, InjuryState.Kind.BURN, null);
        try {
            // The view must add IS_FIRE while keeping the original registry key and bypass tags.
            DamageSource view = ExternalDamageContext.protectionSource(p, source);
            h.assertTrue(view.typeHolder().is(DamageTypeTags.IS_FIRE), "Fire predicate sees scoped type-holder tag");
            h.assertTrue(view.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)
                    && view.typeHolder().unwrapKey().equals(source.typeHolder().unwrapKey()),
                "Original bypass and registry identity remain intact");
            // Even with Protection IV on the chest, a 4-point amount comes back as exactly 4,
            // because the view still carries the bypass tag.
            h.assertTrue(DamageProtection.enchantments(p, view, 4f) == 4f,
                "Enchantments do not defeat source bypass");
            h.assertTrue(!source.typeHolder().is(DamageTypeTags.IS_FIRE), "Original source and registry are never retagged");
        } finally {
            ExternalDamageContext.end();
        }
        // Once the scope has ended, protectionSource returns the very same source instance, not a
        // view.
        h.assertTrue(ExternalDamageContext.protectionSource(p, source) == source, "Scoped mitigation view does not leak");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void resistanceProtectsGenericBlastsButRespectsItsOwnBypass(GameTestHelper h) throws Exception {
        ServerPlayer bare = player(h);
        ServerPlayer protectedPlayer = player(h);
        protectedPlayer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
        for (ServerPlayer p : new ServerPlayer[]{bare, protectedPlayer}) {
            DamageSource source = p.damageSources().generic();
            // This assertion guards the premise: generic damage bypasses armor, so only the
            // Resistance effect can reduce it.
            h.assertTrue(source.is(DamageTypeTags.BYPASSES_ARMOR), "Fixture bypasses armor, not potion effects");
            ExternalDamageContext.begin(p, source, InjuryState.Kind.BLAST, null);
            try { InjuryOnlyDamage.apply(p, source, 4f); }
            finally { ExternalDamageContext.end(); }
        }
        // Resistance level 0 (Resistance I) on the protected player must lower inner-ear severity
        // from the identical scoped blast.
        h.assertTrue(protectedPlayer.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity
                < bare.getData(InjuryData.STATE).organ(Organ.LEFT_INNER_EAR).severity,
            "Resistance still mitigates an armor-bypassing generic grenade");
        // Out-of-world and starvation sources must leave the 4-point amount unchanged, even under
        // Resistance.
        h.assertTrue(DamageProtection.resistance(protectedPlayer, protectedPlayer.damageSources().fellOutOfWorld(), 4f) == 4f,
            "Explicit Resistance bypass remains effective");
        h.assertTrue(DamageProtection.resistance(protectedPlayer, protectedPlayer.damageSources().starve(), 4f) == 4f,
            "Effect bypass remains effective");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void loadedCannonProjectileDefinitionsAreFinite(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        Class<?> base = Class.forName("rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile");
        Method props = base.getMethod("getDamageProperties");
        // Counts the matching projectiles actually inspected, so the minimum below can reject a
        // run that silently checked too few.
        int checked = 0;
        Set<String> namespaces = Set.of(
            "createbigcannons", "cbc_at", "cbcmodernwarfare", "cbcmoreshells", "cbc_enhanced_shells");
        // Each registered entity type in the listed namespaces is created, and types that are not
        // cannon projectiles are skipped.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!namespaces.contains(id.getNamespace())) continue;
            Entity projectile = type.create(h.getLevel());
            if (!base.isInstance(projectile)) continue;
            Object damage = props.invoke(projectile);
            h.assertTrue(damage != null, "Loaded projectile properties for " + id);
            // The reflected result is unboxed to float, and a different return type would throw
            // and fail the test. NaN, infinity and negative values are rejected.
            float value = (float) damage.getClass().getMethod("entityDamage").invoke(damage);
            h.assertTrue(Float.isFinite(value) && value >= 0f, "Finite game damage for " + id);
            checked++;
        }
        // At least 10 projectile definitions must have passed, so an empty or partly loaded
        // registry cannot pass vacuously.
        h.assertTrue(checked >= 10, "Registered base CBC projectile definitions were checked");
        LoggerFactory.getLogger(ModProjectileDamageGameTests.class).info(
            "Validated {} loaded CBC-family projectile definitions", checked);
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void actualMianbaoGasTickAddsAirwayTraumaWithoutWound(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("mianbaos_modernwarfare")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        // orElseThrow fails the test if the named gas effect is not registered.
        Holder.Reference<MobEffect> effect = BuiltInRegistries.MOB_EFFECT
            .getHolder(ResourceLocation.parse("mianbaos_modernwarfare:gas")).orElseThrow();
        p.addEffect(new MobEffectInstance(effect, 100));
        // The mod's static gas procedure is invoked with a null receiver, exactly as one effect
        // tick would run it, with the level and the affected player.
        Class.forName("net.mcreator.myfirstmod.procedures.GasworkProcedure")
            .getMethod("execute", LevelAccessor.class, Entity.class).invoke(null, h.getLevel(), p);
        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.lungLoss() > 0f, "Actual generic gas tick reaches airway");
        // Inhalation must reach the airway without marking any region as injured.
        for (Region r : Region.values()) h.assertTrue(!s.get(r).injured(), "Actual inhalation produces no blunt wound");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void expertRecordedArmorStopIsNotAppliedTwice(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("taczexpert")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        p.setItemSlot(EquipmentSlot.CHEST, Items.IRON_CHESTPLATE.getDefaultInstance());
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        Class<?> api = Class.forName("com.ori.taczplus.ballistics.HitInfo");
        Class<?> kind = Class.forName("com.ori.taczplus.ballistics.HitInfo$Kind");
        // An external armor stop of kind PLATE_STEEL is recorded for the arrow before any injury
        // processing, so the injury step can find it.
        api.getMethod("record", Entity.class, int.class, int.class, double.class, kind, Vec3.class)
            .invoke(null, arrow, 1, 1, 1.0, kind.getField("PLATE_STEEL").get(null), p.position());
        DamageSource source = p.damageSources().arrow(arrow, p);
        // The contact path runs from 2 blocks in front to 2 blocks behind at chest height, so it
        // crosses the chest region.
        ImpactContacts.begin(arrow, p, p.position().add(0, 1.2, 2), p.position().add(0, 1.2, -2), source);
        try { InjuryOnlyDamage.apply(p, source, 3f); }
        finally { ImpactContacts.end(); }
        InjuryState s = p.getData(InjuryData.STATE);
        // STOPPED with no chest wound and an untouched heart shows the recorded stop was applied
        // as a surface contusion only.
        h.assertTrue(s.get(Region.CHEST).lastArmor == ArmorBallistics.Outcome.STOPPED
                && s.get(Region.CHEST).wound == 0f && s.organ(Organ.HEART).severity == 0f,
            "Recorded external stop remains a surface contusion");
        // Damage value 0 shows the chestplate was not worn again by the injury armor step.
        h.assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).getDamageValue() == 0,
            "Already processed external armor does not wear a second time");
        h.succeed();
    }
}
