/*
 * Applies a two-pass separable screen blur whose radius follows the local player's injury state.
 * render() runs per frame: it tears everything down when the effect does not apply, and rebuilds
 * when the player or main render target changes. It smooths strength over real elapsed time,
 * builds the post chain lazily and resizes it when the viewport changes. All state is static and
 * shared with reset(), which is also the only way to clear the failure latch.
 */
package dev.belravia.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.core.InjuryState;
import dev.belravia.core.VisualFocus;

import java.io.IOException;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

public final class InjuryBlur {
    private static PostChain chain;
    /**
     * owner and target are held only for identity comparison against the current player and main
     * render target.
     */
    private static Object owner;
    private static Object target;
    private static int width;
    private static int height;
    /**
     * Smoothed blur strength, carried between frames and eased toward the target amount.
     */
    private static float strength;
    /**
     * Zero means no previous frame has been timed.
     */
    private static long lastNanos;
    /**
     * Latched after any build or render error so later frames skip the chain entirely.
     */
    private static boolean failed;

    private InjuryBlur() {}

    /**
     * Closing the chain releases its render targets; clearing failed lets the next frame try
     * building it again.
     */
    public static void reset() {
        if (chain != null) chain.close();
        chain = null;
        target = null;
        owner = null;
        strength = 0.0F;
        lastNanos = 0L;
        failed = false;
    }

    public static void render(DeltaTracker delta, boolean renderLevel) {
        if (!renderLevel) return;
        Minecraft m = Minecraft.getInstance();
        if (m.player == null || !m.player.isAlive() || m.player.isCreative() || m.player.isSpectator() || m.screen != null || m.options.getCameraType() != CameraType.FIRST_PERSON || !InjuryConfig.SCREEN_EFFECTS.get() || !InjuryConfig.VISION_BLUR.get() || InjuryConfig.SCREEN_EFFECT_INTENSITY.get() <= 0.0D) {
            // Only resets when something is held, so idle frames do no work; strength also returns
            // to zero.
            if (chain != null || owner != null) reset();
            return;
        }
        // A new player object or replaced main target would leave the chain drawing into a stale
        // target, so the chain is rebuilt.
        if (owner != m.player || target != m.getMainRenderTarget()) {
            reset();
            owner = m.player;
            target = m.getMainRenderTarget();
        }
        long now = System.nanoTime();
        // The first frame assumes 0.05 s; frames 16.7 ms apart give dt of about 0.0167.
        float dt = lastNanos == 0L ? 0.05F : (now - lastNanos) / 1_000_000_000.0F;
        lastNanos = now;
        // For example, a focus strength of 0.6 at intensity 0.5 gives a target of 0.3.
        float amount = VisualFocus.strength(m.player.getData(InjuryData.STATE)) * InjuryConfig.SCREEN_EFFECT_INTENSITY.get().floatValue();
        strength = VisualFocus.smooth(strength, amount, dt);
        // A near-zero blur is skipped, but the chain is kept for when strength rises again.
        if (failed || strength < 0.003F) return;
        try {
            if (chain == null) {
                chain = new PostChain(m.getTextureManager(), m.getResourceManager(), m.getMainRenderTarget(), BelraVia.id("shaders/post/injury_focus.json"));
                RenderTarget swap = chain.getTempTarget("focus_swap");
                // Separable blur: a horizontal pass into the swap target, then a vertical pass back
                PostPass horizontal = chain.addPass("model_injuries:injury_focus", m.getMainRenderTarget(), swap, true);
                PostPass vertical = chain.addPass("model_injuries:injury_focus", swap, m.getMainRenderTarget(), true);
                horizontal.getEffect().safeGetUniform("BlurDir").set(1.0F, 0.0F);
                vertical.getEffect().safeGetUniform("BlurDir").set(0.0F, 1.0F);
                // Zeroing the cached size forces the resize check below to run for a freshly built
                // chain.
                width = 0;
                height = 0;
            }
            RenderTarget screen = m.getMainRenderTarget();
            if (width != screen.viewWidth || height != screen.viewHeight) {
                width = screen.viewWidth;
                height = screen.viewHeight;
                chain.resize(width, height);
            }
            // The radius scales with screen height but never below half: strength 0.3 at height
            // 1080 gives 1.5, and at height 720 gives 1.0.
            chain.setUniform("Radius", strength * 5.0F * Math.max(0.5F, height / 1080.0F));
            // Blending and depth testing are turned off so the full-screen passes replace pixels
            // rather than mix with them.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.resetTextureMatrix();
            chain.process(delta.getGameTimeDeltaPartialTick(false));
        } catch (IOException | RuntimeException ex) {
            // Errors disable the blur until reset; other injury effects keep working.
            if (chain != null) chain.close();
            chain = null;
            failed = true;
            LogUtils.getLogger().warn("Model Injuries: focus blur unavailable; injury rules and overlays remain active", ex);
        } finally {
            // Runs even after a failure, so the rest of the frame draws into the main target with
            // depth test and blending restored.
            m.getMainRenderTarget().bindWrite(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
        }
    }
}
