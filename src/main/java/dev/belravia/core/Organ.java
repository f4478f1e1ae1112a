package dev.belravia.core;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Internal organs. The region follows from where ContactGeometry places each organ's box; x, y,
 * width and height are in the body diagram's pixel space, inside the region's rectangle. Left
 * organs sit at a larger x, as with Region.
 */
public enum Organ {
    LEFT_EYE("Left eye", Region.HEAD, 39, 7, 4, 3),
    RIGHT_EYE("Right eye", Region.HEAD, 30, 7, 4, 3),
    BRAIN("Brain", Region.HEAD, 29, 1, 14, 5),
    HEART("Heart", Region.CHEST, 34, 34, 7, 7),
    LEFT_LUNG("Left lung", Region.CHEST, 40, 27, 7, 13),
    RIGHT_LUNG("Right lung", Region.CHEST, 25, 27, 7, 13),
    STOMACH("Stomach", Region.ABDOMEN, 39, 44, 8, 6),
    LIVER("Liver", Region.ABDOMEN, 25, 43, 11, 5),
    LEFT_KIDNEY("Left kidney", Region.ABDOMEN, 42, 49, 5, 5),
    RIGHT_KIDNEY("Right kidney", Region.ABDOMEN, 25, 49, 5, 5),
    SPLEEN("Spleen", Region.ABDOMEN, 46, 43, 2, 4),
    PANCREAS("Pancreas", Region.ABDOMEN, 33, 47, 9, 3),
    GALLBLADDER("Gallbladder", Region.ABDOMEN, 29, 47, 3, 2),
    SMALL_INTESTINE("Small intestine", Region.ABDOMEN, 31, 50, 11, 4),
    LARGE_INTESTINE("Large intestine", Region.ABDOMEN, 24, 49, 5, 6),
    BLADDER("Bladder", Region.PELVIS, 32, 57, 8, 7),
    LEFT_INNER_EAR("Left inner ear", Region.HEAD, 43, 7, 2, 3),
    RIGHT_INNER_EAR("Right inner ear", Region.HEAD, 27, 7, 2, 3),
    SPINAL_CORD("Spinal cord", Region.CHEST, 35, 26, 2, 14),
    DIAPHRAGM("Diaphragm", Region.CHEST, 25, 40, 22, 2),
    TRACHEA("Trachea", Region.NECK, 34, 19, 4, 5),
    ESOPHAGUS("Esophagus", Region.NECK, 35, 19, 2, 5),
    THYROID("Thyroid", Region.NECK, 33, 22, 6, 2),
    LEFT_ADRENAL("Left adrenal gland", Region.ABDOMEN, 42, 46, 3, 2),
    RIGHT_ADRENAL("Right adrenal gland", Region.ABDOMEN, 26, 46, 3, 2);

    public final String label;
    public final Region region;
    public final int x, y, width, height;

    Organ(String label, Region region, int x, int y, int width, int height) {
        this.label = label;
        this.region = region;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Stable serialization key, e.g. "left_eye". */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Null for an unknown or null key. */
    public static Organ fromKey(String key) {
        for (Organ o : values()) if (o.key().equals(key)) return o;
        return null;
    }

    /** Only eyes can be destroyed outright. */
    public boolean eye() {
        return this == LEFT_EYE || this == RIGHT_EYE;
    }

    /** What an injury to this organ impairs, as InjuryState applies it. */
    public String effect() { return switch (this) {
        case LEFT_EYE, RIGHT_EYE -> "Blurred or lost vision on that side";
        case BRAIN -> "Coordination, awareness and consciousness";
        case HEART -> "Weakness, fatigue and circulation";
        case LEFT_LUNG, RIGHT_LUNG -> "Breathing and oxygen reserve";
        case DIAPHRAGM, TRACHEA -> "Breathing";
        case STOMACH, SMALL_INTESTINE, LARGE_INTESTINE, PANCREAS, GALLBLADDER, ESOPHAGUS -> "Digestion and fatigue";
        case LIVER, LEFT_KIDNEY, RIGHT_KIDNEY -> "Fatigue and medicine tolerance";
        case SPLEEN -> "Infection resistance; bleeds heavily";
        case LEFT_INNER_EAR, RIGHT_INNER_EAR -> "Hearing and balance";
        case SPINAL_CORD -> "Coordination; a severed cord paralyses";
        case THYROID, BLADDER -> "Fatigue";
        case LEFT_ADRENAL, RIGHT_ADRENAL -> "Fatigue; stimulants strain the heart";
    }; }

    /**
     * Filters for the organ diagram, where overlapping shapes would otherwise hide the organs
     * behind them. Every group holds at least one organ.
     */
    public enum Group {
        ALL,
        NERVOUS(BRAIN, SPINAL_CORD, LEFT_EYE, RIGHT_EYE, LEFT_INNER_EAR, RIGHT_INNER_EAR),
        VITAL(HEART, LEFT_LUNG, RIGHT_LUNG, DIAPHRAGM, TRACHEA),
        DIGESTIVE(ESOPHAGUS, STOMACH, LIVER, GALLBLADDER, PANCREAS, SMALL_INTESTINE, LARGE_INTESTINE),
        URINARY(LEFT_KIDNEY, RIGHT_KIDNEY, BLADDER),
        GLANDS(THYROID, LEFT_ADRENAL, RIGHT_ADRENAL, PANCREAS, SPLEEN);

        private final Set<Organ> members;

        Group(Organ... members) {
            this.members = members.length == 0 ? EnumSet.allOf(Organ.class) : EnumSet.of(members[0], members);
        }

        public boolean includes(Organ o) {
            return members.contains(o);
        }
    }
}
