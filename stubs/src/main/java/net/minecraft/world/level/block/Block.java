// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private BlockState defaultState = new BlockState(this, Map.of());

    public BlockState defaultBlockState() { return defaultState; }

    /** The fluid standing in this block: none, unless the block is a liquid. */
    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }
}
