// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Morphine, painkillers and the injectors: taken by holding use. Finishing the use spends one dose,
 * a point of durability for an injector (it breaks at its maximum), one item otherwise.
 */
public class ItemMedicine extends Item {
    public ItemMedicine(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 32;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof Player player && player.isCreative()) return stack;
        if (!stack.isDamageableItem()) stack.shrink(1);
        else if (stack.getDamageValue() + 1 >= stack.getMaxDamage()) stack.shrink(1);
        else stack.setDamageValue(stack.getDamageValue() + 1);
        return stack;
    }
}
