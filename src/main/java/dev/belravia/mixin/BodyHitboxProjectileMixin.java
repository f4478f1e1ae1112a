/*
 * Redirects two calls inside every ProjectileUtil method named getEntityHitResult, the entity
 * lookup and each bounding-box read, and routes both through BodyCombatBox.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.BodyCombatBox;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Both ray casts (projectiles and melee picking) find and clip players by their body volumes. */
@Mixin(ProjectileUtil.class)
public abstract class BodyHitboxProjectileMixin {
	@WrapOperation(method = "getEntityHitResult*", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/level/Level;getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"))
	private static List<Entity> belraVia$candidates(Level level, Entity except, AABB query,
			Predicate<Entity> predicate, Operation<List<Entity>> original) {
		// The vanilla lookup runs first, and its list goes to BodyCombatBox.candidates along with
		// the query box and filter; the list that call returns replaces the vanilla one.
		return BodyCombatBox.candidates(level, except, query, predicate, original.call(level, except, query, predicate));
	}

	@WrapOperation(method = "getEntityHitResult*", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/entity/Entity;getBoundingBox()Lnet/minecraft/world/phys/AABB;"))
	private static AABB belraVia$target(Entity entity, Operation<AABB> original) {
		// Each box the hit test reads for an entity now comes from BodyCombatBox.target, which is
		// given the vanilla box.
		return BodyCombatBox.target(entity, original.call(entity));
	}
}
