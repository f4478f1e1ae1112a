// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** One post-processing step: runs its effect from one target into another. */
public class PostPass {
    private final EffectInstance effect;
    final RenderTarget inTarget;
    final RenderTarget outTarget;

    public PostPass(String name, RenderTarget inTarget, RenderTarget outTarget) {
        this.effect = new EffectInstance(name);
        this.inTarget = inTarget;
        this.outTarget = outTarget;
    }

    public EffectInstance getEffect() {
        return effect;
    }
}
