// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.healing;

import ichttt.mods.firstaid.api.damagesystem.PartHealer;
import ichttt.mods.firstaid.client.gui.GuiHealthScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A bandage-like item: used, it opens the body screen on the client, where a part is chosen; applied
 * to that part, it heals it over time.
 */
public class ItemHealing extends Item {
    private final int heals;
    private final int ticksPerHeal;

    public ItemHealing(Item.Properties properties, int heals, int ticksPerHeal) {
        super(properties);
        this.heals = heals;
        this.ticksPerHeal = ticksPerHeal;
    }

    public PartHealer createHealer() {
        return new PartHealer(heals, ticksPerHeal);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) Minecraft.getInstance().setScreen(new GuiHealthScreen(hand));
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    /** First Aid's own hint: how to apply it. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> lines,
            net.minecraft.world.item.TooltipFlag flags) {
        lines.add(net.minecraft.network.chat.Component.translatable("firstaid.tooltip.healing_item"));
    }
}
