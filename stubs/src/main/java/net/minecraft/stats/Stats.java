// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    public static final ResourceLocation DAMAGE_RESISTED = ResourceLocation.fromNamespaceAndPath("minecraft", "damage_resisted");
}
