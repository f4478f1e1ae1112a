// Plain stand-in for TaCZ Expert (the TACZ add-on): only what model_injuries calls.
package com.ori.taczplus.ballistics;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The armor outcome that TaCZ Expert's ballistics recorded for a projectile, kept for as long as
 * the projectile is in memory: armor 1 when a plate stopped it, 2 when it went through.
 */
public final class HitInfo {
    /** What the projectile struck. */
    public enum Kind { PLATE_STEEL }

    private static final Map<Entity, Integer> ARMOR = Collections.synchronizedMap(new WeakHashMap<>());

    /** Records the outcome for the projectile; model_injuries reads back only the armor code. */
    public static void record(Entity projectile, int armor, int hits, double depth, Kind kind, Vec3 at) {
        ARMOR.put(projectile, armor);
    }

    public static boolean has(Entity projectile) { return ARMOR.containsKey(projectile); }

    /** The recorded armor code, 0 when none was recorded. */
    public static int armor(Entity projectile) { return ARMOR.getOrDefault(projectile, 0); }

    private HitInfo() {}
}
