package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.InjuryOnlyDamage;
import dev.belravia.compat.FirstAidSupplyBridge;

import ichttt.mods.firstaid.common.items.ItemMedicine;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/** In injury-only mode First Aid's medicines start the injury system's course instead of First Aid's. */
@Mixin(value = ItemMedicine.class, remap = false)
public abstract class FirstAidMedicineMixin {
	/** A medicine that cannot be taken now is not even started. */
	@WrapMethod(method = "use")
	private InteractionResultHolder<ItemStack> belraVia$use(Level level, Player player, InteractionHand hand,
			Operation<InteractionResultHolder<ItemStack>> original) {
		ItemStack stack = player.getItemInHand(hand);
		if (InjuryOnlyDamage.enabled() && FirstAidSupplyBridge.medicine(stack)
				&& !FirstAidSupplyBridge.canUse(player, stack)) return InteractionResultHolder.fail(stack);
		return original.call(level, player, hand);
	}

	/** The finished hold applies the course and spends one dose only when it was applied. */
	@WrapMethod(method = "finishUsingItem")
	private ItemStack belraVia$finish(ItemStack stack, Level level, LivingEntity entity, Operation<ItemStack> original) {
		return InjuryOnlyDamage.enabled() && entity instanceof ServerPlayer player && FirstAidSupplyBridge.medicine(stack)
				? FirstAidSupplyBridge.finish(player, stack) : original.call(stack, level, entity);
	}
}
