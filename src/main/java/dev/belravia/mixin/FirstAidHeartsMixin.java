/*
 * Cancels First Aid's renderHealth before it runs, every time, so First Aid never draws its
 * replacement hearts. Unlike the other First Aid hooks here, this one does not depend on
 * InjuryOnlyDamage.
 */
package dev.belravia.mixin;

import ichttt.mods.firstaid.client.gui.FirstaidIngameGui;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FirstaidIngameGui.class, remap = false)
public abstract class FirstAidHeartsMixin {
	@Inject(method = "renderHealth", at = @At("HEAD"), cancellable = true)
	private static void belraVia$hideReplacementHearts(Gui gui, int width, int height,
			GuiGraphics draw, CallbackInfo callback) {
		callback.cancel();
	}
}
