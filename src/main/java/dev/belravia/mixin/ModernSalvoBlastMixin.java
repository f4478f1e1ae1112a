/*
 * Marks each hurt call made while the targeted procedure fires a salvo as blast damage by opening
 * an external damage context around it.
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

@Pseudo @Mixin(targets = "net.mcreator.myfirstmod.procedures.ShellrackExplosionSupport", remap = false)
public abstract class ModernSalvoBlastMixin {
    /**
     * With require = 0, loading continues if explodeSalvo or its hurt call isn't found.
     */
    @WrapOperation(method = "explodeSalvo", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"), require = 0)
    private static boolean injuryBlast(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        // No origin is given, unlike the burst procedures, which pass their centre. The context
        // closes in finally whatever hurt does.
        ExternalDamageContext.begin(target, source, InjuryState.Kind.BLAST, null);
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
