/*
 * Applies a player's nutrition state on each call: it advances the needs model, turns its heart
 * stress into heart damage, and stops sprinting while sprint is limited.
 */
package dev.belravia;

import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;

import net.minecraft.server.level.ServerPlayer;

/** Ticks body nutrition state and response to nutritional deficiency. */
public final class NutritionEvents {
    public static void second(ServerPlayer player) {
        InjuryState state = player.getData(InjuryData.STATE);
        state.needs.tick(player.getFoodData().getFoodLevel(), state.active(Medicine.NUTRITION_PACK));
        // Runs after tick so the damage uses the stress just computed.
        state.organ(Organ.HEART).damage(Organ.HEART, state.needs.heartStress(), false);
        if (state.needs.sprintLimited())
            player.setSprinting(false);
    }

    private NutritionEvents() {
    }
}
