// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.flag;

import java.util.Set;

/** The set of enabled feature flags, by name. */
public record FeatureFlagSet(Set<String> flags) {
}
