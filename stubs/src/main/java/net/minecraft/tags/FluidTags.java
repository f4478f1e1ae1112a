// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

/**
 * Holds only WATER; Minecraft's FluidTags also defines LAVA and more.
 */
public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("minecraft", "water"));

    private FluidTags() {}
}
