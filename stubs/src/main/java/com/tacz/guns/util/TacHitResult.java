// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

/** A bullet's hit on an entity. */
public class TacHitResult extends EntityHitResult {
    public TacHitResult(Entity entity) { super(entity); }
}
