// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item worn in an equipment slot; using it swaps it with what is worn there. */
public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(getEquipmentSlot());
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack nowHeld = worn.isEmpty() ? ItemStack.EMPTY : worn.copy();
        player.setItemSlot(getEquipmentSlot(), held.copy());
        player.setItemInHand(hand, nowHeld);
        return level.isClientSide ? InteractionResultHolder.success(nowHeld) : InteractionResultHolder.consume(nowHeld);
    }
}
