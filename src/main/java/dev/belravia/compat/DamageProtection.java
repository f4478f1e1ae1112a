/*
 * Recomputes two vanilla damage reductions for a server player as separate static steps.
 * resistance applies the Resistance effect and records the resisted amount as a stat. enchantments
 * applies enchantment protection via CombatRules. Each step returns the damage unchanged when the
 * source's tags bypass it.
 */
package dev.belravia.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/** Applies only protections present on the selected player's vanilla effect/equipment state. */
public final class DamageProtection {
    public static float resistance(ServerPlayer player, DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)
                || source.is(DamageTypeTags.BYPASSES_RESISTANCE)) return damage;
        MobEffectInstance effect = player.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (effect == null) return damage;
        // Each amplifier level removes 5 of 25 parts. Amplifier 0 gives damage × 20/25 = 0.8, and
        // amplifier 4 or higher gives 0 because of the clamp.
        float result = Math.max(0, damage * (25 - (effect.getAmplifier() + 1) * 5) / 25);
        float resisted = damage - result;
        // The stat is awarded in tenths of a point, and only for positive amounts below the float
        // bound.
        if (resisted > 0 && resisted < 3.4028235E37F) {
            player.awardStat(Stats.DAMAGE_RESISTED, Math.round(resisted * 10));
        }
        return result;
    }

    public static float enchantments(ServerPlayer player, DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)
                || source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)) return damage;
        float protection = EnchantmentHelper.getDamageProtection(player.serverLevel(), player, source);
        return CombatRules.getDamageAfterMagicAbsorb(damage, protection);
    }

    private DamageProtection() {
    }
}
