/*
 * Tracks recovery per body region by comparing an injury burden score with a baseline every 30
 * seconds, and explains what is holding healing back. second is meant to run once per simulated
 * second: its first call only records the baseline, and later calls count to 30 before writing a
 * finding for each region and pushing a summary into a history capped at four entries. conditions
 * combines the flags set by observeConditions with wound, burn, fracture and organ state into a
 * list of blockers. restoreTrend and restoreHistory refill the same collections from saved text,
 * accepting only strings shaped like those second writes.
 */
package dev.belravia.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/** Observed care conditions and periodic recovery observations. */
public final class RecoveryTimeline {

	public boolean sleeping;
	/**
	 * Stays false until observeConditions first runs, so conditions reports that it is still
	 * collecting instead of reading the default false resting and fed flags as blockers.
	 */
	public boolean conditionsObserved;
	public boolean resting;
	public boolean fed;

	/**
	 * Seconds since the last 30s sample; reset to 0 each time a sample is taken.
	 */
	private int seconds;
	/**
	 * Burden per region, indexed by Region ordinal; null means no baseline yet, so the next second
	 * call records one instead of sampling.
	 */
	private float[] baseline;

	public void observeConditions(boolean resting, boolean fed) {
		this.conditionsObserved = true;
		this.resting = resting;
		this.fed = fed;
	}
	public String conditions(InjuryState s, Region r) {
		ArrayList<String> blockers = new ArrayList<>();
		if (!conditionsObserved) blockers.add("Collecting rest/nutrition conditions");
		else {
			if (!resting) blockers.add("Recent activity reduces recovery speed");
			if (!fed) blockers.add("Nutrition support is insufficient");
		}
		if (s.oxygenDelivery() < 0.85f) blockers.add("Blood/O2 delivery limits recovery");
		Injury i = s.get(r);
		if (i.woundInfection >= 0.3f) blockers.add("Infection slows tissue repair");
		// A severe burn counts as undressed only while its dressing time is exactly zero.
		if (i.burn >= 1.5f && i.burnDressingSeconds == 0) blockers.add("Severe burn lacks a burn dressing");
		// canSplint limits this blocker to arm and leg regions, so torso and head fractures never
		// report a missing splint.
		if (i.fracture > 0.02f && i.splintSeconds == 0 && r.canSplint()) blockers.add("Fracture lacks splint support");
		if (i.dressingSeconds > 0 && i.dressingWetness > 0.6f) blockers.add("Dressing is wet");
		if (!s.active(Medicine.TRAUMA_KIT) && Arrays.stream(Organ.values())
				.anyMatch(o -> o.region == r && (s.organ(o).severity >= 0.7f || s.organ(o).lungCollapse > 0.02f)))
			blockers.add("Severe organ/lung injury lacks trauma support");
		// For example, with resting and fed both false and no other blocker, the result is "Recent
		// activity reduces recovery speed; Nutrition support is insufficient."
		return blockers.isEmpty() ? "Rest/nutrition conditions support recovery; healing still takes time."
				: String.join("; ", blockers) + ".";
	}

	/**
	 * Last sampled finding per region; empty until the first 30s sample or a restore.
	 */
	private final EnumMap<Region, String> trends = new EnumMap<>(Region.class);
	private final ArrayDeque<String> history = new ArrayDeque<>();

	public String trend(Region r) {
		return trends.getOrDefault(r, "Observing recovery (needs a 30s sample)");
	}

	/**
	 * A region injured after the last sample would still show the sampled "No active injury", so
	 * that stale value is replaced by a new-injury message.
	 */
	public String trend(InjuryState s, Region r) {
		if (burden(s, r) < 0.02f && !s.get(r).amputated) return "No active injury";
		String value = trend(r);
		return value.equals("No active injury") ? "New injury; observing recovery" : value;
	}

	public List<String> history() {
		return List.copyOf(history);
	}

	public void clear() {
		sleeping = resting = fed = conditionsObserved = false;
		seconds = 0;
		baseline = null;
		trends.clear();
		history.clear();
	}

	/**
	 * Sums every local injury measure, plus fracture and nerve damage of axial bones and all organ
	 * damage in the region; a dislocation adds 1. For example, bruise 0.5 and fracture 0.3 give
	 * 0.8. Non-finite totals become 0 and negatives are clamped, keeping trend comparisons finite.
	 */
	public static float burden(InjuryState s, Region r) {
		Injury i = s.get(r);
		float v = i.bruise + i.pendingBruise + i.wound + i.woundInfection + i.burn + i.fracture + i.nerveDamage
				+ i.swelling + i.pendingSwelling + i.muscleStrain + i.muscleTear + i.tendonDamage + i.ligamentDamage
				+ i.arteryDamage + i.veinDamage + i.ischemia + i.tissuePressure + i.tissueWeakness + i.residualWeakness
				+ (i.dislocated ? 1 : 0);
		for (Bone b : Bone.values()) if (b.axial() && b.region == r)
			v += s.bone(b).fracture + s.bone(b).nerveDamage;
		for (Organ o : Organ.values()) if (o.region == r)
			v += s.organ(o).severity + s.organ(o).lungCollapse + s.organ(o).internalBleeding;
		return Float.isFinite(v) ? Math.max(0, v) : 0;
	}

	public void second(InjuryState s) {
		// The journal ages every call, including the baseline call and seconds between samples.
		s.journal.age();
		if (baseline == null) {
			baseline = new float[Region.values().length];
			for (Region r : Region.values()) baseline[r.ordinal()] = burden(s, r);
			return;
		}
		// The pre-increment makes the sample fire on the 30th call after the baseline.
		if (++seconds < 30) return;
		seconds = 0;
		int better = 0, worse = 0;
		for (Region r : Region.values()) {
			float current = burden(s, r);
			float change = current - baseline[r.ordinal()];
			// Burden below 0.02 reads as no injury whatever the change; otherwise a dead band of
			// 0.001 applies, so a change of -0.05 is improving but 0.0005 is stable.
			String finding = current < 0.02f ? "No active injury"
					: change < -0.001f ? "Improving over the last 30s"
					: change > 0.001f ? "Worsening over the last 30s" : "Stable over the last 30s";
			trends.put(r, finding);
			if (change < -0.001f) better++;
			if (change > 0.001f) worse++;
			// Moving the baseline forward makes each finding cover only the latest 30s window.
			baseline[r.ordinal()] = current;
		}
		// Newest entry goes first; the loop below drops the oldest beyond four.
		history.addFirst("30s observation: " + better + " parts improving; " + worse + " worsening.");
		while (history.size() > 4) history.removeLast();
	}

	public void restoreTrend(Region r, String value) {
		// Only the exact finding strings that second writes are accepted; anything else leaves the
		// region unchanged.
		if (List.of("No active injury", "Improving over the last 30s",
				"Worsening over the last 30s", "Stable over the last 30s").contains(value)) trends.put(r, value);
	}

	public void restoreHistory(String value) {
		// Entries are appended in call order, and no more than four are taken, matching the cap in
		// second.
		if (value != null && value.length() < 120 && value.startsWith("30s observation:") && history.size() < 4)
			history.addLast(value);
	}
}
