// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.ShooterDataHolder;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

/** Per-entity gun state, kept for as long as the entity is alive in memory. */
final class EntityGunOperator implements IGunOperator {
    private static final Map<LivingEntity, EntityGunOperator> OPERATORS = new WeakHashMap<>();
    private ShooterDataHolder data = new ShooterDataHolder();
    private boolean aiming;

    static EntityGunOperator of(LivingEntity entity) {
        return OPERATORS.computeIfAbsent(entity, e -> new EntityGunOperator());
    }

    @Override
    public void initialData() {
        data = new ShooterDataHolder();
        aiming = false;
    }

    @Override
    public ShooterDataHolder getDataHolder() { return data; }

    @Override
    public void cancelReload() {
        data.reloadStateType = ReloadState.StateType.NOT_RELOADING;
        data.reloadTimestamp = -1;
    }

    @Override
    public boolean getSynIsAiming() { return aiming; }

    @Override
    public void aim(boolean aiming) { this.aiming = aiming; }
}
