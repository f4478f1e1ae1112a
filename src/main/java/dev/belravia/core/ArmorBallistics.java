package dev.belravia.core;

/**
 * Resolves a bullet impact against armour resistance; damage that gets through is treated as an internal
 * puncture.
 *
 * Condition scales the protected value from 60% worn to 100% new. Obliquity is given as the cosine from the
 * surface normal; resistance is divided by the clamped cosine, so glancing impacts meet more armour.
 */
public final class ArmorBallistics {
	public enum Outcome { NONE, STOPPED, DEFLECTED, PARTIAL, PENETRATED }

	public record Result(float passed, ArmorResponse response, Outcome outcome) {}

	/**
	 * @param localDose the damage already reaching the struck limb
	 * @param power raw ballistic damage; if non-finite it falls back to the local dose
	 * @param rating armour rating of the covering slot, or zero for no matching protection
	 * @param condition durability fraction from 0 (worn out) to 1 (new)
	 * @param cosine hit cosine; non-finite is treated as a normal impact
	 * @param covered whether armour covers the struck part
	 * @param bypass whether the hit ignores armour
	 */
	public static Result resolve(
		float localDose, float power, float rating, float condition, float cosine,
		boolean covered, boolean bypass
	) {
		var clear = new ArmorResponse(InjuryState.Kind.PUNCTURE, TissueDepth.INTERNAL, 0);
		// A missing or non-positive dose passes nothing and reports no armour contact.
		if (!Float.isFinite(localDose) || localDose <= 0) return new Result(0, clear, Outcome.NONE);

		// With no usable armour the whole dose passes, as an internal puncture with zero
		// contusion.
		if (bypass || !covered || !Float.isFinite(rating) || rating <= 0) {
			return new Result(localDose, clear, Outcome.NONE);
		}

		// The small power floor keeps the division by power at the fraction step finite.
		power = Float.isFinite(power) ? Math.max(1.0e-3F, power) : localDose;
		condition = Float.isFinite(condition) ? Injury.clamp(condition, 0, 1) : 1;
		// The 0.15 floor caps the obliquity multiplier at about 6.7 times the resistance.
		cosine = Float.isFinite(cosine) ? Injury.clamp(Math.abs(cosine), 0.15F, 1) : 1;

		float resistance = resistance(rating, condition, cosine);
		// Glancing hits without enough power to bite deflect instead of passing any damage.
		boolean deflected = cosine < 0.25F && power < resistance * 1.5F;
		// Example: power 10 against resistance 4 passes 0.6 of the dose, which is PARTIAL. It
		// becomes PENETRATED at 0.65 or more.
		float fraction = deflected ? 0 : Injury.clamp((power - resistance) / power, 0, 1);
		float passed = localDose * fraction;
		var outcome = deflected ? Outcome.DEFLECTED
			: fraction == 0 ? Outcome.STOPPED
			: fraction < 0.65F ? Outcome.PARTIAL : Outcome.PENETRATED;

		var base = ArmorResponse.from(InjuryState.Kind.PUNCTURE, localDose, passed);
		// Whenever damage gets through, the contusion from the blunt response is kept but the
		// depth is forced to internal.
		var response = passed > 0
			? new ArmorResponse(InjuryState.Kind.PUNCTURE, TissueDepth.INTERNAL, base.contusion())
			: base;
		return new Result(passed, response, outcome);
	}

	/** Effective localised stopping units after condition wear and shot obliquity are applied. */
	public static float resistance(float rating, float condition, float cosine) {
		if (!Float.isFinite(rating) || rating <= 0) return 0;
		condition = Float.isFinite(condition) ? Injury.clamp(condition, 0, 1) : 1;
		cosine = Float.isFinite(cosine) ? Injury.clamp(Math.abs(cosine), 0.15F, 1) : 1;
		// Example: rating 4, condition 0.5 and cosine 0.5 give 4 * 0.8 / 0.5 = 6.4.
		return rating * (0.60F + 0.40F * condition) / cosine;
	}

	private ArmorBallistics() {}
}
