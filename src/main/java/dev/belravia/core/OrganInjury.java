package dev.belravia.core;

/** Injury state of one organ: damage, internal bleeding, lasting impairment, eye loss and lung collapse. */
public final class OrganInjury {
    /** severity, internalBleeding and lungCollapse run 0..1; residualImpairment stays at most 0.15. */
    public float severity, internalBleeding, residualImpairment, lungCollapse;
    /** destroyed is only ever set for an eye; lungLeak only for a lung. */
    public boolean destroyed, lungLeak;

    /** Adds damage; a piercing hit also bleeds inside, and an eye driven to 0.98 is lost. */
    public void damage(Organ o, float amount, boolean piercing) {
        if (!Float.isFinite(amount) || amount <= 0 || destroyed) return;
        severity = Math.min(1, severity + amount);
        // Only piercing damage opens internal bleeding here; blunt bleeding is decided by InjuryState.
        if (piercing && !o.eye()) internalBleeding = Math.min(1, internalBleeding + amount * 0.25f);
        if (o.eye() && severity >= 0.98f) { destroyed = true; severity = 1; }
    }

    /** An air leak collapses the lung by a quarter more than the amount, and keeps collapsing it until trauma care seals it. */
    public void collapseLung(float amount) {
        if (!Float.isFinite(amount) || amount <= 0) return;
        lungLeak = true;
        lungCollapse = Math.min(1, lungCollapse + amount * 1.25f);
    }

    /** Lung damage or collapse, whichever is worse. */
    public float breathingLoss() { return Math.max(severity, lungCollapse); }

    /**
     * One second of recovery. Severity heals only when fed; severity of 0.70 or more, a lung leak or collapse and most internal
     * bleeding need trauma support. With lasting set, a severe injury leaves 0.15 impairment that
     * severity cannot heal below.
     */
    public void recover(Organ o, boolean resting, boolean fed, float speed, boolean trauma, boolean lasting) {
        // A lost eye never heals.
        if (destroyed) return;
        float care = (resting ? 1.35f : 0.65f) * (fed ? 1f : 0.35f) * speed;
        internalBleeding = Injury.approachZero(internalBleeding, (trauma ? 0.0020f : 0.0002f) * care);
        if (o == Organ.LEFT_LUNG || o == Organ.RIGHT_LUNG) {
            if (trauma) { lungLeak = false; lungCollapse = Injury.approachZero(lungCollapse, 0.0015f * care); }
            else if (lungLeak) lungCollapse = Math.min(1, lungCollapse + 0.0004f);
        }
        if (lasting && severity >= 0.70f) residualImpairment = Math.max(residualImpairment, 0.15f);
        if (!lasting) residualImpairment = Injury.approachZero(residualImpairment, 0.0007f * care);
        // As with axial bones, organ damage does not heal without food, so starvation strain builds up.
        if (fed && (severity < 0.70f || trauma))
            severity = Math.max(residualImpairment, Injury.approachZero(severity, (trauma ? 0.0012f : 0.00025f) * care));
    }

    public String description() {
        if (destroyed) return "Eye lost; no vision on this side";
        var s = new StringBuilder(severity >= 0.70f ? "Severe organ injury; needs trauma support"
            : severity > 0.02f ? "Organ injury" : "No organ injury");
        if (internalBleeding > 0.02f) s.append("; internal bleeding");
        if (lungLeak) s.append("; air leak");
        if (lungCollapse > 0.02f) s.append("; collapsed lung");
        if (residualImpairment > 0.02f) s.append("; lasting impairment");
        return s.toString();
    }

    /** Uses the 0.70 and 0.02 bands of description; bleeding shows red first. */
    public int color() {
        if (destroyed) return 0xFF070A10;
        if (internalBleeding > 0.02f) return 0xFFCE5454;
        float level = Math.max(severity, lungCollapse);
        return level >= 0.70f ? 0xFFA53D53 : level > 0.02f ? 0xFFE39437 : 0xFFB98179;
    }
}
