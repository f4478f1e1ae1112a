/*
 * Lists skeletal sites, each with a label, an owning Region, a template rectangle and a load
 * scale. at picks a site by half-open rectangle containment, in declaration order. key and fromKey
 * convert between a site and its lowercase name. axial and spine classify sites, axial by its
 * region's canSplint flag.
 */
package dev.belravia.core;

import java.util.Locale;

/** A named skeletal site with explicit template coordinates for body-space picking. */
public enum Bone {
    /**
     * Arguments are label, region, x, y, width, height, loadScale. The rib rectangles cover x
     * 24–32 and 39–47 and the thoracic spine covers 34–37, so on those rows x 33 and 38 match no
     * bone.
     */
    SKULL("Skull", Region.HEAD, 28, 1, 16, 16, 1.4f),
    CERVICAL_SPINE("Cervical spine", Region.NECK, 34, 19, 4, 7, 1.1f),
    THORACIC_SPINE("Thoracic spine", Region.CHEST, 34, 27, 4, 15, 1.2f),
    LUMBAR_SPINE("Lumbar spine", Region.ABDOMEN, 34, 44, 4, 12, 1.3f),
    RIGHT_RIBS("Right ribs", Region.CHEST, 24, 27, 9, 14, 0.85f),
    LEFT_RIBS("Left ribs", Region.CHEST, 39, 27, 9, 14, 0.85f),
    PELVIC_RING("Pelvic ring", Region.PELVIS, 25, 57, 22, 8, 1.4f),
    RIGHT_HUMERUS("Right humerus", Region.RIGHT_UPPER_ARM, 14, 27, 4, 10, 1.2f),
    RIGHT_ELBOW("Right elbow bones", Region.RIGHT_ELBOW, 14, 39, 4, 4, 1.0f),
    RIGHT_FOREARM("Right radius / ulna", Region.RIGHT_FOREARM, 14, 46, 4, 10, 1.0f),
    RIGHT_HAND("Right wrist / hand bones", Region.RIGHT_HAND, 14, 59, 5, 6, 0.8f),
    LEFT_HUMERUS("Left humerus", Region.LEFT_UPPER_ARM, 54, 27, 4, 10, 1.2f),
    LEFT_ELBOW("Left elbow bones", Region.LEFT_ELBOW, 54, 39, 4, 4, 1.0f),
    LEFT_FOREARM("Left radius / ulna", Region.LEFT_FOREARM, 54, 46, 4, 10, 1.0f),
    LEFT_HAND("Left wrist / hand bones", Region.LEFT_HAND, 54, 59, 5, 6, 0.8f),
    RIGHT_FEMUR("Right femur", Region.RIGHT_THIGH, 27, 68, 4, 15, 1.5f),
    RIGHT_PATELLA("Right patella / knee", Region.RIGHT_KNEE, 27, 85, 4, 4, 0.9f),
    RIGHT_LOWER_LEG("Right tibia / fibula", Region.RIGHT_SHIN, 27, 92, 4, 14, 1.15f),
    RIGHT_FOOT("Right ankle / foot bones", Region.RIGHT_FOOT, 27, 108, 7, 6, 0.85f),
    LEFT_FEMUR("Left femur", Region.LEFT_THIGH, 41, 68, 4, 15, 1.5f),
    LEFT_PATELLA("Left patella / knee", Region.LEFT_KNEE, 41, 85, 4, 4, 0.9f),
    LEFT_LOWER_LEG("Left tibia / fibula", Region.LEFT_SHIN, 41, 92, 4, 14, 1.15f),
    LEFT_FOOT("Left ankle / foot bones", Region.LEFT_FOOT, 41, 108, 7, 6, 0.85f);

    public final String label;
    public final Region region;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    /**
     * Ranges from 0.8 for the hands to 1.5 for the femurs.
     */
    public final float loadScale;

    Bone(String label, Region region, int x, int y, int w, int h, float loadScale) {
        this.label = label; this.region = region; this.x = x; this.y = y;
        width = w; height = h; this.loadScale = loadScale;
    }

    /**
     * Locale.ROOT keeps the lowercase key independent of the default locale, for example a Turkish
     * locale's dotless i.
     */
    public String key() { return name().toLowerCase(Locale.ROOT); }

    /** Derived from the site's region; splints are only accepted for peripheral limb sites. */
    public boolean axial() { return !region.canSplint(); }
    /**
     * Only the three spine sites count; ribs and the pelvic ring do not.
     */
    public boolean spine() {
        return this == CERVICAL_SPINE || this == THORACIC_SPINE || this == LUMBAR_SPINE;
    }

    /** Returns the first skeletal site whose explicit rectangle contains an exact body-space point. */
    public static Bone at(double x, double y) {
        // The first site in declaration order whose half-open rectangle holds the point wins; null
        // if none does.
        for (Bone b : values()) if (x >= b.x && x < b.x + b.width && y >= b.y && y < b.y + b.height) return b;
        return null;
    }

    public static Bone fromKey(String key) {
        // Matching is exact and case-sensitive, so "SKULL" or a null key returns null.
        for (Bone b : values()) if (b.key().equals(key)) return b;
        return null;
    }
}
