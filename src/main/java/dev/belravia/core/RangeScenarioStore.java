/*
 * Converts a RangeScenario to flat string properties and back, with one file per slot. save writes
 * the top-level keys (name, weapon, shell, angle, target.region, target.u, target.v) and, through
 * put, five keys for each armor prefix, then writes the text as UTF-8. load reads at most
 * MAX_BYTES + 1 bytes, parses them and rebuilds each value through read. read turns a missing or
 * unparseable key into an IllegalArgumentException that names the key, and load rewraps it as an
 * IOException carrying the slot label. Both methods get the path from file, so the slot check runs
 * before any I/O.
 */
package dev.belravia.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Properties;
import java.util.function.Function;

/**
 * Saves range scenarios as one properties file per slot (0..2, shown as 1..3). Messages are shown
 * on the range tools screen after "Save failed: " or "Load failed: ".
 */
public final class RangeScenarioStore {
    /** A full scenario is a few kilobytes; anything past this is not one of ours. */
    static final int MAX_BYTES = 64 * 1024;

    /**
     * Every string field and every region's armor must be non-null, because Properties rejects
     * null values and put reads the armor's fields.
     */
    public static void save(Path directory, int slot, RangeScenario scenario) throws IOException {
        Path file = file(directory, slot);
        Properties p = new Properties();
        p.setProperty("name", scenario.name());
        p.setProperty("weapon", scenario.weaponId());
        p.setProperty("shell", scenario.shell());
        p.setProperty("angle", Integer.toString(scenario.angle()));
        p.setProperty("target.region", scenario.target().region().name());
        // Float.toString parses back to the same float, so the aim point (and with it the
        // simulation's seed) survives exactly.
        p.setProperty("target.u", Float.toString(scenario.target().u()));
        p.setProperty("target.v", Float.toString(scenario.target().v()));
        for (Region region : Region.values()) put(p, "armor." + region.name(), scenario.armor().get(region));
        put(p, "eye", scenario.eyeArmor());
        StringWriter text = new StringWriter();
        // Rendering to a string first means a failure here leaves the slot file on disk untouched.
        p.store(text, "Model Injuries range scenario");
        Files.createDirectories(directory);
        // This overwrites any earlier scenario saved in the slot.
        Files.writeString(file, text.toString(), StandardCharsets.UTF_8);
    }

    public static RangeScenario load(Path directory, int slot) throws IOException {
        Path file = file(directory, slot);
        String label = "Slot " + (slot + 1);
        byte[] bytes;
        // Reads one byte past the limit, so an oversized file is noticed without reading it all.
        try (InputStream in = Files.newInputStream(file)) {
            bytes = in.readNBytes(MAX_BYTES + 1);
        } catch (NoSuchFileException e) {
            throw new IOException(label + " is empty");
        }
        // A file of exactly 65,536 bytes is accepted, and one more byte read means it is rejected.
        if (bytes.length > MAX_BYTES) throw new IOException(label + " file is too large to be a scenario");
        try {
            Properties p = new Properties();
            p.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
            // Region::valueOf and Float::parseFloat throw IllegalArgumentException subclasses, so
            // a bad name or number reaches the catch below with a message such as "bad
            // target.region".
            var target = new ArmorRangeSimulation.Target(read(p, "target.region", Region::valueOf),
                    read(p, "target.u", Float::parseFloat), read(p, "target.v", Float::parseFloat));
            EnumMap<Region, RangeScenario.Armor> armor = new EnumMap<>(Region.class);
            // Every region is required, so a file that lacks one fails with a message such as
            // "missing armor.HEAD.item".
            for (Region region : Region.values()) armor.put(region, armor(p, "armor." + region.name()));
            return new RangeScenario(read(p, "name", s -> s), target, read(p, "weapon", s -> s),
                    read(p, "shell", s -> s), read(p, "angle", Integer::parseInt), armor, armor(p, "eye"));
        } catch (IllegalArgumentException e) {
            // For example, slot index 1 with an unparseable angle gives "Slot 2 file is damaged
            // (bad angle)".
            throw new IOException(label + " file is damaged (" + e.getMessage() + ")");
        }
    }

    private static Path file(Path directory, int slot) {
        // Index 3 gives "Slot 4 does not exist; use 1 to 3". This is an IllegalArgumentException,
        // and load calls file outside its try, so it is not turned into an IOException.
        if (slot < 0 || slot > 2) throw new IllegalArgumentException("Slot " + (slot + 1) + " does not exist; use 1 to 3");
        // Index 0 maps to scenario-1.properties.
        return directory.resolve("scenario-" + (slot + 1) + ".properties");
    }

    private static void put(Properties p, String prefix, RangeScenario.Armor armor) {
        p.setProperty(prefix + ".item", armor.item());
        p.setProperty(prefix + ".rating", Float.toString(armor.rating()));
        p.setProperty(prefix + ".condition", Float.toString(armor.condition()));
        p.setProperty(prefix + ".covered", Boolean.toString(armor.covered()));
        p.setProperty(prefix + ".known", Boolean.toString(armor.known()));
    }

    /**
     * Reads back the five suffixes that put writes, under the same prefix.
     */
    private static RangeScenario.Armor armor(Properties p, String prefix) {
        return new RangeScenario.Armor(read(p, prefix + ".item", s -> s), read(p, prefix + ".rating", Float::parseFloat),
                read(p, prefix + ".condition", Float::parseFloat), read(p, prefix + ".covered", RangeScenarioStore::bool),
                read(p, prefix + ".known", RangeScenarioStore::bool));
    }

    /** Names the key in the message when it is missing or does not parse. */
    private static <T> T read(Properties p, String key, Function<String, T> parse) {
        String text = p.getProperty(key);
        if (text == null) throw new IllegalArgumentException("missing " + key);
        try {
            return parse.apply(text);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad " + key);
        }
    }

    private static boolean bool(String text) {
        return switch (text) {
            // Only an exact lowercase true or false parses. Anything else, such as TRUE, fails
            // here instead of silently reading as false, as Boolean.parseBoolean would.
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException(text);
        };
    }

    private RangeScenarioStore() {}
}
