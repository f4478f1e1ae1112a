/*
 * Taps the Create Big Cannons gas cloud tick, only when that mod is loaded, at each addEffect call
 * it makes on a living entity.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.GasExposure;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Each effect a gas cloud gives is also inhaled. */
@Pseudo
@Mixin(targets = "rbasamoyai.createbigcannons.munitions.GasCloudEntity", remap = false)
public abstract class GasCloudMixin {
    @WrapOperation(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;addEffect(Lnet/minecraft/world/effect/MobEffectInstance;)Z"))
    private boolean belraVia$inhaled(LivingEntity target, MobEffectInstance effect, Operation<Boolean> original) {
        // GasExposure is told of the effect and its amplifier before the original call runs,
        // whatever that call returns, so a refused effect is still reported.
        GasExposure.effect(target, effect.getEffect(), effect.getAmplifier());
        return original.call(target, effect);
    }
}
