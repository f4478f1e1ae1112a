// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A piece of a level that moves on its own: the blocks of its plot, placed in the world by its pose. */
public abstract class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final Level level;
    private final Pose3d pose;
    private final LevelPlot plot;
    private boolean removed;

    protected SubLevel(Level level, Pose3d pose, LevelPlot plot) {
        this.level = level;
        this.pose = pose;
        this.plot = plot;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Level getLevel() {
        return level;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** The sub-level is gone, and the blocks of its plot with it. */
    public void markRemoved() {
        removed = true;
        plot.clear();
    }

    /** Where the plot's blocks stand in the world: plot coordinates in, world coordinates out. */
    public Pose3d logicalPose() {
        return pose;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    /** The world box around the plot's blocks as the pose places them (the plot's corner when it is empty). */
    public BoundingBox3dc boundingBox() {
        AABB box = null;
        for (BlockPos block : plot.blocks()) {
            for (int i = 0; i < 8; i++) {
                Vec3 corner = pose.transformPosition(new Vec3(block.getX() + (i & 1), block.getY() + (i >> 1 & 1), block.getZ() + (i >> 2 & 1)));
                box = box == null ? new AABB(corner, corner) : box.minmax(new AABB(corner, corner));
            }
        }
        Vec3 corner = pose.transformPosition(new Vec3(plot.origin().getX(), plot.origin().getY(), plot.origin().getZ()));
        AABB bounds = box == null ? new AABB(corner, corner) : box;
        return () -> bounds;
    }
}
