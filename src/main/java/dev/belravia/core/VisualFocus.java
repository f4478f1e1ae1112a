/*
 * Computes a 0..1 disorientation strength from injury state, and eases a displayed value toward it
 * frame by frame.
 */
package dev.belravia.core;

/** Pure model of visual disorientation strength. */
public final class VisualFocus {

	/** Bounded injury/attention demand for the disoriented-reality effect. */
	public static float strength(InjuryState s) {
		// A fainted player gets 0, since no disorientation is applied then.
		if (s.fainted()) return 0;
		float eye = 0;
		for (Organ o : new Organ[] {Organ.LEFT_EYE, Organ.RIGHT_EYE})
			if (!s.organ(o).destroyed) eye = Math.max(eye, s.organ(o).severity * 0.45f);
		// The larger of a recent-impact term, ramped in over 3 seconds, and the strongest weighted
		// symptom.
		return Math.max(ScreenSymptoms.unit(s.impactFocus * Math.min(1, s.impactFocusSeconds / 3f)),
				ScreenSymptoms.unit(Math.max(eye, Math.max(s.wakingSeconds / 30f * 0.80f,
						Math.max(s.awarenessLoss() * 0.70f, Math.max(s.concussionSeconds / 180f * 0.55f,
								Math.max(s.organ(Organ.BRAIN).severity * 0.40f, s.gasIrritation * 0.35f)))))));
	}

	public static float smooth(float previous, float target, float frameSeconds) {
		previous = ScreenSymptoms.unit(previous);
		target = ScreenSymptoms.unit(target);
		float dt = Float.isFinite(frameSeconds) ? Injury.clamp(frameSeconds, 0, 0.1f) : 0;
		// Exponential ease at rate 5 per second with frame time capped at 0.1s; easing from 0
		// toward 1 over 0.1s reaches about 0.39.
		return previous + (target - previous) * (1 - (float) Math.exp(-dt * 5));
	}

	private VisualFocus() {}
}
