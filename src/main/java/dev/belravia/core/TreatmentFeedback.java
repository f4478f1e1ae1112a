/*
 * Builds a short result message for a treatment by snapshotting measurements with capture and
 * comparing them with the state passed to describe. capture has to run before the treatment
 * changes the InjuryState, or no improvement shows and only the fallback line appears.
 */
package dev.belravia.core;

import java.util.ArrayList;

/** Plain-language treatment result, noting remaining fractures and absent limbs. */
public final class TreatmentFeedback {

	public record Before(float bleeding, float pain, float blood, float oxygen, float infection) {}

	public static Before capture(InjuryState s, Region r) {
		return new Before(s.totalBleeding(), s.regionPain(r), s.blood, s.oxygenReserve,
				s.get(r).woundInfection);
	}

	public static String describe(Before before, InjuryState after, Region region) {
		ArrayList<String> lines = new ArrayList<>();
		// Small thresholds keep float noise from reporting an improvement.
		if (after.totalBleeding() < before.bleeding - 0.001f) lines.add("Bleeding slowed");
		if (after.regionPain(region) < before.pain - 0.01f) lines.add("Pain reduced");
		if (after.blood > before.blood + 0.01f) lines.add("Blood supply increased");
		if (after.oxygenReserve > before.oxygen + 0.01f) lines.add("Oxygen reserve improved");
		if (after.get(region).woundInfection < before.infection - 0.001f) lines.add("Local infection reduced");
		// Fracture and amputation notes are appended after this, giving for example "Pain reduced.
		// Fracture remains."
		if (lines.isEmpty()) lines.add("Care applied; support is active while recovery continues");
		boolean fracture = after.get(region).fracture > 0.02f;
		// Bones mapped to the region also count, so a bone fracture is reported even when the
		// region's own fracture is below 0.02.
		for (var b : Bone.values()) if (b.region == region && after.bone(b).fracture > 0.02f) fracture = true;
		if (fracture) lines.add("Fracture remains");
		if (after.get(region).amputated) lines.add("Limb remains absent");
		return String.join(". ", lines) + ".";
	}

	private TreatmentFeedback() {}
}
