/*
 * Swaps the box that Player.canInteractWithEntity measures reach to.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.belravia.compat.BodyCombatBox;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** The server's reach check measures to a player's body volumes, as the client's picking does. */
@Mixin(Player.class)
public abstract class BodyHitboxReachMixin {
	@WrapOperation(method = "canInteractWithEntity(Lnet/minecraft/world/entity/Entity;D)Z", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/entity/Entity;getBoundingBox()Lnet/minecraft/world/phys/AABB;"))
	private AABB belraVia$reach(Entity entity, Operation<AABB> original) {
		// The vanilla bounding box is fetched first and passed to BodyCombatBox.target, the same
		// call the projectile ray cast uses, so server reach and client picking are given the same
		// box.
		return BodyCombatBox.target(entity, original.call(entity));
	}
}
