// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray casts against entity boxes, for projectiles and for picking what the player aims at. */
public final class ProjectileUtil {
    /** The nearest entity whose box, grown by the margin, the segment from-to passes through. */
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to,
            AABB area, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity entity : level.getEntities(projectile, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> point = box.clip(from, to);
            if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < best) {
                    hit = entity;
                    best = distance;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }

    /**
     * The nearest entity along from-to within the squared distance; an entity whose box holds the
     * start point is hit at once.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hit = null;
        Vec3 location = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            Optional<Vec3> point = box.clip(from, to);
            if (box.contains(from)) {
                if (best >= 0.0) {
                    hit = entity;
                    location = point.orElse(from);
                    best = 0.0;
                }
            } else if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < best || best == 0.0) {
                    hit = entity;
                    location = point.get();
                    best = distance;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, location);
    }

    private ProjectileUtil() {}
}
