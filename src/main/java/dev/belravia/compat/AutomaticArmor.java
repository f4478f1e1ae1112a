/*
 * Derives an item's armour and toughness in one equipment slot. It gathers the item's modifiers
 * for those two attributes and combines them with ArmorAttributes.value. Each total is then
 * clamped through that attribute's own sanitizeValue. The exposed flag records whether the item
 * declared any such modifier, so callers can tell an item with no armour attributes apart from one
 * whose totals come to zero.
 */
package dev.belravia.compat;

import dev.belravia.core.ArmorAttributes;

import java.util.Collection;
import java.util.LinkedHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the armor and armor toughness modifiers an item stack grants in an
 * equipment slot, keyed by modifier id, and combines them into sanitized values.
 */
public final class AutomaticArmor {
    public record Profile(float defense, float toughness, boolean exposed) {
        /** Weighted protection score from defense and toughness. */
        public float rating() {
            // Defense weighs four times as much as toughness, so defense 6 and toughness 2 rate
            // 13.
            return defense * 2f + toughness * 0.5f;
        }
    }

    public static Profile read(ItemStack stack, EquipmentSlot slot) {
        if (stack.isEmpty()) return new Profile(0f, 0f, false);
        // Keying by modifier id means a later modifier with the same id replaces an earlier one,
        // while insertion order is kept for the combination.
        LinkedHashMap<ResourceLocation, AttributeModifier> defense = new LinkedHashMap<>();
        LinkedHashMap<ResourceLocation, AttributeModifier> toughness = new LinkedHashMap<>();
        stack.forEachModifier(slot, (attribute, modifier) -> {
            if (attribute.is(Attributes.ARMOR)) defense.put(modifier.id(), modifier);
            else if (attribute.is(Attributes.ARMOR_TOUGHNESS)) toughness.put(modifier.id(), modifier);
        });
        return new Profile((float) Attributes.ARMOR.value().sanitizeValue(value(defense.values())),
                (float) Attributes.ARMOR_TOUGHNESS.value().sanitizeValue(value(toughness.values())),
                !defense.isEmpty() || !toughness.isEmpty());
    }

    private static double value(Collection<AttributeModifier> modifiers) {
        return ArmorAttributes.value(modifiers.stream()
                .map(m -> new ArmorAttributes.Modifier(m.amount(), switch (m.operation()) {
                    case ADD_VALUE -> ArmorAttributes.Operation.ADD;
                    case ADD_MULTIPLIED_BASE -> ArmorAttributes.Operation.MULTIPLY_BASE;
                    case ADD_MULTIPLIED_TOTAL -> ArmorAttributes.Operation.MULTIPLY_TOTAL;
                }))
                .toList());
    }

    private AutomaticArmor() {}
}
