// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level;

/** A level as handed to block and world code. */
public interface LevelAccessor extends BlockGetter {
}
