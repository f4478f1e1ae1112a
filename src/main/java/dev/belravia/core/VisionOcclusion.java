package dev.belravia.core;

/** Pure mapping from blind eyes and unconsciousness to a bounded occlusion. */
public final class VisionOcclusion {

	public static final int BLACK = 0xff000000;

	/** Platform-free rectangle painter. */
	@FunctionalInterface
	public interface Canvas {
		void fill(int x1, int y1, int x2, int y2, int color);
	}

	public static void draw(Canvas canvas, int width, int height, InjuryState state) {
		if (width <= 0 || height <= 0) return;
		// Fainting blacks out the whole screen and skips the wake and eye layers.
		if (state.fainted()) {
			canvas.fill(0, 0, width, height, BLACK);
			return;
		}
		// Revival starts with darkness, then returns vision; this is not fainting.
		int wake = wakeAlpha(state);
		// wakeAlpha is 0 at 22 waking seconds or fewer and 115 at 30 or more; for example, 26
		// gives 58.
		if (wake > 0) canvas.fill(0, 0, width, height, wake << 24);
		Mask mask = mask(width, state.organ(Organ.LEFT_EYE), state.organ(Organ.RIGHT_EYE));
		if (mask.full()) canvas.fill(0, 0, width, height, BLACK);
		else {
			if (mask.leftWidth() > 0) canvas.fill(0, 0, mask.leftWidth(), height, BLACK);
			// The right strip spans from width minus rightWidth to width.
			if (mask.rightWidth() > 0) canvas.fill(width - mask.rightWidth(), 0, width, height, BLACK);
		}
	}

	public static int wakeAlpha(InjuryState state) {
		return Math.round(Injury.clamp((state.wakingSeconds - 22) / 8f, 0, 1) * 115f);
	}

	public record Mask(int leftWidth, int rightWidth, boolean full) {}

	public static Mask mask(int width, OrganInjury left, OrganInjury right) {
		width = Math.max(0, width);
		// Only both eyes destroyed gives a full block.
		if (left.destroyed && right.destroyed) return new Mask(width, width, true);
		// Each destroyed eye claims half the player's view from its side. Partial
		// severity remains an ordered, bounded cue rather than a fake full block.
		return new Mask(edge(width, left), edge(width, right), false);
	}

	private static int edge(int width, OrganInjury eye) {
		float severity = eye.destroyed ? 1f :
				Float.isFinite(eye.severity) ? Injury.clamp(eye.severity, 0, 1) : 0f;
		// A severity of 0.1 or less draws nothing, and a destroyed eye covers half the width; for
		// example, width 400 at severity 0.5 gives 100 pixels.
		return severity > 0.1f ? Math.round(width * 0.5f * severity) : 0;
	}

	private VisionOcclusion() {}
}
