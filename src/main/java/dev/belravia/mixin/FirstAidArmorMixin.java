/*
 * Wraps First Aid's ArmorUtils.applyArmor so each armor calculation runs unchanged. Afterwards it
 * reports the incoming damage, the reduced result, the slot and the source to
 * ArmorImpacts.observe. The returned value is never altered.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.compat.ArmorImpacts;

import ichttt.mods.firstaid.common.util.ArmorUtils;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ArmorUtils.class, remap = false)
public abstract class FirstAidArmorMixin {
	@WrapMethod(method = "applyArmor")
	private static float belraVia$armor(Player player, ItemStack armor, DamageSource source,
			float damage, EquipmentSlot slot, Operation<Float> original) {
		float result = original.call(player, armor, source, damage, slot);
		// Observing after the call gives both the before-armor and after-armor damage for this
		// slot.
		ArmorImpacts.observe(player, source, slot, damage, result);
		return result;
	}
}
