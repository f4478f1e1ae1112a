// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import rbasamoyai.createbigcannons.remix.CustomExplosion;

/**
 * A shell's explosion: its block radius is the explosion's radius, its entity radius is its own. The host's
 * explosion pipeline detonates it, dealing the explosion's own damage (the given source is left to that) to the
 * entities within its entity radius.
 */
public class ShellExplosion extends Explosion implements CustomExplosion {
    private final float entityRadius;

    public ShellExplosion(Level level, Entity source, DamageSource damageSource, double x, double y, double z, float radius,
            float entityRadius, boolean fire, BlockInteraction blockInteraction) {
        super(level, source, x, y, z, radius, fire, blockInteraction);
        this.entityRadius = entityRadius;
    }

    @Override
    public float getEntityRadius() {
        return entityRadius;
    }

    @Override
    protected float reach() {
        return entityRadius;
    }
}
