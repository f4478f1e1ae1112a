/*
 * Extends LivingEntity's pickability check for players only. A player is pickable if vanilla
 * already says so, or if it is alive, not spectating, and the ragdoll target lookup returns at
 * least one part for it.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.belravia.compat.RagdollTargets;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Makes a living, non-spectating player pickable while it has ragdoll collision parts.
 */
@Mixin(LivingEntity.class)
public abstract class RagdollPickMixin {
    @WrapMethod(method = "isPickable")
    private boolean injuryCombatPickable(Operation<Boolean> original) {
        // The cast through Object is needed because the mixin class itself is not a Player type.
        // Non-players keep the vanilla result untouched.
        if ((Object) this instanceof Player p) {
            return original.call()
                    || p.isAlive() && !p.isSpectator() && !RagdollTargets.parts(p).isEmpty();
        }
        return original.call();
    }
}
