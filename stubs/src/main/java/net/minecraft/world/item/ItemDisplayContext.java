// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item;

/** Where an item is shown, which picks its model transform. */
public enum ItemDisplayContext {
    FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND
}
