/*
 * Draws first-person overlays for injuries: steady tinted rims scaled by sampled symptom levels,
 * plus short pulses for recent hits. hit() triggers the pulse for an injury kind and optionally a
 * fracture pulse. tick() advances every pulse at most once per player tick, and render() draws
 * both layers with blending each frame. State is static and tied to the LocalPlayer in owner; a
 * new player, a tick count that went backwards, or any moment visible() is false clears all
 * pulses.
 */
package dev.belravia.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.belravia.InjuryConfig;
import dev.belravia.BelraVia;
import dev.belravia.core.InjuryState;
import dev.belravia.core.ScreenSymptoms;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

/** Client-side screen overlays for injury symptoms and recent hits. */
public final class ScreenEffects {
    private static final ResourceLocation RIM = BelraVia.id("textures/gui/symptom_vignette.png");
    private static final ResourceLocation LEFT = BelraVia.id("textures/gui/symptom_left.png");
    private static final ResourceLocation RIGHT = BelraVia.id("textures/gui/symptom_right.png");
    private static final ResourceLocation GRAIN = BelraVia.id("textures/gui/combat_grain.png");
    private static final ResourceLocation DUST = BelraVia.id("textures/gui/combat_dust.png");
    private static final ResourceLocation MARKS = BelraVia.id("textures/gui/combat_marks.png");
    /**
     * One pulse per InjuryState.Kind, indexed by ordinal.
     */
    private static final ScreenSymptoms.Pulse[] HITS = new ScreenSymptoms.Pulse[InjuryState.Kind.values().length];
    private static final ScreenSymptoms.Pulse FRACTURE = new ScreenSymptoms.Pulse();
    private static LocalPlayer owner;
    /**
     * Player tick count at which pulses last advanced; -1 means none yet.
     */
    private static int lastTick = -1;

    static {
        for (int i = 0; i < HITS.length; i++) HITS[i] = new ScreenSymptoms.Pulse();
    }

    private static boolean visible(Minecraft mc) {
        return mc.player != null && mc.player.isAlive() && !mc.player.isCreative()
                && !mc.player.isSpectator() && mc.screen == null
                && mc.options.getCameraType() == CameraType.FIRST_PERSON
                && InjuryConfig.SCREEN_EFFECTS.get()
                && InjuryConfig.SCREEN_EFFECT_INTENSITY.get() > 0.0;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // A changed or missing player, or a lower tick count, resets every pulse and the tick
        // marker.
        if (owner != mc.player || mc.player == null || mc.player.tickCount < lastTick) {
            clear(); owner = mc.player; lastTick = -1;
        }
        // Hidden effects are cleared so a pulse does not resume when, say, a screen closes.
        if (!visible(mc)) { clear(); return; }
        // Advances pulses at most once per player tick, even if tick() is called more often.
        if (lastTick == mc.player.tickCount) return;
        lastTick = mc.player.tickCount;
        for (ScreenSymptoms.Pulse pulse : HITS) pulse.tick();
        FRACTURE.tick();
    }

    public static void hit(int kindOrdinal, float magnitude, int region, boolean fracture) {
        Minecraft mc = Minecraft.getInstance();
        // Hits are dropped while effects are hidden, as are kind ordinals outside the array.
        if (!visible(mc) || kindOrdinal < 0 || kindOrdinal >= HITS.length) return;
        // Records the current tick so a pulse triggered now first advances on the next player
        // tick.
        if (owner != mc.player) { clear(); owner = mc.player; lastTick = mc.player.tickCount; }
        HITS[kindOrdinal].trigger(magnitude, ScreenSymptoms.side(region));
        if (fracture) FRACTURE.trigger(magnitude, ScreenSymptoms.side(region));
    }

