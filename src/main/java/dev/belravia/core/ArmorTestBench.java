/*
 * Single-shot bench for the armor and tissue primitives. It resolves one preset shot against armor
 * and then against a single region profile, or an eye profile for the head. It has no pellets,
 * body tracing or injury state, unlike the range simulation.
 */
package dev.belravia.core;

/** Small standalone bench for the armor-physics primitives. */
public final class ArmorTestBench {
    /**
     * Preset power and dose pairs rising from light arms to cannon.
     */
    public enum Shot {
        LIGHT("Light", 8F, 6F), MEDIUM("Medium", 18F, 10F), HEAVY("Heavy", 40F, 18F),
        EXTREME("Extreme", 100F, 35F), CANNON("Cannon", 250F, 80F);
        public final String label; public final float power, dose;
        Shot(String label, float power, float dose) { this.label = label; this.power = power; this.dose = dose; }
    }
    public record Result(boolean known, float equivalent, ArmorBallistics.Result armor,
                         LayeredImpact.Result tissue) {}

    /**
     * Clamps the angle to 0..80 degrees, so the cosine never falls below about .17.
     */
    public static float cosine(int angle) {
        return (float) Math.cos(Math.toRadians(Math.max(0, Math.min(80, angle))));
    }

    public static Result evaluate(Region region, Shot shot, float rating, float condition,
                                  boolean covered, boolean known, int angle, boolean eye) {
        float cosine = cosine(angle);
        if (covered && !known) return new Result(false, 0, null, null);
        ArmorBallistics.Result armor = ArmorBallistics.resolve(
                shot.dose, shot.power, rating, condition, cosine, covered, false);
        // The eye flag matters only for HEAD; elsewhere the region's own profile is used.
        var profile = eye && region == Region.HEAD
                ? LayeredImpact.organProfile(Organ.LEFT_EYE, false) : LayeredImpact.profile(region);
        // Tissue thickness grows as 1 over cosine, so a 60 degree shot crosses twice the
        // straight-on depth.
        var tissue = LayeredImpact.resolve(profile, armor.response().kind(), armor.passed(),
                armor.response().depthCap(), 1f / cosine);
        return new Result(true, covered ? ArmorBallistics.resistance(rating, condition, cosine) : 0,
                armor, tissue);
    }

    /**
     * Labels the bench outcome with its own wording, which differs from the range simulation's.
     */
    public static String outcome(Result result) {
        if (!result.known) return "UNKNOWN PROTECTION";
        return switch (result.armor.outcome()) {
            case NONE -> "UNPROTECTED PATH";
            case STOPPED -> "STOPPED";
            case DEFLECTED -> "DEFLECTED";
            case PARTIAL -> "PARTIAL PENETRATION";
            case PENETRATED -> "PENETRATED";
        };
    }
    private ArmorTestBench() {}
}
