/*
 * Turns gas-related mob effects and damage into injury exposure for server players, classing each
 * as toxic or irritant through tags. Every dose passes through a per-player budget keyed by game
 * time, which may accept only part of it. Any accepted amount updates the injury state, cancels
 * treatment, refreshes attributes and syncs the player.
 */
package dev.belravia.compat;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.InjuryNetwork;
import dev.belravia.BelraVia;
import dev.belravia.core.ExposureBudget;
import dev.belravia.core.GasProfile;
import dev.belravia.core.InjuryState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;

public final class GasExposure {
    public static final TagKey<MobEffect> IRRITANT_EFFECTS =
            TagKey.create(Registries.MOB_EFFECT, BelraVia.id("gas_irritants"));
    public static final TagKey<MobEffect> TOXIC_EFFECTS =
            TagKey.create(Registries.MOB_EFFECT, BelraVia.id("gas_toxins"));
    public static final TagKey<DamageType> IRRITANT_DAMAGE =
            TagKey.create(Registries.DAMAGE_TYPE, BelraVia.id("inhaled_irritant"));
    public static final TagKey<DamageType> TOXIC_DAMAGE =
            TagKey.create(Registries.DAMAGE_TYPE, BelraVia.id("inhaled_toxic"));

    /**
     * Weak keys let a budget go once its player object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, ExposureBudget> BUDGETS = new WeakHashMap<>();

    public static void effect(LivingEntity target, Holder<MobEffect> effect, int amplifier) {
        if (!(target instanceof ServerPlayer player)) return;
        // Toxic is checked first, so an effect in both tags counts as toxic.
        GasProfile profile = effect.is(TOXIC_EFFECTS) ? GasProfile.TOXIC
                : effect.is(IRRITANT_EFFECTS) ? GasProfile.IRRITANT : null;
        // Dose grows with amplifier up to 2: amplifier 0 gives 0.018, and amplifier 2 or higher
        // gives 0.054.
        if (profile != null) apply(player, profile, 0.018f * (1 + Math.clamp(amplifier, 0, 2)));
    }

    public static boolean damage(ServerPlayer player, DamageSource source, float loss) {
        // A gas set by the damage context wins over the damage type's tags.
        GasProfile profile = ExternalDamageContext.gas(player, source);
        if (profile == null) profile = source.is(TOXIC_DAMAGE) ? GasProfile.TOXIC
                : source.is(IRRITANT_DAMAGE) ? GasProfile.IRRITANT : null;
        if (profile == null) return false;
        // Returns true whenever the source is gas, even when loss is zero and nothing is applied.
        // Example: loss 4 gives 0.038, and any loss above 8.4 is capped at 0.06.
        if (loss > 0f) apply(player, profile, Math.min(0.06f, 0.018f + loss * 0.005f));
        return true;
    }

    private static void apply(ServerPlayer player, GasProfile profile, float dose) {
        if (!InjuryConfig.GAS_EXPOSURE.get() || !player.isAlive() || player.isCreative()
                || player.isSpectator()) return;
        float accepted = BUDGETS.computeIfAbsent(player, key -> new ExposureBudget())
                .claim(player.level().getGameTime(), profile, dose);
        if (accepted <= 0f) return;
        InjuryState state = player.getData(InjuryData.STATE);
        state.gasExposure(profile, accepted);
        state.damageRevision++;
        InjuryEvents.cancelTreatment(player);
        InjuryEvents.updateAttributes(player, state);
        InjuryNetwork.sync(player);
    }
}
