package dev.belravia;

import dev.belravia.core.GiveUpHold;
import dev.belravia.core.InjuryState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Lets a fainted survivor deliberately end the blackout by holding the give-up input instead of staying down indefinitely. */
public final class BlackoutGiveUp {
    /**
     * Weak keys let the entry of a player who leaves while holding be dropped without explicit
     * cleanup.
     */
    private static final Map<ServerPlayer, GiveUpHold> holds = new WeakHashMap<>();

    public static void pulse(ServerPlayer p, boolean held) {
        boolean eligible = p.isAlive() && !p.isCreative() && !p.isSpectator()
                && p.getData(InjuryData.STATE).fainted();
        // Releasing the input or losing eligibility discards the hold, so give-up progress
        // restarts from zero.
        if (held && eligible) {
            if (holds.computeIfAbsent(p, key -> new GiveUpHold())
                    .pulse(p.tickCount, true, true)) {
                // The hold is removed before the kill so a later blackout starts a fresh hold.
                holds.remove(p);
                InjuryOnlyDamage.kill(p, p.damageSources().genericKill());
            }
        } else holds.remove(p);
    }
    private BlackoutGiveUp() {}
}
