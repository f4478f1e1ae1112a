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

@Pseudo
@Mixin(targets = {
        "net.mcreator.myfirstmod.procedures.Grenade2baoProcedure",
        "net.mcreator.myfirstmod.procedures.Wolves_grenade_explodeProcedure"
}, remap = false)
public abstract class MianbaoBlastMixin {
    @WrapOperation(method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private static boolean belraVia$blast(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        ExternalDamageContext.begin(target, source, InjuryState.Kind.BLAST, null);
        // The context is ended in finally so it cannot leak into later damage, even if hurt
        // throws.
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
