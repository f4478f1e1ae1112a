// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    /**
     * Flies one step along its motion (no gravity here). The first entity whose box, grown by 0.3,
     * the step passes through is hit where the path enters its box: NeoForge's ProjectileImpactEvent,
     * then the hit itself, unless a listener cancels.
     */
    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level(), this, from, to, new AABB(from, to).inflate(1.0),
                entity -> entity != getOwner() && entity.canBeHitByProjectile(), 0.3F);
        if (hit != null) {
            hit = new EntityHitResult(hit.getEntity(), hit.getEntity().getBoundingBox().clip(from, to).orElse(to));
            if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) onHitEntity(hit);
        }
        if (!isRemoved()) setPos(to);
    }

    /** Damage grows with speed (2 per block a tick, rounded up); a hurt target keeps the arrow, one that takes nothing deflects it. */
    protected void onHitEntity(EntityHitResult hit) {
        int damage = (int) Math.ceil(getDeltaMovement().length() * 2.0);
        Entity owner = getOwner();
        if (hit.getEntity().hurt(damageSources().arrow(this, owner == null ? this : owner), damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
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
