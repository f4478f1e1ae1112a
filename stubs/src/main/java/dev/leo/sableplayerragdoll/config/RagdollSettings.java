// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The server settings of ragdoll impacts (the mod's server config, "[impact]" in sable_player_ragdoll-server.toml). */
public final class RagdollSettings {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder().push("impact");
    private static final ModConfigSpec.BooleanValue ENABLED = BUILDER.comment("Ragdolls hurt their player when they strike the world").define("enabled", true);
    private static final ModConfigSpec.DoubleValue THRESHOLD = BUILDER.comment("Speed lost (blocks a second) below which a strike does no harm").defineInRange("threshold", 8.0, 0.0, 100.0);
    private static final ModConfigSpec.DoubleValue MULTIPLIER = BUILDER.comment("Damage per block a second lost beyond the threshold").defineInRange("multiplier", 0.5, 0.0, 10.0);
    private static final ModConfigSpec.DoubleValue MAX = BUILDER.comment("The most damage one strike does").defineInRange("max", 10.0, 0.0, 1000.0);
    public static final ModConfigSpec SPEC = BUILDER.pop().build();

    public static boolean impactDamageEnabled() {
        return ENABLED.get();
    }

    public static double impactDamageThreshold() {
        return THRESHOLD.get();
    }

    public static double impactDamageMultiplier() {
        return MULTIPLIER.get();
    }

    public static double impactDamageMax() {
        return MAX.get();
    }

    private RagdollSettings() {
    }
}
