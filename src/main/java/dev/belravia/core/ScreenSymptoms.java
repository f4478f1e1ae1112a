/*
 * Converts injury state into screen-effect intensities and helpers for hit feedback. sample reads
 * blood, oxygen, burns, brain, gas and eye severity into a Levels record, passing them through
 * unit so non-finite or out-of-range values become 0..1. The static hit helpers turn damage into a
 * strength, a flash colour, a screen side and an adjusted hit kind, and Pulse holds a decaying
 * strength that trigger starts and tick runs down.
 */
package dev.belravia.core;

import java.util.Map;

/** Pure, bounded cues derived from existing severities and impact timing. */
public final class ScreenSymptoms {

	public record Levels(float pain, float blood, float oxygen, float burn,
						 float brain, float gas, float eyes) {
	}

	/**
	 * Non-finite input becomes 0; anything else is clamped to 0..1.
	 */
	public static float unit(float value) {
		return Float.isFinite(value) ? Injury.clamp(value, 0, 1) : 0;
	}

	public static Levels sample(InjuryState state) {
		float pain = state.pain();
		float burn = 0;
		for (Region region : Region.values()) {
			Injury injury = state.get(region);
			// Amputated regions count only when a stump remains; burn 1.5 gives 0.5, and 3 or more
			// gives 1.
			if (!injury.amputated || injury.stump) burn = Math.max(burn, unit(injury.burn / 3));
		}
		// Blood of 70 or more gives 0, 35 gives 0.5, and 0 gives 1.
		float blood = unit((70f - state.blood) / 70f);
		// Oxygen loss counts above 0.25 and saturates at 0.9, circulation loss counts above 0.35
		// and saturates at 1.0; the larger cue wins.
		float oxygen = Math.max(unit((state.oxygenLoss() - 0.25f) / 0.65f),
				unit((state.circulationLoss() - 0.35f) / 0.65f));
		float eyes = 0;
		for (Organ eye : new Organ[] {Organ.LEFT_EYE, Organ.RIGHT_EYE})
			if (!state.organ(eye).destroyed) eyes = Math.max(eyes, unit(state.organ(eye).severity));
		return new Levels(pain, blood, oxygen, burn, unit(state.organ(Organ.BRAIN).severity),
				unit(state.gasIrritation), eyes);
	}

	/**
	 * Non-finite or negative fractures add 0; the sum itself is not capped at 1.
	 */
	public static float fractures(InjuryState state) {
		float total = 0;
		for (Bone bone : Bone.values())
			total += Math.max(0, Float.isFinite(state.bone(bone).fracture) ? state.bone(bone).fracture : 0);
		return total;
	}

	/** Scales game damage to a bounded hit strength. */
	public static float hitStrength(float gameDose) {
		// Any positive dose starts at 0.4; a dose of 4 gives 0.65, and 9.6 or more reaches the cap
		// of 1.
		return Float.isFinite(gameDose) && gameDose > 0 ? Math.min(1, 0.4f + gameDose / 16f) : 0;
	}

	/** White flash colour with its alpha capped at 120. */
	public static int impactFlash(float strength, float intensity, boolean reducedMotion) {
		int alpha = reducedMotion ? 0 :
				Math.min(120, Math.round(unit(strength) * unit(intensity) * 120));
		// Alpha goes in the top byte over white; strength 1 and intensity 0.5 give alpha 60, i.e.
		// 0x3cffffff, and reduced motion gives a fully transparent colour.
		return (alpha << 24) | 0x00ffffff;
	}

	/** 1 left, -1 right, 0 head/torso or unknown region. */
	public static int side(int region) {
		// The int is a Region ordinal; out-of-range values give 0.
		if (region < 0 || region >= Region.values().length) return 0;
		Region r = Region.values()[region];
		return r.arm() || r.leg() ? (r.left() ? 1 : -1) : 0;
	}

	/** A puncture stopped or deflected by armor on every hit region lands as blunt. */
	public static InjuryState.Kind impactKind(InjuryState.Kind kind, Map<Region, Double> regions, InjuryState state) {
		// allMatch over an empty key set would be true, so the isEmpty guard keeps a hit with no
		// regions as its original kind.
		if (kind != InjuryState.Kind.PUNCTURE || regions.isEmpty()) return kind;
		boolean stopped = regions.keySet().stream().allMatch(r ->
				state.get(r).lastArmor == ArmorBallistics.Outcome.STOPPED
						|| state.get(r).lastArmor == ArmorBallistics.Outcome.DEFLECTED);
		return stopped ? InjuryState.Kind.BLUNT : kind;
	}

	/** Decaying impact pulse lasting 30 ticks. */
	public static final class Pulse {
		private float remaining, strength;
		private int side;

		public void trigger(float strength, int side) {
			float next = unit(strength);
			if (next <= 0) return;
			// A weaker new hit never shrinks an ongoing pulse: the larger of the new strength and
			// the current decayed value is kept, and the countdown restarts at 30.
			this.strength = Math.max(next, value());
			this.remaining = 30;
			this.side = Integer.signum(side);
		}

		public void tick() {
			remaining = Math.max(0, remaining - 1);
			if (remaining == 0) strength = 0;
		}

		public void clear() { strength = remaining = 0; side = 0; }
		public float value() { return value(0); }
		public float value(float partial) {
			// Linear fade: remaining 15 with partial 0 gives half strength; partial ticks are
			// subtracted first, with non-finite or negative partial treated as 0.
			return strength * unit((remaining - Math.max(0, Float.isFinite(partial) ? partial : 0)) / 30f);
		}
		/** Short flash over the first 6 ticks of the pulse. */
		public float flash(float partial) {
			// Nonzero only while remaining minus partial exceeds 24; at remaining 27 it gives half
			// strength.
			return strength * unit((remaining - Math.max(0, Float.isFinite(partial) ? partial : 0) - 24) / 6f);
		}
		public int side() { return side; }
	}

	private ScreenSymptoms() {}
}
