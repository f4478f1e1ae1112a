// Replacement for a projectile library mod: only the members model_injuries calls.
package rbasamoyai.ritchiesprojectilelib.projectile_burst;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** An entity that releases many small sub-projectiles; subclasses give the sub-projectile size. */
public abstract class ProjectileBurst extends Entity {
    protected ProjectileBurst(EntityType<? extends ProjectileBurst> type, Level level) { super(type, level); }

    public abstract double getSubProjectileWidth();

    public abstract double getSubProjectileHeight();

    /** One fragment: its offset from the burst and its velocity per tick, as {x, y, z}. */
    public record SubProjectile(double[] displacement, double[] velocity) {}
}
