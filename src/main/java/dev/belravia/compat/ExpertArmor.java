/*
 * Asks an optional external ballistics API whether armor stopped or was penetrated by the
 * projectile that hit a player, and turns that answer into an injury armor response. The API is
 * reached through method handles bound by reflection on first use. The binding is tried only once.
 * A failed lookup or a failed call clears the handle, so later calls return null and the caller
 * keeps its own armor rules.
 */
package dev.belravia.compat;

import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.ArmorResponse;
import dev.belravia.core.InjuryState;
import dev.belravia.core.TissueDepth;

import java.lang.invoke.MethodHandle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExpertArmor {
    private static final Logger LOG = LoggerFactory.getLogger(ExpertArmor.class);
    /**
     * Set before the binding attempt, so a failed lookup is never retried.
     */
    private static boolean checked;
    private static MethodHandle has;
    private static MethodHandle armor;

    /**
     * Pairs the wound kind and depth to apply with the armor outcome that produced them.
     */
    public record Result(ArmorResponse response, ArmorBallistics.Outcome outcome) {}

    public static Result resolve(Player player, DamageSource source) {
        if (!ModList.get().isLoaded("taczexpert")) return null;
        Entity bullet = ImpactContacts.activeProjectile(player, source);
        if (bullet == null) return null;
        if (!checked) {
            checked = true;
            try {
                Class<?> api = Class.forName("com.ori.taczplus.ballistics.HitInfo", false,
                        ExpertArmor.class.getClassLoader());
                has = ExactApiBinding.bind(api, "has", boolean.class, true, Entity.class);
                armor = ExactApiBinding.bind(api, "armor", int.class, true, Entity.class);
            } catch (ReflectiveOperationException exception) {
                has = null;
                LOG.warn("TaCZ Expert armor outcome API is unavailable; using injury armor rules.", exception);
            }
        }
        if (has == null) return null;
        try {
            // Nothing is reported for this projectile unless has returns true; armor codes other
            // than 1 and 2 also yield null.
            if (!(boolean) has.invoke(bullet)) return null;
            int result = (int) armor.invoke(bullet);
            return switch (result) {
                case 1 -> new Result(new ArmorResponse(InjuryState.Kind.BLUNT, TissueDepth.SURFACE, 0f),
                        ArmorBallistics.Outcome.STOPPED);
                case 2 -> new Result(new ArmorResponse(InjuryState.Kind.PUNCTURE, TissueDepth.INTERNAL, 0f),
                        ArmorBallistics.Outcome.PENETRATED);
                default -> null;
            };
        } catch (VirtualMachineError error) {
            throw error;
        } catch (Throwable throwable) {
            // Clearing the handle means one failing call turns the lookup off for as long as this
            // class stays loaded.
            has = null;
            LOG.warn("TaCZ Expert armor outcome lookup failed; using injury armor rules.", throwable);
            return null;
        }
    }

    private ExpertArmor() {}
}