    public static void render(GuiGraphics graphics, InjuryState state, float partial) {
        Minecraft mc = Minecraft.getInstance();
        // A fainted player sees none of these overlays.
        if (!visible(mc) || state.fainted()) return;
        float intensity = InjuryConfig.SCREEN_EFFECT_INTENSITY.get().floatValue();
        if (intensity <= 0f) return;
        ScreenSymptoms.Levels levels = ScreenSymptoms.sample(state);
        double time = mc.player.tickCount + partial;
        // Oscillates between 0.76 and 1.00 with a period of about 114 ticks; reduced motion holds
        // it at 1.
        float slowPulse = InjuryConfig.REDUCED_MOTION.get() ? 1f
                : (float) (0.88 + 0.12 * Math.sin(time * 0.055));
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            // Each rim's alpha is level × weight × intensity; for example, blood 0.5 at intensity
            // 1 gives 0.275, and rim clamps the result to the unit range.
            rim(graphics, 0x754C82, levels.pain() * 0.22f * intensity * slowPulse, 0);
            rim(graphics, 0xA52D3B, levels.blood() * 0.55f * intensity, 0);
            rim(graphics, 0x15202B, levels.oxygen() * 0.72f * intensity * slowPulse, 0);
            rim(graphics, 0xB27036, levels.burn() * 0.20f * intensity, 0);
            rim(graphics, 0x7C6A98, levels.brain() * 0.25f * intensity * slowPulse, 0);
            rim(graphics, 0xB4AC77, levels.gas() * 0.36f * intensity * slowPulse, 0);
            rim(graphics, 0xBCD5D4, levels.eyes() * 0.18f * intensity, 0);
            rim(graphics, 0x080A10, state.awarenessLoss() * 0.90f * intensity, 0);
            int grainColor = 0xE0DFD6;
            texture(graphics, GRAIN, grainColor,
                    Math.max(state.awarenessLoss(), state.concussionSeconds / 360f) * 0.20f * intensity);

            float flash = 0f;
            for (InjuryState.Kind kind : InjuryState.Kind.values()) {
                ScreenSymptoms.Pulse pulse = HITS[kind.ordinal()];
                // This switch expression must cover every Kind, so adding a kind needs a colour
                // here.
                int color = switch (kind) {
                    case CUT, PUNCTURE -> 0x942C30;
                    case BLUNT -> 0xECE7DB;
                    case BURN -> 0xB98043;
                    case BLAST -> 0xA9A394;
                };
                float alpha = pulse.value(partial) * intensity;
                // Blast and blunt hits skip the coloured rim.
                if (kind != InjuryState.Kind.BLAST && kind != InjuryState.Kind.BLUNT) {
                    rim(graphics, color, alpha * 0.40f, pulse.side());
                }
                if (kind == InjuryState.Kind.CUT || kind == InjuryState.Kind.PUNCTURE) {
                    texture(graphics, MARKS, 0xAA2938, alpha * 0.40f);
                }
                if (kind == InjuryState.Kind.BLAST) {
                    texture(graphics, DUST, 0xC5BAA3, alpha * 0.25f);
                }
                // Keeps the strongest flash across all kinds, used once after the loop.
                flash = Math.max(flash, pulse.flash(partial));
                if (kind == InjuryState.Kind.BLAST || kind == InjuryState.Kind.BLUNT) {
                    texture(graphics, GRAIN, 0xC2BFB6, alpha * 0.18f);
                }
            }
            rim(graphics, 0x785044, FRACTURE.value(partial) * 0.35f * intensity, FRACTURE.side());

            // Resets the tint so the flash fill keeps its own colour.
            graphics.setColor(1f, 1f, 1f, 1f);
            int flashColor = ScreenSymptoms.impactFlash(flash, intensity, InjuryConfig.REDUCED_MOTION.get());
            // Checks the alpha byte of the ARGB colour; zero means no flash is drawn.
            if ((flashColor >>> 24) > 0) {
                graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), flashColor);
                graphics.flush();
            }
        } finally {
            // The finally block restores colour and blending even if a draw throws, so later HUD
            // drawing is not tinted.
            graphics.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
        }
    }

    /**
     * Draws the full-screen vignette; a non-zero side adds the LEFT (positive) or RIGHT (negative)
     * texture at a quarter of the alpha.
     */
    private static void rim(GuiGraphics graphics, int color, float alpha, int side) {
        alpha = ScreenSymptoms.unit(alpha);
        // Skip draws once the effect has faded to baseline.
        if (alpha < 0.002f) return;
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        if (width <= 0 || height <= 0) return;
        // Splits 0xRRGGBB into 0..1 channels; for example, 0xA52D3B gives about 0.647, 0.176 and
        // 0.231.
        graphics.setColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                (color & 255) / 255f, alpha);
        // Stretches the whole 512x512 texture over the GUI area.
        graphics.blit(RIM, 0, 0, width, height, 0.0F, 0.0F, 512, 512, 512, 512);
        if (side != 0) {
            ResourceLocation direction = side > 0 ? LEFT : RIGHT;
            graphics.setColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                    (color & 255) / 255f, alpha * 0.25f);
            graphics.blit(direction, 0, 0, width, height, 0.0F, 0.0F, 512, 512, 512, 512);
        }
    }

    /**
     * Same tint and stretch as rim, for one texture with no directional layer.
     */
    private static void texture(GuiGraphics graphics, ResourceLocation texture, int color, float alpha) {
        alpha = ScreenSymptoms.unit(alpha);
        if (alpha < 0.002f) return;
        graphics.setColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f,
                (color & 255) / 255f, alpha);
        graphics.blit(texture, 0, 0, graphics.guiWidth(), graphics.guiHeight(),
                0.0F, 0.0F, 512, 512, 512, 512);
    }

    private static void clear() {
        for (ScreenSymptoms.Pulse pulse : HITS) pulse.clear();
        FRACTURE.clear();
    }

    private ScreenEffects() { }
}
