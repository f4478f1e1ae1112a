/*
 * Drives real projectile and explosion code from optional combat mods and checks what the injury
 * state attached to a test player records afterwards: wounds, bruises, armour outcomes, organ
 * severity or blast lung loss. Each test returns success at once when its mod id is absent.
 * Otherwise it builds a fresh player with player(h), constructs the mod's own projectile or
 * explosion, writes private fields with set, and invokes the mod's hit or explode method directly,
 * without ticking. For the tacz tests, taczBullet configures a bullet and fireTacz runs the mod's
 * own path search and hit handler, so armour must be equipped before fireTacz is called.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/// Projectile-family coverage. Mods are optional and reached by reflection, so tests compile without
/// them and succeed immediately when the mod under test is not loaded.
@GameTestHolder("model_injuries") @PrefixGameTestTemplate(false)
public final class ProjectileGameTests {
    /**
     * Builds a fresh, not yet spawned, player at test-relative (1, 2, 1) with every damage-model
     * part restored to its maximum health. Callers add it to the level themselves, and some first
     * equip a chestplate.
     */
    private static ServerPlayer player(GameTestHelper h) throws ReflectiveOperationException {
        // The local subclass answers false for every damage source, so invulnerability never
        // decides whether a hit lands.
        class TestPlayer extends FakePlayer {
            TestPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }
            @Override
            public boolean isInvulnerableTo(DamageSource source) {
                return false;
            }
        }
        TestPlayer p = new TestPlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "projectile-test"));
        p.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        // Body yaw 0 gives the player a fixed facing, which the side-specific region assertions
        // below depend on.
        p.yBodyRot = 0;
        // Old coordinates are set equal to the current ones so that code reading the previous
        // position sees a player that has not moved.
        p.xOld = p.getX();
        p.yOld = p.getY();
        p.zOld = p.getZ();
        set(p, ServerPlayer.class, "spawnInvulnerableTime", 0);
        var model = CommonUtils.getDamageModel(p);
        for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        return p;
    }

    /**
     * Writes a field by reflection, unboxing primitives such as Float to float. The owner must be
     * the class that declares the field, because getDeclaredField does not search superclasses and
     * throws NoSuchFieldException instead.
     */
    private static void set(Object object, Class<?> owner, String name, Object value)
            throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * Each ammunition id gets its own player, so an injury left by the first round cannot satisfy
     * the assertion for the second.
     */
    @GameTest(template = "empty")
    public static void modernAlternateAutocannonNativeHitsWork(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("mianbaos_modernwarfare")) { h.succeed(); return; }
        for (String id : new String[]{"autocannontanshe_2", "autocannontanshe_3"}) {
            ServerPlayer p = player(h); h.getLevel().addNewPlayer(p);
            // create can return null, which the next assertion reports before the entity is used.
            Entity bullet = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("mianbaos_modernwarfare:" + id)).create(h.getLevel());
            h.assertTrue(bullet != null, "Native alternative ammunition must exist: " + id);
            // The round starts 1.2 above the feet and 2 along +z with velocity (0, 0, -4), so its
            // one-tick path crosses the player and ends 2 past it.
            bullet.setPos(p.position().add(0, 1.2, 2));
            bullet.setDeltaMovement(0, 0, -4);
            // getDeclaredMethod looks only at the runtime class itself, so each listed entity
            // class must declare onHitEntity(EntityHitResult) directly.
            Method method = bullet.getClass().getDeclaredMethod("onHitEntity", EntityHitResult.class);
            method.setAccessible(true);
            method.invoke(bullet, new EntityHitResult(p, p.position().add(0, 1.2, 0.15)));
            // Either a chest wound or lung loss passes, so the round may register as a penetrating
            // hit or as a blast.
            h.assertTrue(p.getData(InjuryData.STATE).get(Region.CHEST).wound > 0
                    || p.getData(InjuryData.STATE).lungLoss() > 0, "Native alternative round must create wound/blast injury: " + id);
            // Discarding the player keeps it out of the next iteration's hit.
            p.discard();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void alexNativeMineExplosionCreatesBlastInjury(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("alexscaves")) { h.succeed(); return; }
        ServerPlayer p = player(h); h.getLevel().addNewPlayer(p);
        Class<?> c = Class.forName("com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion");
        // The mine explosion has no source entity and is centred 1 above the player's feet. Its
        // block interaction is KEEP.
        Object blast = c.getConstructor(Level.class, Entity.class, double.class, double.class, double.class,
                float.class, boolean.class, Explosion.BlockInteraction.class).newInstance(
                h.getLevel(), null, p.getX(), p.getY() + 1, p.getZ(), 4F, false, Explosion.BlockInteraction.KEEP);
        // explode is called directly, so its damage is applied before the assertion reads the
        // state.
        c.getMethod("explode").invoke(blast);
        h.assertTrue(p.getData(InjuryData.STATE).lungLoss() > 0, "Alex custom native mine damage must use blast pressure");
        p.discard();
        h.succeed();
    }

    /**
     * Builds a tacz kinetic bullet that is not added to the level. It is aimed along -z through
     * the chest height used elsewhere, with armorIgnore set to ignore. The damage list holds one
     * pair built from (100F, dose), and distanceAmount is 100F. For example, taczBullet(h, p, 9,
     * 1) yields the pair (100F, 9F) and armorIgnore 1.
     */
    private static Entity taczBullet(GameTestHelper h, ServerPlayer p, float dose, float ignore)
            throws ReflectiveOperationException {
        Class<?> c = Class.forName("com.tacz.guns.entity.EntityKineticBullet");
        // The entity type comes from the class's public static TYPE field, which get(null) reads.
        Entity bullet = (Entity) c.getConstructor(net.minecraft.world.entity.EntityType.class, Level.class)
                .newInstance(c.getField("TYPE").get(null), h.getLevel());
        Vec3 start = p.position().add(0, 1.2, 2);
        bullet.setPos(start);
        bullet.setDeltaMovement(0, 0, -4);
        set(bullet, c, "startPos", start);
        set(bullet, c, "armorIgnore", ignore);
        for (String key : new String[]{"gunId", "gunDisplayId"}) set(bullet, c, key, ResourceLocation.parse("tacz:ak47"));
        set(bullet, c, "ammoId", ResourceLocation.parse("tacz:762x39"));
        set(bullet, c, "distanceAmount", 100F);
        Class<?> pair = Class.forName("com.tacz.guns.resource.pojo.data.gun.ExtraDamage$DistanceDamagePair");
        java.util.LinkedList<Object> doses = new java.util.LinkedList<>();
        doses.add(pair.getConstructor(float.class, float.class).newInstance(100F, dose));
        set(bullet, c, "damageAmount", doses);
        return bullet;
    }

    /**
     * Adds the player to the level first so that the mod's path search can find it. It then
     * searches the segment from the bullet's position to position plus velocity, wraps the first
     * result in a TacHitResult and passes the same endpoints to the private onHitEntity.
     */
    private static void fireTacz(GameTestHelper h, ServerPlayer p, Entity bullet) throws ReflectiveOperationException {
        h.getLevel().addNewPlayer(p);
        Vec3 start = bullet.position();
        Vec3 end = start.add(bullet.getDeltaMovement());
        Class<?> util = Class.forName("com.tacz.guns.util.EntityUtil");
        List<?> hits = (List<?>) util.getMethod("findEntitiesOnPath", Projectile.class, Vec3.class, Vec3.class)
                .invoke(null, bullet, start, end);
        // This assertion runs before getFirst, which would throw on an empty list.
        h.assertTrue(!hits.isEmpty(), "Native TaCZ torso collision must find target");
        Class<?> hitClass = Class.forName("com.tacz.guns.util.TacHitResult");
        Object hit = hitClass.getConstructor(Class.forName("com.tacz.guns.entity.EntityKineticBullet$EntityResult"))
                .newInstance(hits.getFirst());
        Method method = bullet.getClass().getDeclaredMethod("onHitEntity", hitClass, Vec3.class, Vec3.class);
        method.setAccessible(true);
        method.invoke(bullet, hit, start, end);
    }

    /**
     * Compared with the next test, only the dose differs: 9 here, 30 there, both with armorIgnore
     * 1 against a netherite chestplate.
     */
    @GameTest(template = "empty")
    public static void nativeTaczNetheriteStopsBypassFraction(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("tacz")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        fireTacz(h, p, taczBullet(h, p, 9, 1));
        var s = p.getData(InjuryData.STATE);
        var i = s.get(Region.CHEST);
        h.assertTrue(i.lastArmor == dev.belravia.core.ArmorBallistics.Outcome.STOPPED,
                "Native TaCZ raw load below netherite rating must stop, even with bypass fraction");
        // Immediate bruise and pending bruise are summed, so blunt trauma recorded in either field
        // passes.
        h.assertTrue(i.wound == 0 && i.bruise + i.pendingBruise > 0,
                "Stopped native round transfers blunt contusion without puncture");
        // Heart severity and lung loss must both stay zero when the armour outcome is STOPPED.
        h.assertTrue(s.organ(dev.belravia.core.Organ.HEART).severity == 0 && s.lungLoss() == 0,
                "Stopped native round must spare internal organs");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void nativeTaczHighLoadCanPenetrateNetherite(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("tacz")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        fireTacz(h, p, taczBullet(h, p, 30, 1));
        var i = p.getData(InjuryData.STATE).get(Region.CHEST);
        // The same setup with dose 30 must leave an outcome other than STOPPED together with a
        // chest wound.
        h.assertTrue(i.lastArmor != dev.belravia.core.ArmorBallistics.Outcome.STOPPED && i.wound > 0,
                "Netherite must not stop every native load");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void modernDirectWeaponStationRoundUsesBluntArmorOutcome(GameTestHelper h)
            throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("mianbaos_modernwarfare")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        p.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, Items.NETHERITE_CHESTPLATE.getDefaultInstance());
        // The class is loaded by name so that isInstance can confirm the registry entry produces
        // that exact entity class.
        Class<?> c = Class.forName("net.mcreator.myfirstmod.entity.AutocannontansheEntity");
        var type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("mianbaos_modernwarfare:autocannontanshe"));
        Entity bullet = type.create(h.getLevel());
        h.assertTrue(c.isInstance(bullet), "Modern native projectile must be registered");
        bullet.setPos(p.position().add(0, 1.2, 2));
        bullet.setDeltaMovement(0, 0, -4);
        // This persistent-data flag selects the round mode that the assertion below expects to
        // stop on netherite as blunt injury, with no wound.
        bullet.getPersistentData().putBoolean("MianbaoDirectDamageWeaponStationShell", true);
        Method method = c.getDeclaredMethod("onHitEntity", EntityHitResult.class);
        method.setAccessible(true);
        // The hit is delivered straight to onHitEntity, at 0.15 in front of the player at height
        // 1.2.
        method.invoke(bullet, new EntityHitResult(p, p.position().add(0, 1.2, 0.15)));
        var i = p.getData(InjuryData.STATE).get(Region.CHEST);
        h.assertTrue(i.lastArmor == dev.belravia.core.ArmorBallistics.Outcome.STOPPED && i.wound == 0
                && i.bruise + i.pendingBruise > 0, "Modern direct mode stops as blunt injury, without detonating");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void modernNativeRadialBombCanCauseImmediateBlastFailure(GameTestHelper h)
            throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("mianbaos_modernwarfare")) { h.succeed(); return; }
        ServerPlayer p = player(h); h.getLevel().addNewPlayer(p);
        // The procedure is a static method, so invoke receives null as its target. The player is
        // passed both as the position source and as the entity argument.
        Class<?> c = Class.forName("net.mcreator.myfirstmod.procedures.BombexplodeProcedure");
        c.getMethod("execute", LevelAccessor.class, double.class, double.class, double.class, Entity.class)
                .invoke(null, h.getLevel(), p.getX(), p.getY() + 1, p.getZ(), p);
        h.assertTrue(p.getData(InjuryData.STATE).lungLoss() > 0,
                "Modern native generic radial damage must be recognized as blast");
        // No ticks pass between the call and this check, so death has to happen inside the
        // procedure call itself.
        h.assertTrue(!p.isAlive(), "Severe nearby bomb must not only cause delayed bleeding");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void actualTaczExplosiveChestHitIsFatal(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("tacz")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        Class<?> bulletClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet");
        net.minecraft.world.entity.EntityType<?> type = (net.minecraft.world.entity.EntityType<?>) bulletClass
                .getField("TYPE").get(null);
        Entity bullet = (Entity) bulletClass.getConstructor(net.minecraft.world.entity.EntityType.class,
                Level.class).newInstance(type, h.getLevel());
        // The end is start plus (0, 0, -4), and the velocity is set to end minus start, so the
        // path search and the hit handler see the same segment.
        Vec3 start = p.position().add(0, 1.35, 2), end = start.add(0, 0, -4);
        bullet.setPos(start);
        bullet.setDeltaMovement(end.subtract(start));
        set(bullet, bulletClass, "startPos", start);
        set(bullet, bulletClass, "gunId", ResourceLocation.parse("tacz:ak47"));
        set(bullet, bulletClass, "gunDisplayId", ResourceLocation.parse("tacz:ak47"));
        set(bullet, bulletClass, "ammoId", ResourceLocation.parse("tacz:762x39"));
        set(bullet, bulletClass, "distanceAmount", 100F);
        Class<?> pairClass = Class.forName("com.tacz.guns.resource.pojo.data.gun.ExtraDamage$DistanceDamagePair");
        java.util.LinkedList<Object> doses = new java.util.LinkedList<>();
        // A dose of 3F is used here, and the chest damage this test expects has to come from the
        // explosion fields set below: explosion on, explosionDamage 20F and explosionRadius 4F.
        doses.add(pairClass.getConstructor(float.class, float.class).newInstance(100F, 3F));
        set(bullet, bulletClass, "damageAmount", doses);
        set(bullet, bulletClass, "explosion", true);
        set(bullet, bulletClass, "explosionDamage", 20F);
        set(bullet, bulletClass, "explosionRadius", 4F);
        // The player is added after the bullet is configured but before the search, which only
        // finds entities already in the level.
        h.getLevel().addNewPlayer(p);
        Class<?> util = Class.forName("com.tacz.guns.util.EntityUtil");
        List<?> hits = (List<?>) util.getMethod("findEntitiesOnPath", Projectile.class, Vec3.class, Vec3.class)
                .invoke(null, bullet, start, end);
        h.assertTrue(!hits.isEmpty(), "Explosive round must find torso target");
        Class<?> entityResultClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet$EntityResult");
        Class<?> hitClass = Class.forName("com.tacz.guns.util.TacHitResult");
        Object hit = hitClass.getConstructor(entityResultClass).newInstance(hits.getFirst());
        Method method = bulletClass.getDeclaredMethod("onHitEntity", hitClass, Vec3.class, Vec3.class);
        method.setAccessible(true);
        method.invoke(bullet, hit, start, end);
        // The heart must reach severity 0.98 or more from this single call.
        h.assertTrue(p.getData(InjuryData.STATE).organ(dev.belravia.core.Organ.HEART).severity >= .98F,
                "Confirmed penetrating torso detonation must damage heart immediately");
        h.assertTrue(!p.isAlive(), "Severe internal explosive hit must not merely wait for bleeding");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void actualTaczHitUsesItsTrajectory(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("tacz")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        Class<?> bulletClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet");
        net.minecraft.world.entity.EntityType<?> type = (net.minecraft.world.entity.EntityType<?>) bulletClass
                .getField("TYPE").get(null);
        Entity bullet = (Entity) bulletClass.getConstructor(net.minecraft.world.entity.EntityType.class,
                Level.class).newInstance(type, h.getLevel());
        // The path runs 0.4 to the side of the player's position at 0.455 of its box height. The
        // first assertion requires the mod's own search to count this path as a hit.
        Vec3 start = p.position().add(.4, p.getBbHeight() * .455, 2), end = start.add(0, 0, -4);
        bullet.setPos(start);
        bullet.setDeltaMovement(end.subtract(start));
        set(bullet, bulletClass, "startPos", start);
        set(bullet, bulletClass, "gunId", ResourceLocation.parse("tacz:ak47"));
        set(bullet, bulletClass, "gunDisplayId", ResourceLocation.parse("tacz:ak47"));
        set(bullet, bulletClass, "ammoId", ResourceLocation.parse("tacz:762x39"));
        set(bullet, bulletClass, "distanceAmount", 100F);
        Class<?> pairClass = Class.forName("com.tacz.guns.resource.pojo.data.gun.ExtraDamage$DistanceDamagePair");
        java.util.LinkedList<Object> doses = new java.util.LinkedList<>();
        doses.add(pairClass.getConstructor(float.class, float.class).newInstance(100F, 1F));
        set(bullet, bulletClass, "damageAmount", doses);
        Class<?> entityResultClass = Class.forName("com.tacz.guns.entity.EntityKineticBullet$EntityResult");
        h.getLevel().addNewPlayer(p);
        Class<?> util = Class.forName("com.tacz.guns.util.EntityUtil");
        Method find = util.getMethod("findEntitiesOnPath", Projectile.class, Vec3.class, Vec3.class);
        @SuppressWarnings("unchecked") List<Object> hits = (List<Object>) find.invoke(null, bullet, start, end);
        h.assertTrue(!hits.isEmpty(), "Actual TaCZ collision search must register the exposed arm outside the vanilla box");
        // A parallel path with the same sideways offset, at 0.94 of the height, must return no
        // hits.
        Vec3 miss = p.position().add(.4, p.getBbHeight() * .94, 2);
        h.assertTrue(((List<?>) find.invoke(null, bullet, miss, miss.add(0, 0, -4))).isEmpty(),
                "Actual TaCZ rejects empty space beside the head");
        Object entityResult = hits.getFirst();
        Class<?> hitClass = Class.forName("com.tacz.guns.util.TacHitResult");
        Object hit = hitClass.getConstructor(entityResultClass).newInstance(entityResult);
        Method method = bulletClass.getDeclaredMethod("onHitEntity", hitClass, Vec3.class, Vec3.class);
        method.setAccessible(true);
        method.invoke(bullet, hit, start, end);
        var injuries = p.getData(InjuryData.STATE);
        // The wound must land on the left hand crossed by the path, and the head must stay
        // unwounded.
        h.assertTrue(injuries.get(Region.LEFT_HAND).wound > 0, "Actual TaCZ method must wound the crossed hand");
        h.assertTrue(injuries.get(Region.HEAD).wound == 0, "TaCZ hand hit must not randomly become head damage");
        // After the upper arm is amputated, rerunning the unchanged original path must return an
        // empty list. This shows that the search reads the injury state.
        injuries.amputate(Region.LEFT_UPPER_ARM);
        h.assertTrue(((List<?>) find.invoke(null, bullet, start, end)).isEmpty(), "Actual TaCZ skips a missing arm");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void actualCannonCollisionRegistersExposedArm(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        ServerPlayer p = player(h); h.getLevel().addNewPlayer(p);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("createbigcannons:shot"));
        Entity shell = type.create(h.getLevel());
        Class<?> base = Class.forName("rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile");
        // The radius is half the shell's larger bounding dimension.
        double radius = Math.max(shell.getBbWidth(), shell.getBbHeight()) * .5;
        // The sideways offset is 0.3 + radius + 0.04, so the next assertion's segment clears the
        // player's box inflated by that radius. AABB.clip returns an empty Optional on a miss.
        Vec3 start = p.position().add(.3 + radius + .04, p.getBbHeight() * .69, 2);
        h.assertTrue(p.getBoundingBox().inflate(radius).clip(start, start.add(0, 0, -4)).isEmpty(),
                "CBC test trajectory must miss the old inflated rectangle");
        shell.setPos(start);
        shell.setDeltaMovement(0, 0, -4);
        // Mass 10 and the private damage field at 1F are set before clipAndDamage, which runs the
        // mod's collision and damage once without ticking.
        base.getMethod("setProjectileMass", float.class).invoke(shell, 10F);
        set(shell, base, "damage", 1F);
        Method clip = base.getDeclaredMethod("clipAndDamage");
        clip.setAccessible(true);
        clip.invoke(shell);
        // The wound must appear on LEFT_UPPER_ARM even though the inflated box was missed.
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_UPPER_ARM).wound > 0,
                "Actual CBC collision path must injure the exposed arm");
        p.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void actualCannonHitWithoutDirectEntityUsesShellSize(GameTestHelper h)
            throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("createbigcannons")) { h.succeed(); return; }
        ServerPlayer p = player(h);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("createbigcannons:shot"));
        Entity shell = type.create(h.getLevel());
        h.assertTrue(shell != null, "CBC solid shot must be registered");
        double radius = Math.max(shell.getBbWidth(), shell.getBbHeight()) * .5;
        // The start height is chosen so that start plus radius lands 0.04 below 0.76 of the
        // player's height. The message at the head assertion calls that edge below the neck.
        Vec3 start = p.position().add(0, p.getBbHeight() * .76 - radius - .04, 2);
        shell.setPos(start);
        shell.setDeltaMovement(0, 0, -4);
        Class<?> base = Class.forName("rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile");
        base.getMethod("setProjectileMass", float.class).invoke(shell, 10F);
        set(shell, base, "damage", 2F);
        Class<?> grief = Class.forName("rbasamoyai.createbigcannons.config.CBCCfgMunitions$GriefState");
        Class<?> context = Class.forName("rbasamoyai.createbigcannons.munitions.ProjectileContext");
        // The ProjectileContext is built with the NO_DAMAGE grief state read from the enum's
        // static field.
        Object ctx = context.getConstructor(base, grief).newInstance(shell, grief.getField("NO_DAMAGE").get(null));
        Method damageMethod = base.getDeclaredMethod("getEntityDamage", Entity.class);
        damageMethod.setAccessible(true);
        // getEntityDamage is called only to prove that this shell's damage source has no direct
        // entity, the case this test targets.
        var source = (net.minecraft.world.damagesource.DamageSource) damageMethod.invoke(shell, p);
        h.assertTrue(source.getDirectEntity() == null, "Test must exercise CBC's missing-direct-entity case");
        Method hit = base.getDeclaredMethod("onHitEntity", Entity.class, context);
        hit.setAccessible(true);
        // onHitEntity receives the player directly, so no path search is involved here.
        hit.invoke(shell, p, ctx);
        // Counts the regions with a positive wound. More than one is required, and the head must
        // not be among them.
        long injured = java.util.Arrays.stream(Region.values())
                .filter(r -> p.getData(InjuryData.STATE).get(r).wound > 0).count();
        h.assertTrue(injured > 1, "Broad actual CBC shell must injure more than one contacted region");
        h.assertTrue(p.getData(InjuryData.STATE).get(Region.HEAD).wound == 0,
                "Shell whose upper edge is below the neck must not randomly injure head");
        h.succeed();
    }
}
