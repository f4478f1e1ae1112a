// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/** Posted on the NeoForge bus before a melee attack with a gun; cancelling it stops the action. */
public class GunMeleeEvent extends Event implements ICancellableEvent {
    private final LivingEntity shooter;

    public GunMeleeEvent(LivingEntity shooter, ItemStack gunItemStack, LogicalSide side) {
        this.shooter = shooter;
    }

    public LivingEntity getShooter() { return shooter; }
}
