// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() { return defaultState; }
}
