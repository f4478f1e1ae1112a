package dev.belravia.core;

/** How much pain costs in function. */
public final class PainLimits {
    /**
     * Pain up to 0.15 costs nothing; above it the loss rises linearly to 0.60 at full pain, the
     * same ceiling as Injury.painLoss. Example: pain 0.575 gives 0.30.
     */
    public static float loss(float pain) { return Injury.clamp((pain - 0.15f) / 0.85f, 0, 1) * 0.60f; }

    private PainLimits() {}
}
