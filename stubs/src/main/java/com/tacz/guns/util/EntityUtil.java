// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet.EntityResult;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityUtil {
    /**
     * The entities that a projectile's path from start to end crosses, nearest first, each with the
     * point where the path enters its box. The shooter and what projectiles cannot hit are passed
     * over; each entity's box is taken where the shooter saw it (lag compensation).
     */
    public static List<EntityResult> findEntitiesOnPath(Projectile projectile, Vec3 start, Vec3 end) {
        List<EntityResult> hits = new ArrayList<>();
        for (Entity entity : projectile.level().getEntities(projectile, new AABB(start, end).inflate(1.0),
                e -> e != projectile.getOwner() && e.canBeHitByProjectile())) {
            lagCompensatedBox(entity).clip(start, end).ifPresent(at -> hits.add(new EntityResult(entity, at)));
        }
        hits.sort(Comparator.comparingDouble(hit -> hit.hitVec().distanceToSqr(start)));
        return hits;
    }

    /** The entity's box where it stood last tick, which is what the shooter's client showed when the shot was fired. */
    private static AABB lagCompensatedBox(Entity entity) {
        return entity.getBoundingBox().move(entity.xOld - entity.getX(), entity.yOld - entity.getY(), entity.zOld - entity.getZ());
    }

    private EntityUtil() {}
}
