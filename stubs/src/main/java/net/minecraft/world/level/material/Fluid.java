// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.level.material;

/** A fluid, as the tags the mod reads (FluidTags.WATER) name it. */
public class Fluid {
}
