/*
 * Tags damage dealt from the timed loops of the four targeted inner classes as blast damage. Each
 * hurt call is wrapped in an external damage context that is opened before the call and closed
 * after it.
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

/**
 * The $1 suffix selects the first anonymous inner class of each procedure, where the timedLoop
 * method is sought.
 */
@Pseudo @Mixin(targets = {
        "net.mcreator.myfirstmod.procedures.Shellrackexplode2Procedure$1",
        "net.mcreator.myfirstmod.procedures.ShellrackexplodeProcedure$1",
        "net.mcreator.myfirstmod.procedures.Shellrackexplodebyexplode2Procedure$1",
        "net.mcreator.myfirstmod.procedures.ShellrackexplodebyexplodeProcedure$1"
}, remap = false)
public abstract class ModernShellrackBlastMixin {
    // With require = 0, a class lacking this method or call is skipped instead of failing to load.
    @WrapOperation(method = "timedLoop", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"), require = 0)
    private static boolean injuryBlast(Entity target, DamageSource source, float damage, Operation<Boolean> original) {
        // Kind BLAST with a null origin, as in the salvo wrapper; end runs in finally so a
        // throwing hurt can't leave the context open.
        ExternalDamageContext.begin(target, source, InjuryState.Kind.BLAST, null);
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
