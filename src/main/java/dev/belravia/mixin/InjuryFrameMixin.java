/*
 * Adds two draws to GameRenderer.render.
 */
package dev.belravia.mixin;

import dev.belravia.client.InjuryBlur;
import dev.belravia.client.UnconsciousVision;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Joins the frame: the focus blur over the world before the HUD, the blackout over everything. */
@Mixin(GameRenderer.class)
public abstract class InjuryFrameMixin {
    /**
     * This is injected just before the Gui.render call, so the blur lands after the world and
     * before the HUD; renderLevel is passed through to InjuryBlur.
     */
    @Inject(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/Gui;render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V"))
    private void belraVia$blur(DeltaTracker delta, boolean renderLevel, CallbackInfo ci) {
        InjuryBlur.render(delta, renderLevel);
    }

    /**
     * TAIL runs after everything render draws, so the blackout covers the HUD and any open screen.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void belraVia$blackout(DeltaTracker delta, boolean renderLevel, CallbackInfo ci) {
        UnconsciousVision.render();
    }
}
