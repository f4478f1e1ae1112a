// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class EnchantmentHelper {
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    /** Sum of the protection that the enchantments on the worn armor give against this damage. */
    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        float total = 0;
        for (EquipmentSlot slot : ARMOR) {
            // Only the four armor slots are read, while Minecraft checks each slot that an
            // enchantment lists and the enchantment's own damage conditions.
            Map<Holder<Enchantment>, Integer> enchantments = entity.getItemBySlot(slot).get(DataComponents.ENCHANTMENTS);
            if (enchantments == null) continue;
            for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
                Enchantment enchantment = entry.getKey().value();
                if (enchantment.protectsAgainst() == null || source.is(enchantment.protectsAgainst()))
                    total += enchantment.protectionPerLevel() * entry.getValue();
            }
        }
        return total;
    }

    private EnchantmentHelper() {}
}
