// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and what it stops on. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    /** Which block shapes stop the ray: COLLIDER is the collision shape. */
    public enum Block { COLLIDER }

    /** Which fluids stop the ray: NONE lets it pass through all of them. */
    public enum Fluid { NONE }
}
