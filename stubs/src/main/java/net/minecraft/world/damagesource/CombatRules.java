// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.damagesource;

public final class CombatRules {
    /** Each protection point removes 4% of the damage, up to 20 points (80%). */
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float clamped = Math.clamp(protection, 0.0F, 20.0F);
        return damage * (1.0F - clamped / 25.0F);
    }

    /** Armor reduction: toughness raises how much of the armor still counts against a big hit. */
    public static float getDamageAfterAbsorb(float damage, float armor, float toughness) {
        float strength = 2.0F + toughness / 4.0F;
        float effective = Math.clamp(armor - damage / strength, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }

    private CombatRules() {}
}
