package dev.belravia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RangeScenarioTest {
    private static final ArmorRangeWeapons.Weapon GLOCK = ArmorRangeWeapons.ALL.getFirst();

    /** Every region wears a known rating-40 plate; the eyes are left open. */
    private static RangeScenario scenario(ArmorRangeSimulation.Target target) {
        EnumMap<Region, RangeScenario.Armor> armor = new EnumMap<>(Region.class);
        for (Region region : Region.values())
            armor.put(region, new RangeScenario.Armor("Plate \"" + region.label + "\" = #1 ü", 40F, .73F, true, true));
        return new RangeScenario("Scenario 1", target, GLOCK.id(), "BALL", 30, armor,
                new RangeScenario.Armor("Open visor", 0F, 1F, false, true));
    }

    private static Path onlyFile(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) { return files.toList().getFirst(); }
    }

    @Test
    void runUsesEyeArmorOnlyOnTheEye() {
        var centre = new ArmorRangeSimulation.Target(Region.HEAD, .5F, .5F);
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
    void saveThenLoadRoundTripsExactly(@TempDir Path dir) throws IOException {
        // An aim point with many significant digits: the simulation seeds from its float bits.
        RangeScenario saved = scenario(new ArmorRangeSimulation.Target(Region.LEFT_THIGH, .123456789F, .98765432F));
        RangeScenarioStore.save(dir, 2, saved);
        RangeScenario loaded = RangeScenarioStore.load(dir, 2);
        assertEquals(saved, loaded);
        assertEquals(Float.floatToIntBits(saved.target().u()), Float.floatToIntBits(loaded.target().u()));
        assertEquals(Float.floatToIntBits(saved.target().v()), Float.floatToIntBits(loaded.target().v()));
    }

    @Test
    void emptySlotSaysSo(@TempDir Path dir) {
        IOException e = assertThrows(IOException.class, () -> RangeScenarioStore.load(dir, 1));
        assertEquals("Slot 2 is empty", e.getMessage());
    }

    @Test
    void corruptFileNamesTheBadEntry(@TempDir Path dir) throws IOException {
        RangeScenarioStore.save(dir, 0, scenario(new ArmorRangeSimulation.Target(Region.CHEST, .5F, .5F)));
        Path file = onlyFile(dir);
        Files.writeString(file, Files.readString(file).replaceAll("target\\.u=.*", "target.u=half"));
        IOException e = assertThrows(IOException.class, () -> RangeScenarioStore.load(dir, 0));
        assertEquals("Slot 1 file is damaged (bad target.u)", e.getMessage());
    }

    @Test
    void oversizedFileIsRefused(@TempDir Path dir) throws IOException {
        RangeScenarioStore.save(dir, 0, scenario(new ArmorRangeSimulation.Target(Region.CHEST, .5F, .5F)));
        Files.writeString(onlyFile(dir), "#" + "x".repeat(RangeScenarioStore.MAX_BYTES) + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        IOException e = assertThrows(IOException.class, () -> RangeScenarioStore.load(dir, 0));
        assertEquals("Slot 1 file is too large to be a scenario", e.getMessage());
    }

    @Test
    void slotOutOfRangeIsRefused(@TempDir Path dir) {
        var e = assertThrows(IllegalArgumentException.class,
                () -> RangeScenarioStore.save(dir, 3, scenario(new ArmorRangeSimulation.Target(Region.CHEST, .5F, .5F))));
        assertEquals("Slot 4 does not exist; use 1 to 3", e.getMessage());
    }
}
