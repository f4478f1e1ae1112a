// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.entity.shooter;

import net.minecraft.world.entity.LivingEntity;

/** Working the bolt of a manual-action gun: starts the stroke, which the shooter's tick completes. */
public class LivingEntityBolt {
    private final ShooterDataHolder data;
    private final LivingEntity shooter;

    public LivingEntityBolt(ShooterDataHolder data, LivingEntity shooter) {
        this.data = data;
        this.shooter = shooter;
    }

    public void bolt() {
        data.isBolting = true;
        data.boltTimestamp = shooter.level().getGameTime();
    }
}
