// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid at one position. */
public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public boolean is(TagKey<Fluid> tag) { return tag.contains(type); }
}
