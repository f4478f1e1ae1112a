/*
 * Hit-tests and labels the regions of the body diagram. Each Region's rectangle is narrowed row by
 * row with an inset that trims its corners. regionAt scans regions in enum order, tests the point
 * against each shaped row and returns the first hit. muscleGroup maps each region to a display
 * name.
 */
package dev.belravia.core;

/** Hit-testing and labels for the regions of the body diagram template. */
public final class BodyDiagram {
    /** Horizontal edge inset on the requested template row. */
    public static int inset(Region r, int row) {
        // edge is the row's distance from the nearer top or bottom row: with height 16, row 14
        // gives min(14, 1) = 1.
        int edge = Math.min(row, r.height - 1 - row);
        if (r == Region.HEAD) return edge == 0 ? 3 : edge == 1 ? 1 : 0;
        // The chest uses the raw row rather than edge: rows 0 and 1 lose 2 columns per side, rows
        // above 12 lose 1.
        if (r == Region.CHEST) return row < 2 ? 2 : row > 12 ? 1 : 0;
        if (r == Region.ABDOMEN) return 1;
        if (r == Region.PELVIS) return row < 2 ? 1 : 0;
        if (r.arm() || r.leg()) return edge == 0 ? 2 : edge == 1 ? 1 : 0;
        return 0;
    }

    public static Region regionAt(double x, double y) {
        for (Region r : Region.values()) {
            // The row is the floor of y minus the region's top, so fractional points such as y 3.7
            // over a top of 1 fall in row 2.
            int row = (int) Math.floor(y - r.y);
            if (row < 0 || row >= r.height) continue;
            int in = inset(r, row);
            // The hit span is half-open, from x + inset up to x + width - inset. Where regions
            // overlap, the earlier enum constant wins. null means no region covers the point.
            if (x >= r.x + in && x < r.x + r.width - in) return r;
        }
        return null;
    }

    /** Muscle group name for a diagram region. */
    public static String muscleGroup(Region r) { return switch (r) {
        case HEAD -> "Facial / jaw muscles";
        case NECK -> "Neck stabilizers";
        case CHEST -> "Pectorals / intercostals";
        case ABDOMEN -> "Abdominals / obliques";
        case PELVIS -> "Hip stabilizers";
        case LEFT_UPPER_ARM, RIGHT_UPPER_ARM -> "Biceps / triceps";
        case LEFT_ELBOW, RIGHT_ELBOW -> "Elbow attachments";
        case LEFT_FOREARM, RIGHT_FOREARM -> "Wrist / finger flexors";
        case LEFT_HAND, RIGHT_HAND -> "Hand intrinsic muscles";
        case LEFT_THIGH, RIGHT_THIGH -> "Quadriceps / hamstrings";
        case LEFT_KNEE, RIGHT_KNEE -> "Knee attachments";
        case LEFT_SHIN, RIGHT_SHIN -> "Calf / tibialis muscles";
        case LEFT_FOOT, RIGHT_FOOT -> "Foot intrinsic muscles";
    }; }
}
