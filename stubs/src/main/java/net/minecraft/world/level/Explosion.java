// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** One explosion: where, how big, and what it does to blocks. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    /** How far from the centre the explosion reaches entities: twice the radius. */
    protected float reach() { return radius * 2; }

    /**
     * Detonates: the entities within its reach are gathered, NeoForge's Detonate event lets
     * listeners see (and edit) that list, then each is hurt by its closeness and how much of it
     * sees the centre. Blocks are kept.
     */
    public void explode() {
        float diameter = reach();
        AABB area = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = new ArrayList<>(level.getEntities(source, area, entity -> true));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        for (Entity entity : entities) {
            double closeness = 1 - Math.sqrt(entity.distanceToSqr(center())) / diameter;
            if (closeness <= 0) continue;
            double impact = closeness * getSeenPercent(center(), entity);
            entity.hurt(level.damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2 * 7 * diameter + 1));
        }
    }

    /** The share of sample points on the entity's box that see the centre with no block in the way. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        double dx = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double dy = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double dz = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        if (dx < 0 || dy < 0 || dz < 0) return 0;
        double ox = (1.0 - Math.floor(1.0 / dx) * dx) / 2.0;
        double oz = (1.0 - Math.floor(1.0 / dz) * dz) / 2.0;
        int seen = 0, total = 0;
        for (double a = 0; a <= 1; a += dx)
            for (double b = 0; b <= 1; b += dy)
                for (double c = 0; c <= 1; c += dz) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * a + ox, box.minY + (box.maxY - box.minY) * b,
                            box.minZ + (box.maxZ - box.minZ) * c + oz);
                    if (entity.level().clip(new ClipContext(point, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS) seen++;
                    total++;
                }
        return total == 0 ? 0 : (float) seen / total;
    }

    public enum BlockInteraction { KEEP }
}
