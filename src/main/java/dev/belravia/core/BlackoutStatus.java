/*
 * Builds the blackout or vision report shown for an InjuryState. criticalCause checks live
 * thresholds in a fixed order. cause combines that result with the cause stored on the state. view
 * turns the result into a title, a reason, percentage level lines and a note, or returns null when
 * there is nothing to show. View copies its level list, so the caller's list can be reused.
 */
package dev.belravia.core;

import java.util.ArrayList;
import java.util.List;

/** Plain-language assessment of the currently active blackout or recent revival threshold. */
public final class BlackoutStatus {
    public enum Cause {
        NONE(""),
        HEAD_IMPACT("Head impact"),
        OXYGEN("Oxygen deprivation"),
        BLOOD_LOSS("Blood loss / poor circulation"),
        HEART_IMPAIRMENT("Heart impairment / low oxygen"),
        GAS("Gas exposure / low oxygen"),
        BRAIN_INJURY("Severe brain injury"),
        EXERTION("Pain and exertion with low blood"),
        UNKNOWN("Cause not recorded");

        public final String label;
        Cause(String label) { this.label = label; }

        /**
         * A null name or one that matches no constant yields UNKNOWN instead of throwing.
         */
        public static Cause fromSaved(String name) {
            try { return Cause.valueOf(name); }
            catch (IllegalArgumentException | NullPointerException ignored) { return UNKNOWN; }
        }
    }

    public record View(String title, String reason, List<String> levels, String note) {
        /**
         * List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
         * reach the view; it also rejects null elements.
         */
        public View { levels = List.copyOf(levels); }
    }

    public static Cause criticalCause(InjuryState s) {
        // Severe brain injury takes precedence over the other thresholds.
        if (s.organ(Organ.BRAIN).severity >= 0.85f) return Cause.BRAIN_INJURY;
        // Order decides ties: gas, blood and heart each need oxygenReserve below 0.5, and the
        // first match wins. For gasBurden 0.9, blood 20 and reserve 0.4 the result is GAS, though
        // blood also qualifies. Oxygen alone only counts below 0.18.
        if (s.gasBurden > 0.8f && s.oxygenReserve < 0.5f) return Cause.GAS;
        if (s.blood < 25.0f && s.oxygenReserve < 0.5f) return Cause.BLOOD_LOSS;
        if (s.heartLoss() > 0.8f && s.oxygenReserve < 0.5f) return Cause.HEART_IMPAIRMENT;
        if (s.oxygenReserve < 0.18f) return Cause.OXYGEN;
        return Cause.NONE;
    }

    public static Cause cause(InjuryState s) {
        // A live critical threshold wins only while fainted. Otherwise the stored blackoutCause is
        // used, with null or NONE reported as UNKNOWN.
        if (!s.fainted() && s.wakingSeconds == 0) return Cause.NONE;
        Cause critical = criticalCause(s);
        if (s.fainted() && critical != Cause.NONE) return critical;
        return s.blackoutCause != null && s.blackoutCause != Cause.NONE
                ? s.blackoutCause : Cause.UNKNOWN;
    }

    /**
     * For a fraction that ScreenSymptoms.unit leaves as it is, 0.456 becomes 45.6 and rounds to
     * 46.
     */
    public static int percent(float fraction) { return Math.round(ScreenSymptoms.unit(fraction) * 100.0f); }

    /** Returns the report to show, or {@code null} when no blackout-related status is active. */
    public static View view(InjuryState s) {
        // This check comes before the wake test, so a conscious player with both eyes destroyed
        // gets this report even when no fade remains.
        if (!s.fainted() && s.organ(Organ.LEFT_EYE).destroyed && s.organ(Organ.RIGHT_EYE).destroyed) {
            return new View("VISION LOST", "Cause: both eyes destroyed",
                    List.of("Left eye: vision lost", "Right eye: vision lost"),
                    "You are conscious; eye damage is blocking vision.");
        }
        if (!s.fainted() && VisionOcclusion.wakeAlpha(s) == 0) return null;
        Cause c = cause(s);
        var levels = new ArrayList<String>();
        levels.add("O2 reserve: " + percent(s.oxygenReserve) + "%");
        // Blood is out of 100, so it is scaled to a fraction first: 37.5 becomes 0.375, shown as
        // 38%.
        levels.add("Blood: " + percent(s.blood / 100.0f) + "%");
        // Only one cause-specific line is added. OXYGEN, BLOOD_LOSS, UNKNOWN and NONE keep just
        // the two base lines.
        switch (c) {
            case HEAD_IMPACT -> levels.add("Concussion symptoms: "
                    + Math.max(0, s.concussionSeconds) + "s");
            case HEART_IMPAIRMENT -> levels.add("Heart impairment: "
                    + percent(s.heartLoss()) + "%");
            case GAS -> levels.add("Gas burden: " + percent(s.gasBurden) + "%");
            case BRAIN_INJURY -> levels.add("Brain injury: "
                    + percent(s.organ(Organ.BRAIN).severity) + "%");
            case EXERTION -> levels.add("Pain: " + percent(s.pain()) + "%");
            default -> {}
        }
        // criticalCause is evaluated again here, so the note reflects live thresholds even when
        // the reason shows a stored cause.
        String note = s.fainted()
                ? (criticalCause(s) != Cause.NONE
                ? "Critical levels are sustaining this blackout."
                : "Blackout timer: " + s.faintSeconds + "s; further injury can extend it.")
                : "You are awake. The brief vision fade is clearing.";
        return new View(s.fainted() ? "BLACKOUT" : "RECOVERING FROM BLACKOUT",
                (s.fainted() ? "Cause: " : "Previous cause: ") + c.label, levels, note);
    }

    private BlackoutStatus() {}
}
