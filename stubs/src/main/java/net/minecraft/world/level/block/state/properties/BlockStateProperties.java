// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final Property<Direction> FACING = new Property<>("facing", List.of(Direction.values()));
    /**
     * Minecraft orders these NORTH, EAST, SOUTH, WEST instead.
     */
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing",
            List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    private BlockStateProperties() {}
}
