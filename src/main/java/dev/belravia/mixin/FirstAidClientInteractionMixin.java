/*
 * Cancels First Aid's client interaction-key handler before it runs whenever InjuryOnlyDamage is
 * enabled. When the mode is off, the handler runs as usual.
 */
package dev.belravia.mixin;

import dev.belravia.InjuryOnlyDamage;

import ichttt.mods.firstaid.client.ClientEventHandler;

import net.neoforged.neoforge.client.event.InputEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientEventHandler.class, remap = false)
public abstract class FirstAidClientInteractionMixin {
	@Inject(method = "onInteractionKey", at = @At("HEAD"), cancellable = true)
	private static void belraVia$ownInteractions(InputEvent.InteractionKeyMappingTriggered event,
			CallbackInfo callback) {
		// The check runs on every call, so the handler follows the current mode.
		if (InjuryOnlyDamage.enabled()) {
			callback.cancel();
		}
	}
}
