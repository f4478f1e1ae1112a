/*
 * Explains to the user why a treatment can or cannot be applied to a region. canTreat decides
 * first, and only a refusal reaches the explanations. Missing tissue and amputation are checked
 * next. Each treatment then walks a chain of conditions and returns the first that applies. The
 * last branch of a chain says support is already active; this is inferred from canTreat refusing
 * when no listed blocker applies.
 */
package dev.belravia.core;

/** User-facing readiness and caution text for treatment buttons. */
public final class CareGuidance {
    public static String treatment(InjuryState s, Region r, InjuryState.Treatment t) {
        Injury i = s.get(r);
        if (s.canTreat(r, t)) return "Ready: " + t.hint + ". Hold over this part.";
        // Amputated tissue that is not the stump is refused for every supply.
        if (i.amputated && !i.stump)
            return "This tissue is missing; choose the remaining stump.";
        // On a stump only the three dressing and cleaning supplies reach the per-treatment
        // explanations.
        if (i.amputated && t != InjuryState.Treatment.DRESSING
                && t != InjuryState.Treatment.PRESSURE_DRESSING
                && t != InjuryState.Treatment.WOUND_CLEANSER)
            return "This supply cannot restore an amputated part.";
        return switch (t) {
            // Checks run in order: no wound (at most 0.02), internal depth, not yet cleaned, not
            // yet dressed. For wound 0.3 at a surface depth with cleanSeconds 0, the message is
            // "Clean the wound first."
            case SUTURE_KIT -> i.wound <= 0.02f ? "No wound needs closure."
                    : i.woundDepth == TissueDepth.INTERNAL
                    ? "A surface closure cannot reach an internal wound."
                    : i.cleanSeconds <= 0 ? "Clean the wound first."
                    : i.dressingSeconds <= 0 ? "Dress the wound before closure support."
                    : "Closure support is already active.";
            // All three must be at or under their limits for "no qualifying injury": fracture
            // 0.02, strain 0.25, tear 0.02. A strain of 0.2 alone does not qualify.
            case SPLINT -> !r.canSplint()
                    ? "This splint is for a limb; axial fractures need trauma support."
                    : i.fracture <= 0.02f && i.muscleStrain <= 0.25f && i.muscleTear <= 0.02f
                    ? "No fracture or qualifying muscle injury here."
                    : "A usable splint is already active.";
            // The fracture test here is >= 0.02, so a fracture of exactly 0.02 blocks compression,
            // while other branches treat 0.02 as no injury.
            case COMPRESSION_WRAP -> i.fracture >= 0.02f
                    ? "Stabilize the fracture; a compression wrap is not a splint."
                    : i.bleedingRate() >= 0.001f
                    ? "Control bleeding before compression care."
                    : i.muscleStrain <= 0.02f && i.swelling <= 0.02f
                    ? "No strain or swelling needs compression."
                    : "Compression support is already active.";
            // Open or unstable injuries are checked before severe soft-tissue damage (0.70 or
            // more). Support already counts as active at 60 seconds of rehabSeconds.
            case REHAB_BAND -> i.bleedingRate() >= 0.001f || i.wound >= 0.02f
                    || i.burn >= 0.02f || i.fracture >= 0.02f
                    ? "Stabilize wounds, burns and fractures before rehabilitation."
                    : i.muscleTear >= 0.70f || i.tendonDamage >= 0.70f
                    || i.ligamentDamage >= 0.70f
                    ? "Severe tissue injury needs stabilization before rehabilitation."
                    : i.rehabSeconds >= 60 ? "Rehabilitation support is already active."
                    : "No rebuilding soft-tissue injury needs this supply.";
            case DRESSING -> i.wound <= 0.02f ? "No external wound needs a dressing."
                    : "A dry dressing is already active.";
            // 60 seconds or more of remaining support counts as already active. Cold support uses
            // 30.
            case PRESSURE_DRESSING -> i.pressureSeconds >= 60
                    ? "Pressure support is already active."
                    : "No heavy external wound or vessel injury needs pressure support.";
            case BURN_DRESSING -> i.burn <= 0.02f ? "No burn needs a dressing."
                    : "A dry burn dressing is already active.";
            // Only when both wound and burn are at most 0.02 is there nothing to clean.
            case WOUND_CLEANSER -> i.wound <= 0.02f && i.burn <= 0.02f
                    ? "No wound or burn needs cleaning." : "This skin injury has already been cleaned.";
            case COLD_PACK -> i.coldSeconds >= 30 ? "Cold support is already active."
                    : "No local bruising, strain or swelling needs this supply.";
            case JOINT_BRACE -> i.braceSeconds >= 60 ? "Joint support is already active."
                    : "Choose an injured joint with a dislocation or ligament injury.";
            case TENDON_SUPPORT -> i.tendonSupportSeconds >= 60
                    ? "Tendon support is already active."
                    : "Choose a limb with an injured tendon.";
        };
    }

    private CareGuidance() {}
}
