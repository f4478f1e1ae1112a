// Replacement for the TACZ gun mod: only the members model_injuries calls.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;
import net.minecraft.world.phys.EntityHitResult;

/** A bullet's hit on an entity, where its path entered it. */
public class TacHitResult extends EntityHitResult {
    public TacHitResult(EntityKineticBullet.EntityResult result) { super(result.entity(), result.hitVec()); }
}
