/*
 * Wraps an InjuryState.Treatment as a stackable supply used by holding for 60 ticks. use() goes
 * through TeamCare when the player has a care target and otherwise asks
 * InjuryEvents.beginTreatment. finishUsingItem() hands off to TeamCare.finish or
 * InjuryEvents.finishTreatment, and the stack they return replaces the held one. No injury state
 * is changed in this class itself.
 */
package dev.belravia.item;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.TeamCare;
import dev.belravia.core.InjuryState;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class TreatmentItem extends Item {
	public final InjuryState.Treatment treatment;

	public TreatmentItem(InjuryState.Treatment treatment) {
		super(new Properties().stacksTo(16));
		this.treatment = treatment;
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player actor, LivingEntity target,
			InteractionHand hand) {
		if (target instanceof Player && target != actor) {
			return InteractionResult.sidedSuccess(actor.level().isClientSide);
		}
		return InteractionResult.PASS;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// A non-negative careTargetId routes the use to TeamCare.begin, and its result picks
		// consume or fail.
		if (player.getData(InjuryData.STATE).careTargetId >= 0) {
			return TeamCare.begin(player, hand)
					? InteractionResultHolder.consume(player.getItemInHand(hand))
					: InteractionResultHolder.fail(player.getItemInHand(hand));
		}
		// When beginTreatment declines, the result is success rather than fail, so the click still
		// counts as handled without a timed use.
		return InjuryEvents.beginTreatment(player, hand)
				? InteractionResultHolder.consume(player.getItemInHand(hand))
				: InteractionResultHolder.success(player.getItemInHand(hand));
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// 60 ticks is 3 seconds at 20 ticks per second.
		return 60;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BLOCK;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Team care finishes on the server only, since the check requires a ServerPlayer.
		if (entity instanceof ServerPlayer player && TeamCare.active(player)) {
			return TeamCare.finish(player, stack);
		}
		// Any Player, client side included, reaches finishTreatment. Non-player entities get the
		// stack back unchanged.
		return entity instanceof Player player
				? InjuryEvents.finishTreatment(player, stack)
				: stack;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flags) {
		lines.add(Component.literal("Open inspection, choose a supply, then hold left-click over the part."));
		lines.add(Component.literal(treatment.hint));
	}
}
