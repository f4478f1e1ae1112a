/*
 * Wraps each Entity.hurt call made in the gas procedure's execute method so the damage counts as
 * inhaled toxic gas. A damage context for the target and source is opened just before the original
 * hurt call and closed after it, so injury handling reached during that call can read it.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.ExternalDamageContext;
import dev.belravia.core.GasProfile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** The gas effect's generic damage is inhaled toxic gas. */
@Pseudo
@Mixin(targets = "net.mcreator.myfirstmod.procedures.GasworkProcedure", remap = false)
public abstract class ModernGasMixin {
    @WrapOperation(method = "execute", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private static boolean belraVia$gas(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        // The injury kind is null and only the TOXIC gas profile is given.
        ExternalDamageContext.begin(target, source, null, GasProfile.TOXIC);
        // Ending in finally clears the context even when hurt throws.
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
