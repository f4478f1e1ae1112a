// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

/** Keeps the hits a living entity took, for its death message and killer. */
public class CombatTracker {
    private record CombatEntry(DamageSource source, float damage) {}

    private final List<CombatEntry> entries = new ArrayList<>();

    public void recordDamage(DamageSource source, float damage) {
        entries.add(new CombatEntry(source, damage));
    }
}
