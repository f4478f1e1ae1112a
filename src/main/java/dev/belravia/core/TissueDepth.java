/*
 * Orders wound depths from none to internal and picks one from a hit's kind and magnitude; capped
 * compares ordinals, so declaration order defines depth.
 */
package dev.belravia.core;

/** Wound depth assigned to a hit. */
public enum TissueDepth {
	NONE("No wound"),
	SURFACE("Surface"),
	DEEP("Deep tissue"),
	INTERNAL("Internal reach");

	public final String label;
	TissueDepth(String label) { this.label = label; }

	public TissueDepth capped(TissueDepth cap) {
		return ordinal() > cap.ordinal() ? cap : this;
	}

	public static TissueDepth forHit(InjuryState.Kind kind, float magnitude) {
		if (!Float.isFinite(magnitude) || magnitude <= 0) return NONE;
		// Burns are always surface wounds here.
		if (kind == InjuryState.Kind.BURN) return SURFACE;
		// For example, 2.0 gives DEEP and 3 gives INTERNAL.
		return magnitude >= 3 ? INTERNAL : magnitude >= 1.5f ? DEEP : SURFACE;
	}

	public static TissueDepth parse(String key) {
		// An unrecognised name falls back to NONE.
		try { return valueOf(key); }
		catch (IllegalArgumentException e) { return NONE; }
	}
}
