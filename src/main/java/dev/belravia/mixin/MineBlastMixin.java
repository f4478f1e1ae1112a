/*
 * Marks each hurt call made by the Alex's Caves mine explosion, when that mod is loaded, with
 * InjuryState.Kind.BLAST through ExternalDamageContext.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.ExternalDamageContext;
import dev.belravia.core.InjuryState;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** A mine's own damage is a blast. */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.util.MineExplosion", remap = false)
public abstract class MineBlastMixin {
    @WrapOperation(method = "explode", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean belraVia$blast(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        // Opens an ExternalDamageContext for the target, with kind BLAST and a null last argument,
        // around the original hurt call.
        ExternalDamageContext.begin(target, source, InjuryState.Kind.BLAST, null);
        // finally ends the context even when hurt throws, so the context does not outlive this
        // call.
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
