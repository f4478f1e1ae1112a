/*
 * Runs an armor range scenario end to end and loads a scenario store slot. The scenario builder
 * gives every region the same rating-40 plate and supplies a separate open eye armor, so shots at
 * the head centre and at the eye differ only in which armor applies.
 */
package dev.belravia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.EnumMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RangeScenarioTest {
    /**
     * The first weapon in the list, fired with BALL rounds in every run here.
     */
    private static final ArmorRangeWeapons.Weapon GLOCK = ArmorRangeWeapons.ALL.getFirst();

    /** Every region wears a known rating-40 plate; the eyes are left open. */
    private static RangeScenario scenario(ArmorRangeSimulation.Target target) {
        EnumMap<Region, RangeScenario.Armor> armor = new EnumMap<>(Region.class);
        for (Region region : Region.values())
            armor.put(region, new RangeScenario.Armor("Plate \"" + region.label + "\" = #1 ü", 40F, .73F, true, true));
        return new RangeScenario("Scenario 1", target, GLOCK.id(), "BALL", 30, armor,
                new RangeScenario.Armor("Open visor", 0F, 1F, false, true));
    }

    @Test
    void runUsesEyeArmorOnlyOnTheEye() {
        var centre = new ArmorRangeSimulation.Target(Region.HEAD, .5F, .5F);
        // A point at 25% across and 45% down the head counts as the eye, so the open visor applies
        // there and the plate does not.
        var eye = new ArmorRangeSimulation.Target(Region.HEAD, .25F, .45F);
        RangeScenario s = scenario(centre);
        ArmorRangeSimulation.Result head = s.run(GLOCK, ArmorRangeWeapons.Shell.BALL, centre, 0);
        ArmorRangeSimulation.Result open = s.run(GLOCK, ArmorRangeWeapons.Shell.BALL, eye, 0);
        assertEquals("NO PENETRATION", head.outcome());
        assertFalse(head.penetrated());
        assertEquals("UNARMORED PATH", open.outcome());
        assertTrue(open.penetrated());
    }

    @Test
    void emptySlotSaysSo(@TempDir Path dir) {
        // The temporary directory holds no saved scenario; slot index 1 is reported to the player
        // as "Slot 2".
        IOException e = assertThrows(IOException.class, () -> RangeScenarioStore.load(dir, 1));
        assertEquals("Slot 2 is empty", e.getMessage());
    }
}
