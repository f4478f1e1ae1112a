// Replacement for a projectile library mod: only the members model_injuries calls.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** An entity that releases many small sub-projectiles; subclasses give the sub-projectile size. */
public abstract class ProjectileBurst extends Entity {
    private final List<SubProjectile> subProjectiles = new ArrayList<>();

    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) { super(type, level); }

    public abstract double getSubProjectileWidth();

    public abstract double getSubProjectileHeight();

    public void addSubProjectile(SubProjectile fragment) { subProjectiles.add(fragment); }

    /** A fragment struck an entity on its way. */
    protected abstract void onSubProjectileHitEntity(EntityHitResult hit, SubProjectile fragment);

    /**
     * Each fragment travels its own path, one velocity step a tick from the burst plus its displacement: the
     * nearest entity whose box, grown by half the fragment size, the step crosses is struck and the fragment
     * ends there. The burst is gone once its fragments are, or after two seconds.
     */
    @Override
    public void tick() {
        super.tick();
        double radius = Math.max(getSubProjectileWidth(), getSubProjectileHeight()) * 0.5;
        for (SubProjectile fragment : List.copyOf(subProjectiles)) {
            double[] offset = fragment.displacement(), velocity = fragment.velocity();
            Vec3 start = position().add(offset[0], offset[1], offset[2]);
            Vec3 end = start.add(velocity[0], velocity[1], velocity[2]);
            EntityHitResult hit = null;
            for (Entity entity : level().getEntities(this, new AABB(start, end).inflate(radius), Entity::isPickable)) {
                Optional<Vec3> at = entity.getBoundingBox().inflate(radius).clip(start, end);
                if (at.isPresent() && (hit == null || start.distanceToSqr(at.get()) < start.distanceToSqr(hit.getLocation())))
                    hit = new EntityHitResult(entity, at.get());
            }
            if (hit != null) {
                onSubProjectileHitEntity(hit, fragment);
                subProjectiles.remove(fragment);
            } else {
                for (int i = 0; i < 3; i++) offset[i] += velocity[i];
            }
        }
        if (subProjectiles.isEmpty() || tickCount > 40) discard();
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

    /** One fragment: its offset from the burst and its velocity per tick, as {x, y, z}. */
    public record SubProjectile(double[] displacement, double[] velocity) {}
}
