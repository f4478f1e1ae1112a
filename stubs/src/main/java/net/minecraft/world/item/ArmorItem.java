// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/** Armor worn in one slot; its defense and toughness are also its default attribute modifiers. */
public class ArmorItem extends Item implements Equipable {
    private final EquipmentSlot slot;
    private final int defense;
    private final float toughness;

    public ArmorItem(EquipmentSlot slot, int defense, float toughness, Properties properties) {
        super(properties.component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers(slot, defense, toughness)));
        this.slot = slot;
        this.defense = defense;
        this.toughness = toughness;
    }

    /**
     * Only armor and toughness are added here, while Minecraft also adds knockback resistance when
     * the material has some, and names the modifier after the armor type, such as
     * armor.chestplate, not the slot.
     */
    private static ItemAttributeModifiers modifiers(EquipmentSlot slot, int defense, float toughness) {
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "armor." + slot.getName());
        return ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, defense, AttributeModifier.Operation.ADD_VALUE), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, toughness, AttributeModifier.Operation.ADD_VALUE), group)
                .build();
    }

    public int getDefense() { return defense; }

    public float getToughness() { return toughness; }

    @Override public EquipmentSlot getEquipmentSlot() { return slot; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }
}
