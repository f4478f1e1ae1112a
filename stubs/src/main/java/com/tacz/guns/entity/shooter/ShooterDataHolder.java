// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;
import java.util.function.Supplier;
import net.minecraft.world.item.ItemStack;

/** A shooter's gun action state; timestamps are -1 when unset. */
public class ShooterDataHolder {
    public Supplier<ItemStack> currentGunItem;
    public ReloadState.StateType reloadStateType = ReloadState.StateType.NOT_RELOADING;
    public long reloadTimestamp = -1;
    public boolean isBolting;
    public long boltTimestamp = -1;
    public int meleePrepTickCount;
}
