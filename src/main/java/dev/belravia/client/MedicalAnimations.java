/*
 * Decides whether a stack uses the injector animation.
 */
package dev.belravia.client;

import dev.belravia.core.Medicine;
import dev.belravia.item.MedicineItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class MedicalAnimations {
    private MedicalAnimations() {}

    public static boolean injector(ItemStack stack) {
        // Own medicine items match only the stimulant and never fall through to the registry check
        // below.
        if (stack.getItem() instanceof MedicineItem med) return med.medicine == Medicine.STIMULANT;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Other items match when registered in the "firstaid" namespace with "injector" in their
        // path.
        return id.getNamespace().equals("firstaid") && id.getPath().contains("injector");
    }
}
