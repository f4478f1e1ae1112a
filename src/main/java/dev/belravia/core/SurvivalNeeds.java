package dev.belravia.core;

/** Hunger needs derived from the game's food level. */
public final class SurvivalNeeds {

	public int food = 20;

	/** Seconds spent with an empty food bar and no nutrition. */
	public int starvingSeconds;

	public void tick(int foodLevel, boolean nutrition) {
		food = Math.clamp(foodLevel, 0, 20);
		// Any food or nutrition resets the counter. The counter is capped at 86400.
		starvingSeconds = food == 0 && !nutrition
				? Math.min(86400, starvingSeconds + 1) : 0;
	}

	public float hunger() {
		// Hunger is 0 at food 12 or above and 1 at 0; for example, food 6 gives 0.5.
		return Injury.clamp((12 - food) / 12f, 0, 1);
	}

	public float fatigue() {
		return hunger() * 0.35f;
	}

	public float recoveryScale() {
		return Math.max(0.1f, 1 - hunger() * 0.6f);
	}

	public boolean sprintLimited() {
		return food <= 6;
	}

	public float heartStress() {
		// Applies only after more than five minutes of starvation.
		return food == 0 && starvingSeconds > 300 ? 0.0002f : 0;
	}

	public void clear() {
		food = 20;
		starvingSeconds = 0;
	}
}
