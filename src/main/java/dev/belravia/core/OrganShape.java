package dev.belravia.core;

/** Row insets and hit-testing for organ shapes in the body diagram, the organ side of BodyDiagram. */
public final class OrganShape {
    /** Horizontal edge inset on the requested row of the organ's box. */
    public static int inset(Organ o, int row) {
        // The heart narrows to a point over its last three rows.
        if (o == Organ.HEART) return row >= o.height - 3 ? row - (o.height - 4) : row == 0 ? 1 : 0;
        // Thin or short organs stay plain rectangles.
        if (o.width < 5 || o.height < 4) return 0;
        // edge is the distance to the nearer top or bottom row; wide organs get rounder corners.
        int edge = Math.min(row, o.height - 1 - row);
        if (edge == 0) return o.width >= 10 ? 2 : 1;
        return edge == 1 && o.width >= 10 ? 1 : 0;
    }

    /** Whether the diagram point lies in the painted organ shape; rows are floored as in BodyDiagram. */
    public static boolean contains(Organ o, double x, double y) {
        int row = (int) Math.floor(y - o.y);
        if (row < 0 || row >= o.height) return false;
        int in = inset(o, row);
        return x >= o.x + in && x < o.x + o.width - in;
    }

    private OrganShape() {}
}
