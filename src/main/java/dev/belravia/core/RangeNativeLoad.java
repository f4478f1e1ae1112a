package dev.belravia.core;

/**
 * Range figures for a gun imported from its native bullet data, worked out as a live hit works
 * them out: power follows GunImpactContext and dose follows the projectile and gun multipliers
 * that InjuryOnlyDamage applies before armor.
 */
public record RangeNativeLoad(float power, float dose) {
    /**
     * Power is damage (floored at 0) × (1 + 0.5 × armorIgnore), with armorIgnore clamped to 0..1
     * and a non-finite value counted as 0. Dose is damage × trauma × impact. Damage 10, ignore
     * 0.6 and the default scales 2.0 and 1.5 give power 13 and dose 30.
     */
    public static RangeNativeLoad of(float damage, float armorIgnore, float trauma, float impact) {
        float raw = Math.max(0F, damage);
        // Injury.clamp turns a non-finite value into the lower bound, 0.
        float ignore = Injury.clamp(armorIgnore, 0F, 1F);
        return new RangeNativeLoad(raw * (1F + ignore * .5F), raw * trauma * impact);
    }
}
