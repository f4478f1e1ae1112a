// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.ShooterDataHolder;
import net.minecraft.world.entity.LivingEntity;

/** The gun-handling side of a living entity. */
public interface IGunOperator {
    static IGunOperator fromLivingEntity(LivingEntity entity) { return EntityGunOperator.of(entity); }

    void initialData();

    ShooterDataHolder getDataHolder();

    void cancelReload();

    boolean getSynIsAiming();

    void aim(boolean aiming);
}
