/*
 * Wraps the lag-compensated box lookup inside TACZ's findEntitiesOnPath, so the hit search tests
 * entities against a body-shaped box. The original box is still computed and passed to
 * BodyCombatBox.laggedTarget, whose result replaces it for the search.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.BodyCombatBox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** TACZ's hit search clips a player's lag-compensated box as the body's shape at that place. */
@Pseudo
@Mixin(targets = "com.tacz.guns.util.EntityUtil", remap = false)
public abstract class TaczHitboxMixin {
    @WrapOperation(method = "findEntitiesOnPath", at = @At(value = "INVOKE",
            target = "Lcom/tacz/guns/util/EntityUtil;lagCompensatedBox(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/world/phys/AABB;"))
    private static AABB belraVia$bodyShape(Entity entity, Operation<AABB> original) {
        // The original call runs first, so laggedTarget receives both the entity and its
        // compensated box.
        return BodyCombatBox.laggedTarget(entity, original.call(entity));
    }
}
