// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.munitions;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import rbasamoyai.createbigcannons.config.CBCCfgMunitions;

/** A cannon projectile: it flies along its motion, strikes the first entity its path meets and damages it. */
public abstract class AbstractCannonProjectile extends Projectile {
    protected float damage;
    private final ResourceKey<DamageType> damageType;
    private float mass;

    protected AbstractCannonProjectile(EntityType<? extends AbstractCannonProjectile> type, Level level, float damage,
            ResourceKey<DamageType> damageType) {
        super(type, level);
        this.damage = damage;
        this.damageType = damageType;
    }

    public void setProjectileMass(float mass) {
        this.mass = mass;
    }

    /** Collides along this tick's path, then moves on; a projectile that struck nothing for five seconds is gone. */
    @Override
    public void tick() {
        super.tick();
        clipAndDamage();
        if (!isRemoved()) setPos(position().add(getDeltaMovement()));
        if (tickCount > 100) discard();
    }

    /** The nearest entity whose box, grown by half the projectile's size, this tick's path crosses is struck and stops it. */
    protected void clipAndDamage() {
        Vec3 start = position(), end = start.add(getDeltaMovement());
        double radius = Math.max(getBbWidth(), getBbHeight()) * 0.5;
        Entity struck = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (Entity entity : level().getEntities(this, new AABB(start, end).inflate(radius), Entity::isPickable)) {
            Optional<Vec3> at = entity.getBoundingBox().inflate(radius).clip(start, end);
            if (at.isPresent() && start.distanceToSqr(at.get()) < nearest) {
                nearest = start.distanceToSqr(at.get());
                struck = entity;
            }
        }
        if (struck == null) return;
        onHitEntity(struck, new ProjectileContext(this, CBCCfgMunitions.GriefState.NO_DAMAGE));
        discard();
    }

    /** The struck entity takes the projectile's damage and is pushed by its momentum. */
    protected void onHitEntity(Entity entity, ProjectileContext context) {
        entity.hurt(getEntityDamage(entity), damage);
        entity.setDeltaMovement(entity.getDeltaMovement().add(getDeltaMovement().scale(mass * 0.005)));
    }

    /** The projectile's damage type, caused by whoever fired it, from where it struck: no direct entity. */
    protected DamageSource getEntityDamage(Entity entity) {
        return new DamageSource(entity.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(damageType),
                null, getOwner(), position());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
