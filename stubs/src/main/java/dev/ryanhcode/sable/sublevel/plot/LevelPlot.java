// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The cube of level blocks (SIZE on each side, from its origin) that holds a sub-level's blocks and block entities. */
public class LevelPlot {
    public static final int SIZE = 4;
    private final Level level;
    private final BlockPos origin;

    public LevelPlot(Level level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public BlockPos origin() {
        return origin;
    }

    public boolean contains(Vec3i pos) {
        return pos.getX() >= origin.getX() && pos.getX() < origin.getX() + SIZE && pos.getY() >= origin.getY()
                && pos.getY() < origin.getY() + SIZE && pos.getZ() >= origin.getZ() && pos.getZ() < origin.getZ() + SIZE;
    }

    /** The positions in the plot that hold a block. */
    public List<BlockPos> blocks() {
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(SIZE - 1, SIZE - 1, SIZE - 1)))
            if (!level.getBlockState(pos).is(Blocks.AIR)) blocks.add(pos.immutable());
        return blocks;
    }

    /** The block entities in the plot. */
    public Iterable<BlockEntity> getBlockEntityActors() {
        List<BlockEntity> actors = new ArrayList<>();
        for (BlockPos pos : blocks()) if (level.getBlockEntity(pos) != null) actors.add(level.getBlockEntity(pos));
        return actors;
    }

    /** Every block of the plot is taken away, block entities and all. */
    public void clear() {
        for (BlockPos pos : blocks()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
