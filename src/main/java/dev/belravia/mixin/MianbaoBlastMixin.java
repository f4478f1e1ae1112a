/*
 * Routes each hurt call inside the targeted burst procedures through a blast damage context that
 * carries the burst's coordinates. Code reached during that call can then read the target, source
 * and origin from the context.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.belravia.compat.ExternalDamageContext;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = {
        "net.mcreator.myfirstmod.procedures.BombexplodeProcedure",
        "net.mcreator.myfirstmod.procedures.Grenade2baoProcedure",
        "net.mcreator.myfirstmod.procedures.Wolves_grenade_explodeProcedure"
}, remap = false)
public abstract class MianbaoBlastMixin {
    // x, y and z are the first three double parameters of execute, taken from the argument locals.
    @WrapOperation(method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private static boolean belraVia$blast(Entity target, DamageSource source, float damage, Operation<Boolean> original,
            @Local(argsOnly = true, ordinal = 0) double x, @Local(argsOnly = true, ordinal = 1) double y, @Local(argsOnly = true, ordinal = 2) double z) {
        // The burst's centre is the blast's origin, so a round that bursts on the body it struck exposes what it
        // penetrated.
        ExternalDamageContext.beginBlast(target, source, new Vec3(x, y, z));
        // The finally closes the context even if hurt throws, so it never carries over into later
        // damage.
        try { return original.call(target, source, damage); } finally { ExternalDamageContext.end(); }
    }
}
