// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.block;

import java.util.List;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The block of one ragdoll part, shaped like that part of the body. */
public class RagdollPartBlock extends Block {
    private final VoxelShape shape;

    public RagdollPartBlock(AABB shape) {
        this.shape = new VoxelShape(List.of(shape));
    }

    /** The part's shape within its block, as its sub-level collides. */
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        return shape;
    }
}
