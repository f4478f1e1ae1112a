// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, registered under their vanilla ids. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    /**
     * Bread only gives the eat animation here, while Minecraft's bread carries a food component
     * and can be eaten.
     */
    public static final Item BREAD = register("bread", new Item(new Item.Properties()) {
        @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.EAT; }
    });
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384)) {
        @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }
    });
    /**
     * This is a plain item, while Minecraft's iron pickaxe has tool rules and attack modifiers.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().durability(250)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate",
            new ArmorItem(EquipmentSlot.CHEST, 3, 0, new Item.Properties().durability(80)));
    public static final Item IRON_HELMET = register("iron_helmet",
            new ArmorItem(EquipmentSlot.HEAD, 2, 0, new Item.Properties().durability(165)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(EquipmentSlot.CHEST, 6, 0, new Item.Properties().durability(240)));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate",
            new ArmorItem(EquipmentSlot.CHEST, 8, 3, new Item.Properties().durability(592)));

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name)), item);
        return item;
    }

    private Items() {}
}
