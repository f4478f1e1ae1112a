/*
 * A single-stack head-slot item whose only content here is tooltip text; nothing in this code
 * changes explosion effects or adds armor. Implementing Equipable with HEAD lets the game treat it
 * as head gear, and use() moves it from the hand into that slot.
 */
package dev.belravia.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class HearingProtectionItem extends Item implements Equipable {
	public HearingProtectionItem() {
		super(new Properties().stacksTo(1));
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flags) {
		lines.add(Component.literal("Wear in the head slot to reduce explosion hearing effects."));
		lines.add(Component.literal("Hearing protection; does not provide armor."));
	}

	@Override public EquipmentSlot getEquipmentSlot() { return EquipmentSlot.HEAD; }

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// This is the Equipable default: it exchanges the held stack with whatever sits in the
		// slot returned by getEquipmentSlot().
		return swapWithEquipmentSlot(this, level, player, hand);
	}
}
