package dev.belravia.core;

/** Where an injured region stands on its way back, as Injury.stage() grades it. */
public enum RecoveryStage {
    RECOVERED("Recovered"),
    LASTING("Lasting impairment"),
    ACUTE("Acute"),
    STABILIZED("Stabilized"),
    HEALING("Healing"),
    REBUILDING("Rebuilding strength");

    public final String label;
    RecoveryStage(String label) { this.label = label; }
}
