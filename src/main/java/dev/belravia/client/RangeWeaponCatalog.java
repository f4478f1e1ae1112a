/*
 * Lazily builds the weapon list for the range tools: the fixed presets in ArmorRangeWeapons, plus
 * one entry per TaCZ gun read by reflection when that mod is loaded. all() caches an immutable
 * result until reset() clears it. category maps each gun's type string, and basis tells imports
 * from presets by the "installed:" id prefix that all() gives imports.
 */
package dev.belravia.client;

import dev.belravia.InjuryConfig;
import dev.belravia.core.ArmorRangeWeapons;
import dev.belravia.core.RangeNativeLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.ModList;

/** Offline presets plus imports from loaded TaCZ guns. */
public final class RangeWeaponCatalog {
    /**
     * null means not built yet; all() fills it and reset() clears it.
     */
    private static List<ArmorRangeWeapons.Weapon> catalog;
    /**
     * The next all() call rebuilds the list and rereads the trauma and impact config values.
     */
    public static void reset() { catalog = null; }

    public static List<ArmorRangeWeapons.Weapon> all() {
        if (catalog != null) return catalog;
        // Presets come first; imports follow in the order TaCZ's set yields them.
        ArrayList<ArmorRangeWeapons.Weapon> values = new ArrayList<>(ArmorRangeWeapons.ALL);
        if (ModList.get().isLoaded("tacz")) {
            try {
                // Best-effort reflection avoids compile coupling and changes no installed files.
                Class<?> timeless = Class.forName("com.tacz.guns.api.TimelessAPI");
                // A static method, so it is invoked with a null receiver.
                Object index = timeless.getMethod("getAllCommonGunIndex").invoke(null);
                // Only a Set result is imported; anything else leaves the presets alone.
                if (index instanceof Set<?> registered) for (Object element : registered) try {
                    if (!(element instanceof Map.Entry<?, ?> entry)) continue;
                    Object data = entry.getValue();
                    Object bullet = data.getClass().getMethod("getBulletData").invoke(data);
                    float damage = ((Number) bullet.getClass().getMethod("getDamageAmount").invoke(bullet)).floatValue();
                    int pellets = ((Number) bullet.getClass().getMethod("getBulletAmount").invoke(bullet)).intValue();
                    Object explosion = bullet.getClass().getMethod("getExplosionData").invoke(bullet);
                    // Keeps only single-pellet, non-explosive guns with finite damage in (0,
                    // 1000]; for example, an 8-pellet shotgun is skipped.
                    if (!Float.isFinite(damage) || damage <= 0 || damage > 1000 || pellets != 1 || explosion != null) continue;
                    Object extra = bullet.getClass().getMethod("getExtraDamage").invoke(bullet);
                    // Guns without extra damage data count as ignoring no armor.
                    float ignore = extra == null ? 0f : ((Number) extra.getClass().getMethod("getArmorIgnore").invoke(extra)).floatValue();
                    // Config values are read at build time, so later changes need reset() before
                    // they take effect.
                    float trauma = InjuryConfig.PROJECTILE_TRAUMA.get().floatValue();
                    float impact = InjuryConfig.GUN_IMPACT.get().floatValue();
                    RangeNativeLoad load = RangeNativeLoad.of(damage, ignore, trauma, impact);
                    // The "installed:" id prefix is what basis tests; each import offers only the
                    // BALL shell.
                    values.add(new ArmorRangeWeapons.Weapon("installed:" + entry.getKey(), "[Pack] " + entry.getKey(),
                            category(data), load.power(), load.dose(),
                            List.of(ArmorRangeWeapons.Shell.BALL)));
                } catch (ReflectiveOperationException | RuntimeException skipped) {
                    // A gun whose data cannot be read is left out; the others are still imported.
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // Presets remain available.
            }
        }
        // An immutable copy, so callers cannot alter the cached list.
        catalog = List.copyOf(values);
        return catalog;
    }

    private static ArmorRangeWeapons.Category category(Object data) {
        try {
            // Matching ignores case. Unknown types fall back to RIFLE. Runtime errors here
            // propagate to the per-gun catch in all(), which leaves that gun out.
            String type = String.valueOf(data.getClass().getMethod("getType").invoke(data)).toLowerCase(Locale.ROOT);
            return switch (type) {
                case "pistol" -> ArmorRangeWeapons.Category.PISTOL;
                case "smg" -> ArmorRangeWeapons.Category.SMG;
                // The "sniper" type maps to PRECISION; the three spellings below all map to
                // MACHINE_GUN.
                case "sniper" -> ArmorRangeWeapons.Category.PRECISION;
                case "shotgun" -> ArmorRangeWeapons.Category.SHOTGUN;
                case "mg", "machine_gun", "machinegun" -> ArmorRangeWeapons.Category.MACHINE_GUN;
                default -> ArmorRangeWeapons.Category.RIFLE;
            };
        } catch (ReflectiveOperationException ignored) { return ArmorRangeWeapons.Category.RIFLE; }
    }

    /**
     * Describes where a weapon's numbers come from, chosen by the same id prefix that all() gives
     * imports.
     */
    public static String basis(ArmorRangeWeapons.Weapon weapon) {
        return weapon.id().startsWith("installed:")
                ? "loaded TaCZ base bullet data; one pellet, no attachments, range falloff or head multiplier"
                : "abstract named game preset";
    }

    private RangeWeaponCatalog() { }
}
