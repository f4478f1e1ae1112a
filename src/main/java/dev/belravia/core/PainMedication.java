package dev.belravia.core;

/**
 * One timed pain-relief course. A course with a delay is queued first: delaySeconds counts down,
 * then queuedSeconds become the active seconds.
 */
public final class PainMedication {
    /** NONE is the idle default, so dose.name() always has something to save. */
    public enum Dose {
        NONE("No pain medication", 1f),
        PAINKILLERS("Painkillers", 0.70f),
        MORPHINE("Morphine", 0.40f),
        MORPHINE_INJECTOR("Morphine injector", 0.30f);
        public final String label; public final float multiplier;
        Dose(String label, float multiplier) { this.label = label; this.multiplier = multiplier; }
    }

    public Dose dose = Dose.NONE;
    public int seconds, delaySeconds, queuedSeconds;

    /** Starts a course, queued when delaySeconds is positive; refused while another is pending or active. */
    public boolean begin(Dose dose, int seconds, int delaySeconds) {
        if (busy()) return false;
        this.dose = dose;
        if (delaySeconds > 0) { this.delaySeconds = delaySeconds; queuedSeconds = seconds; }
        else this.seconds = seconds;
        return true;
    }

    public boolean busy() { return seconds > 0 || delaySeconds > 0; }

    /** Pain scale while the course is active; 1 while it is idle or still taking effect. */
    public float multiplier() { return seconds > 0 ? dose.multiplier : 1f; }

    public String status() {
        return delaySeconds > 0 ? dose.label + " taking effect in " + delaySeconds + "s"
            : dose.label + " active: " + seconds + "s";
    }

    /** The second the delay runs out, the queued course becomes active at full length. */
    public void tickSecond() {
        if (delaySeconds > 0) {
            if (--delaySeconds == 0) { seconds = queuedSeconds; queuedSeconds = 0; }
        } else seconds = Math.max(0, seconds - 1);
    }

    public void clear() { dose = Dose.NONE; seconds = 0; delaySeconds = 0; queuedSeconds = 0; }
}
