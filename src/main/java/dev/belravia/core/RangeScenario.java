package dev.belravia.core;

import java.util.Map;

/**
 * A saved armor-range setup: the shot (weapon id, shell name, aim point, angle) and a virtual
 * snapshot of the armor on every region, plus the eye coverage of the head.
 */
public record RangeScenario(String name, ArmorRangeSimulation.Target target, String weaponId, String shell,
                            int angle, Map<Region, Armor> armor, Armor eyeArmor) {
    /** One region's captured protection; item is the display name of what covered it. */
    public record Armor(String item, float rating, float condition, boolean covered, boolean known) {}

    public RangeScenario { armor = Map.copyOf(armor); }

    /** Aim points on an eye use the eye armor, as a live profile does. */
    public Armor at(ArmorRangeSimulation.Target target) {
        return ArmorRangeSimulation.eyeAt(target) ? eyeArmor : armor.get(target.region());
    }

    /** Fires the given shot against this snapshot's armor at the target. */
    public ArmorRangeSimulation.Result run(ArmorRangeWeapons.Weapon weapon, ArmorRangeWeapons.Shell shell,
                                           ArmorRangeSimulation.Target target, int angle) {
        Armor a = at(target);
        return ArmorRangeSimulation.simulate(target, weapon, shell, a.rating(), a.condition(), a.covered(),
                a.known(), angle);
    }
}
