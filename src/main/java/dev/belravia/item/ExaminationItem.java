/*
 * A single-stack examination tool. Using it in the air always reports success without starting a
 * timed use. Right-clicking a player reports success, and any other living target passes. The
 * ultrasound flag is stored as a public field and is not read here.
 */
package dev.belravia.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ExaminationItem extends Item {
	public final boolean ultrasound;

	public ExaminationItem(boolean ultrasound) {
		super(new Properties().stacksTo(1));
		this.ultrasound = ultrasound;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return InteractionResultHolder.success(player.getItemInHand(hand));
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player actor, LivingEntity target,
			InteractionHand hand) {
		// There is no actor check here, unlike the medicine and treatment items, so any Player
		// target succeeds.
		if (target instanceof Player) {
			return InteractionResult.sidedSuccess(actor.level().isClientSide);
		}
		return InteractionResult.PASS;
	}
}
