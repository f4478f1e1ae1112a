// Plain stand-in for Alex's Caves: only what model_injuries calls.
package com.github.alexmodguy.alexscaves.server.entity.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A mine's explosion: it deals the mine's own damage rather than the game's explosion damage. */
public class MineExplosion extends Explosion {
    private final Level level;
    private final Entity source;

    public MineExplosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            BlockInteraction blockInteraction) {
        super(level, source, x, y, z, radius, fire, blockInteraction);
        this.level = level;
        this.source = source;
    }

    /** Each entity within twice the radius takes generic damage: four times the radius at the centre, less with distance. */
    @Override
    public void explode() {
        double reach = radius() * 2;
        for (Entity entity : level.getEntities(source, new AABB(center(), center()).inflate(reach), e -> true)) {
            double closeness = 1 - Math.sqrt(entity.getBoundingBox().distanceToSqr(center())) / reach;
            if (closeness > 0) entity.hurt(level.damageSources().generic(), (float) (closeness * radius() * 4));
        }
    }
}
