// Plain stand-in for Mianbao's Modern Warfare: only what model_injuries calls.
package net.mcreator.myfirstmod.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A shell rack going off. */
public class ShellrackexplodeProcedure {
    /**
     * The rack at (x, y, z) fires its salvo (ShellrackExplosionSupport), then the shells left on it cook off
     * together: every entity within 8 blocks takes 8 generic damage, 1 less a block away.
     */
    public static void execute(LevelAccessor world, double x, double y, double z) {
        ShellrackExplosionSupport.explodeSalvo(world, x, y, z);
        new Object() {
            void timedLoop() {
                Level level = (Level) world;
                Vec3 center = new Vec3(x, y, z);
                for (Entity target : level.getEntities((Entity) null, new AABB(center, center).inflate(8), e -> e.distanceToSqr(center) < 64))
                    target.hurt(level.damageSources().generic(), (float) (8 - Math.sqrt(target.distanceToSqr(center))));
            }
        }.timedLoop();
    }
}
