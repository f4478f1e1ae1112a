/*
 * Skips First Aid's cancelIfUnconscious handler whenever InjuryOnlyDamage is enabled, so First Aid
 * stops blocking interactions for unconsciousness in that mode. When the mode is off, the handler
 * runs normally.
 */
package dev.belravia.mixin;

import dev.belravia.InjuryOnlyDamage;

import ichttt.mods.firstaid.common.EventHandler;

import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EventHandler.class, remap = false)
public abstract class FirstAidInteractionMixin {
	@Inject(method = "cancelIfUnconscious", at = @At("HEAD"), cancellable = true)
	private static void belraVia$ownRestrictions(PlayerInteractEvent event,
			CallbackInfo callback) {
		if (InjuryOnlyDamage.enabled()) {
			callback.cancel();
		}
	}
}
