package dev.belravia.core;

/** Who may push rescue equipment and how fast a wheelchair rider propels it. */
public final class MobilityRules {
    /** Drive input is bounded to -1..1. */
    public static float input(float value) { return Injury.clamp(value, -1, 1); }

    /** Pushing needs both arms and a walking pusher. */
    public static boolean canPush(InjuryState s) { return s.bothArmsUsable() && s.canMove() && !s.needsCrawl(); }

    /**
     * Blocks per tick at full input. Two usable arms give 0.10 and one gives 0.05, scaled by the
     * better arm's loss capped at 0.7; a fainted or armless rider gives 0.
     */
    public static float chairSpeed(InjuryState s) {
        // canUseArms is false while fainted, since every arm block starts with fainting.
        if (!s.canUseArms()) return 0;
        return (s.bothArmsUsable() ? 0.10f : 0.05f) * (1 - Math.min(0.7f, Math.min(s.armLoss(true), s.armLoss(false))));
    }

    private MobilityRules() {}
}
