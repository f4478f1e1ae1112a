// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** A recipe over some input; the mod only reads what it makes. */
public interface Recipe<I> {
    ItemStack getResultItem(HolderLookup.Provider registries);
}
