// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.entity;

import com.tacz.guns.resource.pojo.data.gun.ExtraDamage.DistanceDamagePair;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;
import java.util.LinkedList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.apache.commons.lang3.tuple.Pair;
import standin.Tacz;

/**
 * A fired bullet. Each tick it flies one step of its motion; the nearest entity on that step
 * (EntityUtil.findEntitiesOnPath) is hit and the bullet is gone. A hit damages the entity part it
 * struck: the armorIgnore fraction of the damage through the armor-piercing source (right), the
 * rest through the normal source (left); an explosive round then bursts there. The damage is that
 * of the first pair whose distance the bullet has not flown past; past distanceAmount it is removed.
 */
public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = EntityType.Builder.<EntityKineticBullet>of(EntityKineticBullet::new, MobCategory.MISC)
            .sized(0.0625F, 0.0625F).build("bullet");
    private static final ResourceKey<DamageType> BULLET = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("tacz", "bullet"));
    private static final ResourceKey<DamageType> BULLET_IGNORE_ARMOR = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("tacz", "bullet_ignore_armor"));
    private Vec3 startPos = Vec3.ZERO;
    private float armorIgnore;
    private ResourceLocation gunId;
    private ResourceLocation gunDisplayId;
    private ResourceLocation ammoId;
    private float distanceAmount;
    private LinkedList<DistanceDamagePair> damageAmount = new LinkedList<>();
    private boolean explosion;
    private float explosionDamage;
    private float explosionRadius;

    public EntityKineticBullet(EntityType<? extends EntityKineticBullet> type, Level level) { super(type, level); }

    /** Fired by the shooter from its eyes along its look, with the gun pack's figures for that gun. */
    public EntityKineticBullet(LivingEntity shooter, ResourceLocation gunId, ResourceLocation gunDisplayId, Tacz.Gun gun) {
        this(TYPE, shooter.level());
        Tacz.Bullet bullet = gun.getBulletData();
        setOwner(shooter);
        startPos = shooter.getEyePosition();
        setPos(startPos);
        setDeltaMovement(shooter.getLookAngle().scale(bullet.speed()));
        this.gunId = gunId;
        this.gunDisplayId = gunDisplayId;
        ammoId = ResourceLocation.parse(gun.ammo());
        armorIgnore = bullet.getExtraDamage() == null ? 0 : bullet.getExtraDamage().getArmorIgnore();
        distanceAmount = bullet.distance();
        damageAmount.add(new DistanceDamagePair(bullet.distance(), bullet.getDamageAmount()));
        if (bullet.getExplosionData() != null) {
            explosion = true;
            explosionDamage = bullet.getExplosionData().damage();
            explosionRadius = bullet.getExplosionData().radius();
        }
    }

    /** The entity a bullet's path crosses and where it enters it. */
    public record EntityResult(Entity entity, Vec3 hitVec) {}

    /** The struck part (hitPart) and the entity it belongs to (core); the same entity when it has no parts. */
    public record MaybeMultipartEntity(Entity hitPart, Entity core) {}

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        List<EntityResult> hits = EntityUtil.findEntitiesOnPath(this, from, to);
        if (!hits.isEmpty()) {
            onHitEntity(new TacHitResult(hits.getFirst()), from, to);
            discard();
        } else if (startPos.distanceTo(to) > distanceAmount) {
            discard();
        } else {
            setPos(to);
        }
    }

    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        Entity entity = result.getEntity();
        double flown = startPos.distanceTo(result.getLocation());
        float damage = damageAmount.stream().filter(pair -> flown <= pair.distance()).findFirst()
                .orElse(damageAmount.isEmpty() ? new DistanceDamagePair(0, 0) : damageAmount.getLast()).damage();
        tacAttackEntity(new MaybeMultipartEntity(entity, entity), damage, Pair.of(source(BULLET), source(BULLET_IGNORE_ARMOR)));
        if (explosion) {
            // the round bursts where it struck: each entity within the radius is hurt by the burst's damage, less with distance
            Vec3 at = result.getLocation();
            for (Entity near : level().getEntities(this, new AABB(at, at).inflate(explosionRadius), e -> true)) {
                double closeness = 1 - Math.sqrt(near.getBoundingBox().distanceToSqr(at)) / explosionRadius;
                if (closeness <= 0) continue;
                near.invulnerableTime = 0;
                near.hurt(damageSources().explosion(this, getOwner()), (float) (explosionDamage * closeness));
            }
        }
    }

    private void tacAttackEntity(MaybeMultipartEntity target, float damage, Pair<DamageSource, DamageSource> sources) {
        float piercing = damage * Math.clamp(armorIgnore, 0f, 1f);
        target.hitPart().hurt(sources.getLeft(), damage - piercing);
        if (piercing > 0) {
            target.hitPart().invulnerableTime = 0;
            target.hitPart().hurt(sources.getRight(), piercing);
        }
    }

    private DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type), this, getOwner());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /** Bullets are not saved. */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
