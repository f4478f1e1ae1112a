// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.enums;

import net.minecraft.world.entity.EquipmentSlot;

/** The body parts First Aid tracks, each covered by one armor slot. */
public enum EnumPlayerPart {
    HEAD(EquipmentSlot.HEAD),
    LEFT_ARM(EquipmentSlot.CHEST),
    LEFT_LEG(EquipmentSlot.LEGS),
    LEFT_FOOT(EquipmentSlot.FEET),
    BODY(EquipmentSlot.CHEST),
    RIGHT_ARM(EquipmentSlot.CHEST),
    RIGHT_LEG(EquipmentSlot.LEGS),
    RIGHT_FOOT(EquipmentSlot.FEET);

    public final EquipmentSlot slot;

    EnumPlayerPart(EquipmentSlot slot) {
        this.slot = slot;
    }
}
