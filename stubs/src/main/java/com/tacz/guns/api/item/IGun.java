// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Implemented by gun items; the ids are stored on the stack. */
public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack.getItem() instanceof IGun gun ? gun : null;
    }

    void setGunId(ItemStack gun, ResourceLocation id);

    void setGunDisplayId(ItemStack gun, ResourceLocation id);
}
