// Plain stand-in for Create Big Cannons: only what model_injuries calls.
package rbasamoyai.createbigcannons.config;

/** Munition settings. */
public final class CBCCfgMunitions {
    private CBCCfgMunitions() {
    }

    /** How far munitions may damage blocks; the stand-in's munitions damage none. */
    public enum GriefState { NO_DAMAGE }
}
