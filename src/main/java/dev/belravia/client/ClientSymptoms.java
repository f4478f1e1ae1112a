/*
 * Plays periodic UI sounds for the local player's injuries. tick() checks config, game mode, open
 * screens and life, processes each game tick at most once, then picks the ringing, heartbeat and
 * breathing sounds by tick multiples and state thresholds.
 */
package dev.belravia.client;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.core.InjuryState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public final class ClientSymptoms {
    /**
     * -1 marks no processed tick; it is reset when there is no player.
     */
    private static int lastTick = -1;

    public static void tick() {
        Minecraft m = Minecraft.getInstance();
        LocalPlayer p = m.player;
        if (p == null) {
            lastTick = -1;
            return;
        }
        if (!InjuryConfig.SYMPTOM_AUDIO.get() || p.isCreative() || p.isSpectator() || m.screen != null || !p.isAlive()) return;
        // Repeated calls within one game tick return here, so the modulo checks below cannot play
        // the same sound twice.
        if (lastTick == p.tickCount) return;
        lastTick = p.tickCount;
        InjuryState s = p.getData(InjuryData.STATE);
        if (s.fainted()) return;
        // Pitch 1.0, volume 0.07, once every 60 ticks while ringing lasts.
        if (InjuryConfig.ACOUSTIC_RINGING.get() && s.ringingSeconds > 0 && p.tickCount % 60 == 0) {
            m.getSoundManager().play(SimpleSoundInstance.forUI(BelraVia.RINGING.get(), 1.0F, 0.07F));
        }
        // Heartbeat every 40 ticks; for example heartLoss 0.5 triggers it, as does sprinting with
        // fatigue 0.3.
        if (p.tickCount % 40 == 0 && (s.heartLoss() > 0.4F || s.circulationLoss() > 0.35F || (p.isSprinting() && s.fatigue() > 0.25F))) {
            m.getSoundManager().play(SimpleSoundInstance.forUI(BelraVia.HEARTBEAT.get(), 0.9F, 0.18F));
        }
        if (p.tickCount % 60 == 0 && (s.breathlessSeconds > 0 || s.lungLoss() > 0.25F || (p.isSprinting() && s.chestLoss() > 0.15F))) {
            m.getSoundManager().play(SimpleSoundInstance.forUI(BelraVia.BREATHING.get(), 1.0F, 0.2F));
        }
    }
    private ClientSymptoms() {}
}
