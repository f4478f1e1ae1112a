/*
 * Wraps the cannon shrapnel burst's per-fragment entity hit so impact contacts know the fragment's
 * path. The start is the burst position plus the fragment's displacement, the end is one velocity
 * step further, and begin and end bracket the original handler.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.compat.ImpactContacts;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

import rbasamoyai.ritchiesprojectilelib.projectile_burst.ProjectileBurst;

/** Supplies the fragment's path and radius to the impact contacts while its hit is handled. */
@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.big_cannon.shrapnel.ShrapnelBurst", remap = false)
public abstract class ShrapnelImpactMixin {
    @WrapMethod(method = "onSubProjectileHitEntity")
    private void belraVia$fragment(EntityHitResult hit, ProjectileBurst.SubProjectile fragment, Operation<Void> original) {
        // The cast requires the target class to be a ProjectileBurst at runtime, which gives
        // access to the burst position and fragment size.
        ProjectileBurst burst = (ProjectileBurst) (Object) this;
        double[] offset = fragment.displacement();
        double[] movement = fragment.velocity();
        // Example: a burst at (10, 64, 10) with displacement (1, 0, -2) gives start (11, 64, 8).
        // Velocity (0.5, 0, 0) then gives end (11.5, 64, 8).
        Vec3 start = burst.position().add(offset[0], offset[1], offset[2]);
        Vec3 end = start.add(movement[0], movement[1], movement[2]);
        // Half the larger fragment dimension, for example width 0.2 and height 0.4 give 0.2.
        double radius = Math.max(burst.getSubProjectileWidth(), burst.getSubProjectileHeight()) * 0.5;
        // The burst itself is passed along with the hit entity. The try/finally ensures end runs
        // even if the original handler throws.
        ImpactContacts.begin((Entity) (Object) this, hit.getEntity(), start, end, null, radius);
        try {
            original.call(hit, fragment);
        } finally {
            ImpactContacts.end();
        }
    }
}
