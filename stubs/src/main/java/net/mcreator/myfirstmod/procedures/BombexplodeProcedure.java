// Plain stand-in for Mianbao's Modern Warfare: only what model_injuries calls.
package net.mcreator.myfirstmod.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A bomb's burst. */
public class BombexplodeProcedure {
    /** Every entity within 8 blocks of (x, y, z) takes up to 60 generic damage, less the farther its box is. */
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        Level level = (Level) world;
        Vec3 center = new Vec3(x, y, z);
        for (Entity target : level.getEntities((Entity) null, new AABB(center, center).inflate(8), e -> true)) {
            double closeness = 1 - Math.sqrt(target.getBoundingBox().distanceToSqr(center)) / 8;
            if (closeness > 0) target.hurt(level.damageSources().generic(), (float) (60 * closeness));
        }
    }
}
