/*
 * Hooks the bolt step of TACZ's living-entity bolt handler and skips it at HEAD when the shooter
 * is a player whose main hand is not allowed to act. Non-player shooters always proceed.
 */
package dev.belravia.mixin;

import dev.belravia.compat.FunctionalActions;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the bolt action of a player whose main hand may not act. */
@Pseudo
@Mixin(targets = "com.tacz.guns.entity.shooter.LivingEntityBolt", remap = false)
public abstract class TaczBoltActionMixin {
    /**
     * Shadowed owner of this bolt handler. Only its Player case is checked.
     */
    @Shadow @Final private LivingEntity shooter;

    /**
     * require = 0 lets loading continue without an error when no bolt method matches in the
     * target.
     */
    @Inject(method = "bolt", at = @At("HEAD"), cancellable = true, require = 0)
    private void injuryBolt(CallbackInfo ci) {
        if (shooter instanceof Player p && !FunctionalActions.allowed(p, InteractionHand.MAIN_HAND, true)) ci.cancel();
    }
}
