/*
 * Turns a Medicine value into a stackable item that a player takes by holding use for 60 ticks.
 * use() hands off to TeamCare when the player has a care target. Otherwise it refuses
 * recovery-only medicines, players who cannot provide care, doses already active and busy pain
 * medication before starting use. finishUsingItem() then either returns the result of
 * TeamCare.finish or applies the dose to the player's own injury state. After applying it, it
 * refreshes attributes, syncs the client and shows chest feedback. Right-clicking another player
 * only reports success and leaves the stack unchanged.
 */
package dev.belravia.item;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.InjuryNetwork;
import dev.belravia.TeamCare;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import dev.belravia.core.TreatmentFeedback;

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

public final class MedicineItem extends Item {
	/**
	 * This decides recovery-only handling, the use animation, the dose passed to takeMedicine and
	 * the tooltip.
	 */
	public final Medicine medicine;

	public MedicineItem(Medicine medicine) {
		super(new Properties().stacksTo(16));
		this.medicine = medicine;
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player actor, LivingEntity target,
			InteractionHand hand) {
		// Another player yields success on both sides, but nothing is applied here. Self or
		// non-player targets pass, so normal use can follow.
		if (target instanceof Player && target != actor) {
			return InteractionResult.sidedSuccess(actor.level().isClientSide);
		}
		return InteractionResult.PASS;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		if (medicine.recoveryOnly()) return InteractionResultHolder.fail(player.getItemInHand(hand));
		// A non-negative careTargetId sends the use through TeamCare.begin instead of
		// self-treatment. The result is consume or fail depending on what begin returned.
		if (player.getData(InjuryData.STATE).careTargetId >= 0) {
			return TeamCare.begin(player, hand)
					? InteractionResultHolder.consume(player.getItemInHand(hand))
					: InteractionResultHolder.fail(player.getItemInHand(hand));
		}
		// Because && binds tighter than ||, the painMedication busy check applies only to
		// PAIN_RELIEF. The active() check keeps a second dose of the same medicine from stacking.
		if (!PlayerCompatibility.canProvideCare(player)
				|| player.getData(InjuryData.STATE).active(medicine)
				|| medicine == Medicine.PAIN_RELIEF
						&& player.getData(InjuryData.STATE).painMedication.busy()) {
			return InteractionResultHolder.fail(player.getItemInHand(hand));
		}
		// Starting use makes the game count ticks toward getUseDuration and then call
		// finishUsingItem.
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(player.getItemInHand(hand));
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// 60 ticks is 3 seconds at 20 ticks per second, which matches the tooltip text.
		return 60;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		// The switch has no default, so a new Medicine constant without a case here will not
		// compile.
		return switch (medicine) {
			case PAIN_RELIEF, ANTIBIOTIC, NUTRITION_PACK -> UseAnim.EAT;
			case INHALER, STIMULANT, CLOTTING_AGENT -> UseAnim.NONE;
			case TRAUMA_KIT, SALINE_IV, BLOOD_IV, OXYGEN_KIT -> UseAnim.BLOCK;
		};
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Recovery-only medicines never finish through held use and return the stack untouched;
		// the tooltip directs them to inspection.
		if (medicine.recoveryOnly()) return stack;
		// Team care is checked first so that a use started through TeamCare also ends there and
		// returns its stack.
		if (entity instanceof ServerPlayer player && TeamCare.active(player)) {
			return TeamCare.finish(player, stack);
		}
		if (entity instanceof ServerPlayer player && PlayerCompatibility.canProvideCare(player)) {
			// Feedback is captured before takeMedicine alters the state, so describe can compare
			// the chest region before and after.
			var feedback = TreatmentFeedback.capture(player.getData(InjuryData.STATE), Region.CHEST);
			if (player.getData(InjuryData.STATE).takeMedicine(medicine)) {
				// Exactly one item is removed, and only when takeMedicine accepted the dose;
				// creative players keep it.
				if (!player.isCreative()) stack.shrink(1);
				// Attributes and the client copy are refreshed after the state change so that both
				// show the new dose.
				InjuryEvents.updateAttributes(player, player.getData(InjuryData.STATE));
				InjuryNetwork.sync(player);
				player.displayClientMessage(Component.literal(TreatmentFeedback
						.describe(feedback, player.getData(InjuryData.STATE), Region.CHEST)), true);
			}
		}
		return stack;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flags) {
		lines.add(Component.literal(medicine.description));
		// Integer division truncates here, for example 50 apply ticks show as 2 seconds.
		lines.add(Component.literal(medicine.recoveryOnly()
				? "Open inspection; hold left-click at the site for " + medicine.applyTicks() / 20 + " seconds."
				: "Hold use for 3 seconds. Active doses cannot stack."));
	}
}
