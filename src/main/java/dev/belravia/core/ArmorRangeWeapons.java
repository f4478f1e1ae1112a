/*
 * Catalog of range test weapons and their ammunition. Shell constants carry multipliers, pellet
 * count, spread and blast; Weapon pairs base power and dose with the shells it accepts. The
 * simulation multiplies the base values by the chosen shell's scales and rejects a shell outside
 * the weapon's list. Weapons come from one fixed list, optionally filtered by Category.
 */
package dev.belravia.core;

import java.util.List;

/** Test weapons and ammunition available on the armor range. */
public final class ArmorRangeWeapons {
    /**
     * Each category carries the display label used when grouping weapons.
     */
    public enum Category {
        PISTOL("Pistols"), SMG("SMGs"), RIFLE("Rifles"), PRECISION("Precision"),
        SHOTGUN("Shotguns"), MACHINE_GUN("Machine guns"), AUTOCANNON("CBC autocannons"),
        HEAVY_AUTOCANNON("CBC heavy autos");
        public final String label; Category(String label) { this.label = label; }
    }

    /**
     * The constructor order is label, powerScale, doseScale, pellets, spread, blast. The scales
     * multiply a weapon's base power and dose. Spread is a radius in target u/v fractions and
     * matters only with more than one pellet. Any blast above 0 makes the shell explosive.
     */
    public enum Shell {
        BALL("Ball", 1F, 1F, 1, 0F, 0F),
        AP("AP", 1.4F, 0.8F, 1, 0F, 0F),
        EXPANDING("Expanding", 0.7F, 1.2F, 1, 0F, 0F),
        /**
         * The only multi-pellet shell: eight paths within a .065 radius, each at 45% power.
         */
        BUCKSHOT("Buckshot", 0.45F, 0.24F, 8, 0.065F, 0F),
        SLUG("Slug", 1.25F, 1.1F, 1, 0F, 0F),
        CBC_AP("AP round", 1F, 1F, 1, 0F, 0F),
        APDS("APDS", 1.3F, 0.85F, 1, 0F, 0F),
        APDSFS("APDSFS", 1.55F, 0.8F, 1, 0F, 0F),
        /**
         * Every shell from here through HEAT has blast above 0, so all of them detonate.
         */
        FLAK("Flak", 0.55F, 0.55F, 1, 0F, 10F),
        HE("HE", 0.5F, 0.65F, 1, 0F, 12F),
        HEI("HE-I", 0.5F, 0.65F, 1, 0F, 12F),
        HEF("HE-F", 0.55F, 0.75F, 1, 0F, 16F),
        HEAT("HEAT", 1.65F, 0.75F, 1, 0F, 6F),
        SMOKE("Smoke", 0.25F, 0.15F, 1, 0F, 0F);

        public final String label; public final float powerScale, doseScale, spread, blast; public final int pellets;
        Shell(String label, float powerScale, float doseScale, int pellets, float spread, float blast) {
            this.label = label; this.powerScale = powerScale; this.doseScale = doseScale; this.pellets = pellets;
            this.spread = spread; this.blast = blast;
        }
        public boolean explosive() { return blast > 0F; }
        /**
         * Short description for the shell picker; BALL has no case of its own and falls through to
         * the default.
         */
        public String effect() { return switch (this) {
            case BUCKSHOT -> "Eight separate pellet paths";
            case SLUG -> "Single direct impact";
            case AP, CBC_AP, APDS, APDSFS -> "Penetrating game load";
            case EXPANDING -> "Lower penetration, higher tissue load";
            case HEAT -> "Focused game load and contact blast";
            case FLAK, HE, HEI, HEF -> "Contact detonation and abstract blast injury";
            case SMOKE -> "Low-load direct impact only";
            default -> "Single direct impact";
        }; }
    }

    /**
     * The shell list is copied and must not be empty; its first entry becomes the default shell.
     */
    public record Weapon(String id, String label, Category category, float power, float dose, List<Shell> shells) {
        public Weapon {
            shells = List.copyOf(shells);
            if (shells.isEmpty()) throw new IllegalArgumentException("A weapon needs ammunition");
        }
        public Shell defaultShell() { return shells.getFirst(); }
    }
    /**
     * List order sets the default: BALL for small arms and rifles, BUCKSHOT for shotguns and
     * CBC_AP for both autocannon groups.
     */
    private static final List<Shell> SMALL = List.of(Shell.BALL, Shell.AP, Shell.EXPANDING);
    private static final List<Shell> RIFLE = List.of(Shell.BALL, Shell.AP);
    private static final List<Shell> SHOTGUN = List.of(Shell.BUCKSHOT, Shell.SLUG);
    private static final List<Shell> AUTO = List.of(Shell.CBC_AP, Shell.FLAK, Shell.APDS, Shell.APDSFS, Shell.HE, Shell.HEI);
    private static final List<Shell> HEAVY = List.of(Shell.CBC_AP, Shell.APDS, Shell.APDSFS,
            Shell.HE, Shell.HEF, Shell.HEAT, Shell.SMOKE);
    /**
     * Base power and dose per weapon, before shell scaling; the id feeds the simulation seed, so
     * changing an id changes that weapon's random draws.
     */
    public static final List<Weapon> ALL = List.of(
            new Weapon("glock17", "Glock 17", Category.PISTOL, 8F, 6F, SMALL),
            new Weapon("m1911", "M1911", Category.PISTOL, 11F, 8F, SMALL),
            new Weapon("deagle", "Desert Eagle", Category.PISTOL, 18F, 12F, SMALL),
            new Weapon("mp5", "MP5", Category.SMG, 10F, 7F, SMALL),
            new Weapon("ump45", "UMP45", Category.SMG, 13F, 9F, SMALL),
            new Weapon("p90", "P90", Category.SMG, 16F, 8F, SMALL),
            new Weapon("ak47", "AK-47", Category.RIFLE, 28F, 15F, RIFLE),
            new Weapon("m4a1", "M4A1", Category.RIFLE, 24F, 12F, RIFLE),
            new Weapon("aug", "AUG", Category.RIFLE, 25F, 13F, RIFLE),
            new Weapon("sks", "SKS", Category.PRECISION, 32F, 17F, RIFLE),
            new Weapon("m700", "M700", Category.PRECISION, 48F, 24F, RIFLE),
            new Weapon("awp", "AWP", Category.PRECISION, 65F, 30F, RIFLE),
            new Weapon("m870", "M870", Category.SHOTGUN, 18F, 14F, SHOTGUN),
            new Weapon("db", "Double barrel", Category.SHOTGUN, 18F, 14F, SHOTGUN),
            new Weapon("m249", "M249", Category.MACHINE_GUN, 26F, 13F, RIFLE),
            new Weapon("m60", "M60", Category.MACHINE_GUN, 38F, 20F, RIFLE),
            new Weapon("cbc_iron", "CBC cast iron", Category.AUTOCANNON, 250F, 80F, AUTO),
            new Weapon("cbc_steel", "CBC steel", Category.AUTOCANNON, 250F, 80F, AUTO),
            new Weapon("heavy_iron", "Heavy cast iron", Category.HEAVY_AUTOCANNON, 400F, 110F, HEAVY),
            new Weapon("heavy_steel", "Heavy steel", Category.HEAVY_AUTOCANNON, 400F, 110F, HEAVY));

    /**
     * A null category returns every weapon, and the list order is preserved either way.
     */
    public static List<Weapon> in(Category category) {
        return ALL.stream().filter(w -> category == null || w.category() == category).toList();
    }
    private ArmorRangeWeapons() {}
}
