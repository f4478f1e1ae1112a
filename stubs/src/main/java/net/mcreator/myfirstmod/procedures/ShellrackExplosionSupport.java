// Plain stand-in for Mianbao's Modern Warfare: only what model_injuries calls.
package net.mcreator.myfirstmod.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A shell rack's salvo. */
public class ShellrackExplosionSupport {
    /** The salvo bursts at (x, y, z): every entity within 5 blocks takes 20 generic damage, 4 less a block away. */
    public static void explodeSalvo(LevelAccessor world, double x, double y, double z) {
        Level level = (Level) world;
        Vec3 center = new Vec3(x, y, z);
        for (Entity target : level.getEntities((Entity) null, new AABB(center, center).inflate(5), e -> e.distanceToSqr(center) < 25))
            target.hurt(level.damageSources().generic(), (float) (20 - 4 * Math.sqrt(target.distanceToSqr(center))));
    }
}
