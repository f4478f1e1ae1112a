package dev.belravia.core;

/** Converts a movement delta into impact load only above a fixed threshold. */
public final class CollisionTrauma {
    /** Returns zero for ordinary movement and a bounded injury dose for extreme impact. */
    public static float dose(double delta) {
        // NaN, infinite and small deltas give no dose.
        if (!Double.isFinite(delta) || delta <= 5.0) return 0.0f;
        // Example: a delta of 15 gives excess 10 and a dose of 10 + 12 = 22. The dose reaches 400
        // once excess is about 54.
        double excess = Math.min(100.0, delta - 5.0);
        return (float) Math.min(400.0, excess + excess * excess * 0.12);
    }

    private CollisionTrauma() {}
}
