// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots (36-39) and the offhand (40). */
public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        // Minecraft returns an empty stack when selected lies outside the hotbar.
        return items.get(selected);
    }

    private List<ItemStack> section(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private static int offset(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    public int getContainerSize() {
        return 41;
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : section(slot).get(offset(slot));
    }

    /**
     * Slots from 41 up throw here, while Minecraft ignores them.
     */
    public void setItem(int slot, ItemStack stack) {
        section(slot).set(offset(slot), stack);
    }
}
