/*
 * Models the injury state of one body part as public float measures, flags and countdown timers
 * that game code changes directly and through the damage methods contusion, exert and
 * disturbSupports. Once per simulated second, callers run recoverVessels and recoverOneSecond to
 * heal damage and count treatment timers down; infectionSecond and environmentSecond advance
 * infection and dressing wetness. Because exert stores the load that recoverOneSecond later reads,
 * calling exert before recovery in the same second makes that load affect this second's repair.
 * The read-only methods (bleedingRate, functionLoss, painSeverity, stage, color and the
 * description strings) derive everything from the current fields, mostly treating a value above
 * 0.02 as present.
 */
package dev.belravia.core;

import java.util.Locale;

public final class Injury {
    /**
     * Damage measures; most are capped at 1 or 3 by the methods that raise them, and a value at or
     * below 0.02 counts as absent.
     */
    public float bruise, wound, burn, fracture, fatTrauma, woundInfection, tissuePressure;
    public ArmorBallistics.Outcome lastArmor = ArmorBallistics.Outcome.NONE;
    public LayeredImpact.Layer lastLayer = LayeredImpact.Layer.NONE;
    /**
     * pendingSwelling and pendingBruise are queued amounts that recoverOneSecond moves into
     * swelling and bruise a little each second.
     */
    public float arteryDamage, veinDamage, ischemia, muscleStrain, muscleTear, muscleFatigue, tendonDamage, ligamentDamage, nerveDamage, swelling, pendingSwelling, pendingBruise;
    /**
     * The two stress values build up under load in exert and reopen the wound or worsen the
     * fracture when they reach 1; tissueWeakness fades in recoverOneSecond.
     */
    public float woundStress, fractureStress, tissueWeakness;
    public boolean dislocated, nerveSevered;
    public boolean amputated, stump;
    public float dressingWetness;
    /**
     * splintIntegrity starts at 1 and only has an effect while splintSeconds is positive;
     * pendingScar becomes scar once wound and burn have both healed to exactly 0.
     */
    public float splintIntegrity = 1, scar, pendingScar, residualWeakness;
    /**
     * pressureSeconds and the two exam timers are counted down by recoverVessels; recoverySeconds
     * counts up while injured and drives stage().
     */
    public int pressureSeconds, pulseExamSeconds, scanExamSeconds, recoverySeconds;
    public TissueDepth woundDepth = TissueDepth.NONE;
    public FractureType fractureType = FractureType.NONE;
    /**
     * Treatment timers, each lowered by one per recoverOneSecond call; a positive value means the
     * treatment is active.
     */
    public int cleanSeconds, closureSeconds, compressionSeconds, coldSeconds, jointRecoverySeconds,
        braceSeconds, tendonSupportSeconds, rehabSeconds;
    /**
     * Load from the latest exert call, kept so recoverOneSecond can slow or speed repair and allow
     * joint reduction.
     */
    private float lastLoad;
    public int dressingSeconds, splintSeconds, burnDressingSeconds;

    /**
     * A dressing stops the wound term completely but leaves vessel bleeding; for example, an
     * undressed INTERNAL wound of 1 with no vessel damage bleeds 1 × 0.02 × 1.35 = 0.027.
     */
    public float bleedingRate() {
        if (dressingSeconds > 0) return vesselBleeding();
        return vesselBleeding()
            + wound * 0.02f * (woundDepth == TissueDepth.INTERNAL ? 1.35f
                : woundDepth == TissueDepth.SURFACE ? 0.6f : 1f);
    }
    /** Arterial bleeding is more immediate and more resistant to a dressing than venous bleeding. */
    public float vesselBleeding() {
        // Pressure cuts both kinds of bleeding to 2% and overrides the dressing factor; for
        // example, artery damage 1 under a dressing bleeds 0.065 × 0.8 = 0.052, but only 0.0013
        // under pressure.
        return arteryDamage * 0.065f * (pressureSeconds > 0 ? 0.02f : dressingSeconds > 0 ? 0.8f : 1f)
            + veinDamage * 0.025f * (pressureSeconds > 0 ? 0.02f : dressingSeconds > 0 ? 0.2f : 1f);
    }

    /**
     * Vessel damage of 0.70 or more heals only when trauma is true. With rest, food and speed 1,
     * care is 1.35, so artery damage falls by 0.000108 per call without trauma support.
     */
    public void recoverVessels(boolean resting, boolean fed, float speed, boolean trauma) {
        float care = (resting ? 1.35f : 0.65f) * (fed ? 1f : 0.35f) * speed;
        if (arteryDamage < 0.70f || trauma) arteryDamage = approachZero(arteryDamage, (trauma ? 0.0010f : 0.00008f) * care);
        if (veinDamage < 0.70f || trauma) veinDamage = approachZero(veinDamage, (trauma ? 0.0015f : 0.00015f) * care);
        pressureSeconds = Math.max(0, pressureSeconds - 1);
        pulseExamSeconds = Math.max(0, pulseExamSeconds - 1);
        scanExamSeconds = Math.max(0, scanExamSeconds - 1);
    }

    /**
     * Sums structural loss, pain loss and fatigue, capped at 0.85 so the part never loses all
     * function through this measure.
     */
    public float functionLoss() {
        return clamp(structuralLoss() + painLoss() + muscleFatigue * 0.12f, 0, 0.85f);
    }
    /**
     * A measurable fracture whose type was never set is treated as STABLE, so callers always get a
     * real type whenever fracture exceeds 0.02.
     */
    public FractureType effectiveFracture() {
        if (fracture <= 0.02f) return FractureType.NONE;
        return fractureType == FractureType.NONE ? FractureType.STABLE : fractureType;
    }
    /**
     * Splint quality is the remaining integrity, and only while the splint timer runs.
     */
    public float supportQuality() { return splintSeconds > 0 ? clamp(splintIntegrity, 0, 1) : 0f; }
    /**
     * Interpolates between the type's unsupported and supported loss by splint quality; a fracture
     * of 1 at quality 0.5 loses exactly halfway between the two.
     */
    public float boneLoss() {
        FractureType type = effectiveFracture();
        return fracture * (type.unsupportedLoss
            - (type.unsupportedLoss - type.supportedLoss) * supportQuality());
    }

    /**
     * Each term is weighted separately; a burn at its cap of 3 contributes 0.16, while a
     * dislocation alone adds 0.50.
     */
    public float structuralLoss() {
        return (dislocated ? 0.50f : 0f) + tissuePressure * 0.25f + ischemia * 0.35f + residualWeakness * 0.35f
            + boneLoss() + tendonDamage * 0.40f * (tendonSupportSeconds > 0 ? 0.65f : 1f)
            + ligamentDamage * 0.35f * (braceSeconds > 0 ? 0.50f : 1f)
            + muscleTear * 0.35f * (1f - supportQuality() * 0.25f)
            + nerveDamage * 0.45f + tissueWeakness * 0.15f
            + burn / 3f * 0.16f;
    }

    /**
     * A missing part without a stump feels no pain.
     */
    public float painSeverity() {
        if (amputated && !stump) return 0;
        float pain = fatTrauma * 0.08f + bruise * 0.16f + wound * 0.20f + burn * 0.28f
            + muscleStrain * 0.18f * (1f - supportQuality() * 0.25f)
            + muscleTear * 0.20f + tendonDamage * 0.14f + ligamentDamage * 0.14f + fracture * 0.30f * (1f - supportQuality() * 0.35f)
            + swelling * 0.15f + tissuePressure * 0.15f
            + woundInfection * 0.25f + (dislocated ? 0.32f : 0f);
        // The treatment reductions multiply, so cold, compression and a dressed burn together
        // leave 0.75 × 0.85 × 0.80 = 0.51 of the raw pain before the cap at 1.
        return clamp(pain * (coldSeconds > 0 ? 0.75f : 1f) * (compressionSeconds > 0 ? 0.85f : 1f)
            * (burnDressingSeconds > 0 && burn > 0.02f ? 0.80f : 1f), 0, 1);
    }

    public float painLoss() { return painSeverity() * 0.60f; }

    /**
     * Only the part of a wound above 0.35 or a burn above 0.60 counts. For example, an undressed,
     * uncleaned, dry DEEP wound of 1 gives 0.65 × 1.15 = 0.7475; a dressing quarters it, and full
     * wetness can raise the result by up to 1.8 times.
     */
    public float infectionRisk() {
        if (amputated && !stump) return 0;
        float cut = Math.max(0, wound - 0.35f)
            * (woundDepth == TissueDepth.INTERNAL ? 1.40f : woundDepth == TissueDepth.DEEP ? 1.15f : 1f);
        float burned = Math.max(0, burn - 0.60f) * 0.65f;
        cut *= dressingSeconds > 0 ? 0.25f : 1f;
        burned *= burnDressingSeconds > 0 ? 0.25f : 1f;
        return clamp((cut + burned) * (cleanSeconds > 0 ? 0.18f : 1f) * (1f + dressingWetness * 0.80f), 0, 4);
    }

    /**
     * An antibiotic always lowers infection by 0.0045 regardless of risk. Otherwise, risk above
     * 0.02 raises infection in proportion, by 30% more when unfed, and lower risk lets it fade;
     * spleen damage can at most double the risk.
     */
    public void infectionSecond(boolean antibiotic, boolean fed, float spleenDamage) {
        float risk = infectionRisk() * (1f + clamp(spleenDamage, 0, 1));
        float change = antibiotic ? -0.0045f : risk > 0.02f
            ? 0.0012f * risk * (fed ? 1f : 1.30f) : -(fed ? 0.0005f : 0.00015f);
        woundInfection = clamp(woundInfection + change, 0, 1);
        // Infection above 0.35 queues swelling, for example (0.85 − 0.35) × 0.002 = 0.001 per
        // second at an infection of 0.85.
        if (woundInfection > 0.35f) pendingSwelling = Math.min(1f, pendingSwelling + (woundInfection - 0.35f) * 0.002f);
    }

    public String infectionStatus() {
        // The thresholds are checked from most to least severe, so only the highest matching label
        // is returned; with no infection, infectionRisk decides between the last three.
        return woundInfection >= 0.65f ? "Severe wound infection"
            : woundInfection >= 0.30f ? "Wound infection" : woundInfection >= 0.15f ? "Early infection"
            : woundInfection > 0.02f ? "Infection risk building" : infectionRisk() > 0.50f ? "High infection risk"
            : infectionRisk() > 0.02f ? "Infection risk; no infection detected" : "No infection detected";
    }

    /**
     * Uses the same splint reduction as structuralLoss, but adds strain.
     */
    public float muscleLoss() {
        return (muscleStrain * 0.18f + muscleTear * 0.35f) * (1f - supportQuality() * 0.25f) + muscleFatigue * 0.12f;
    }

    /**
     * Checks run in fixed priority, so vessel, ischemia or tendon damage masks ligament and muscle
     * states.
     */
    public int muscleColor() {
        if (amputated) return 0xFF45464F;
        if (arteryDamage > 0.02f || veinDamage > 0.02f || ischemia > 0.02f || tendonDamage > 0.02f) return 0xFFE1B166;
        if (ligamentDamage > 0.02f) return 0xFF7AB4B1;
        if (muscleTear > 0.02f) return 0xFFA53D53;
        if (muscleStrain > 0.02f) return 0xFF9470B3;
        if (muscleFatigue > 0.20f) return 0xFFD3AD67;
        return 0xFFB98179;
    }

    /**
     * Only the first matching condition is described, except that a tear also mentions strain.
     */
    public String muscleDescription() {
        if (amputated) return stump ? "Amputated; stump wound and severed vessels; limb cannot regrow"
            : "Missing downstream tissue; no function";
        return tendonDamage > 0.02f ? "Tendon injury; force transmission reduced"
            : ligamentDamage > 0.02f ? "Ligament injury; joint stability reduced"
            : muscleTear > 0.02f ? ((muscleTear >= 0.7f ? "Severe muscle tear; needs trauma support" : "Muscle tear")
                + (muscleStrain > 0.02f ? "; strained tissue" : ""))
            : muscleStrain > 0.02f ? "Muscle strain"
            : muscleFatigue > 0.60f ? "Fatigued muscle; rest to regain strength"
            : muscleFatigue > 0.20f ? "Tired muscle; strength temporarily reduced" : "Muscle rested; no injury";
    }

    /**
     * Severing outranks the damage amount, and severe damage starts above 0.70.
     */
    public int nerveColor() {
        if (amputated) return 0xFF45464F;
        return nerveSevered ? 0xFF292339 : nerveDamage > 0.70f ? 0xFF374D96 : nerveDamage > 0.02f ? 0xFF67B9D1 : 0xFF698481;
    }

    public String nerveDescription() {
        if (amputated) {
            return stump ? "Amputated; stump wound and severed vessels; limb cannot regrow"
                : "Missing downstream tissue; no function";
        }
        return nerveSevered ? "Severed nerves; complete loss of function"
            : nerveDamage > 0.70f ? "Severe nerve injury; weakness/numbness; needs trauma support"
            : nerveDamage > 0.02f ? "Nerve injury; weakness/numbness" : "No nerve injury";
    }
    /**
     * Scar, pendingScar and the stress values do not count, so a part with only a healed scar
     * reports as uninjured.
     */
    public boolean injured() {
        if (woundInfection > 0.02f || dislocated || tissuePressure > 0.02f) return true;
        if (amputated) return true;
        return fatTrauma > 0.02f || arteryDamage > 0.02f
            || veinDamage > 0.02f || ischemia > 0.02f || tendonDamage > 0.02f
            || ligamentDamage > 0.02f || bruise > 0.02f || wound > 0.02f || burn > 0.02f
            || fracture > 0.02f || muscleStrain > 0.02f || muscleTear > 0.02f || nerveDamage > 0.02f || swelling > 0.02f
            || pendingBruise > 0.02f || pendingSwelling > 0.02f || tissueWeakness > 0.02f
            || residualWeakness > 0.02f;
    }
    /**
     * Stages are tested in order: RECOVERED, then LASTING when residual weakness is the only
     * damage left, then ACUTE, then STABILIZED for the first 60 injured seconds, then HEALING
     * while a wound, burn or fracture remains, otherwise REBUILDING.
     */
    public RecoveryStage stage() {
        if (!injured()) return RecoveryStage.RECOVERED;
        boolean latentWeakness = fatTrauma <= 0.02f && arteryDamage <= 0.02f
            && veinDamage <= 0.02f && ischemia <= 0.02f
            && residualWeakness > 0.02f && Math.max(Math.max(bruise, wound), Math.max(burn, fracture)) <= 0.02f
            && Math.max(Math.max(muscleStrain, muscleTear), Math.max(nerveDamage, swelling)) <= 0.02f
            && Math.max(tendonDamage, ligamentDamage) <= 0.02f
            && Math.max(tissueWeakness, Math.max(pendingBruise, pendingSwelling)) <= 0.02f;
        if (latentWeakness) return RecoveryStage.LASTING;
        // An unsplinted fracture of DISPLACED or later in FractureType's declaration order keeps
        // the part acute.
        if (woundInfection >= 0.30f || dislocated || tissuePressure > 0.65f || bleedingRate() > 0.001f
            || pendingBruise > 0.02f || pendingSwelling > 0.02f
            || (effectiveFracture().ordinal() >= FractureType.DISPLACED.ordinal() && splintSeconds == 0)) {
            return RecoveryStage.ACUTE;
        }
        if (recoverySeconds < 60) return RecoveryStage.STABILIZED;
        if (wound > 0.02f || burn > 0.02f || fracture > 0.02f) return RecoveryStage.HEALING;
        return RecoveryStage.REBUILDING;
    }
    /**
     * Ignores impacts below 1, non-finite impacts and unsplinted parts; an impact of 5 removes 0.4
     * integrity, and a single impact never removes more than 0.5.
     */
    public void disturbSupports(float impact) {
        if (!Float.isFinite(impact) || impact < 1f || splintSeconds == 0) return;
        splintIntegrity = Math.max(0, splintIntegrity - Math.min(0.5f, impact * 0.08f));
        // A splint that drops below 0.30 integrity stops counting entirely, so supportQuality
        // becomes 0.
        if (splintIntegrity < 0.30f) splintSeconds = 0;
    }

    /**
     * Wetness exists only while some dressing is active; without one it resets to 0.
     */
    public void environmentSecond(boolean immersed, boolean rain, float wear) {
        if (dressingSeconds == 0 && burnDressingSeconds == 0) { dressingWetness = 0; return; }
        // Immersion with wear 1 soaks a dry dressing in about 29 seconds (1 / 0.035), while drying
        // removes 0.010 per second.
        dressingWetness = clamp(dressingWetness + (immersed ? 0.035f * wear
            : rain ? 0.0025f * wear : -0.010f), 0, 1);
        // A fully soaked dressing is lost together with the pressure; above 0.80, both dressing
        // timers lose an extra 40 seconds per call.
        if (dressingWetness >= 1f) {
            pressureSeconds = 0;
            burnDressingSeconds = dressingSeconds = 0;
        } else if (dressingWetness > 0.80f) {
            dressingSeconds = Math.max(0, dressingSeconds - 40);
            burnDressingSeconds = Math.max(0, burnDressingSeconds - 40);
        }
    }

    /**
     * The first matching condition decides the colour, so the order of the checks sets display
     * priority.
     */
    public int color() {
        if (amputated) return 0xFF45464F;
        if (woundInfection >= 0.30f) return 0xFFCF6550;
        if (ischemia > 0.35f) return 0xFF7796AE;
        if (dislocated) return 0xFFE39437;
        if (fracture > 0.02f) return splintSeconds > 0 ? 0xFFDAB87A : 0xFFE39437;
        if (wound > 0.02f) return dressingSeconds > 0 ? 0xFFE9E2D4 : 0xFFCE5454;
        if (burn > 0.02f) return burnDressingSeconds > 0 ? 0xFFA8C7C5 : 0xFFC87842;
        if (bruise > 0.02f || fatTrauma > 0.02f) return 0xFF9470B3;
        if (nerveDamage > 0.02f) return nerveColor();
        if (swelling > 0.02f) return 0xFFA18BA8;
        if (tissueWeakness > 0.02f) return 0xFF91A58D;
        if (scar > 0.02f) return 0xFFBEB1A4;
        if (muscleStrain > 0.02f || muscleTear > 0.02f
            || tendonDamage > 0.02f || ligamentDamage > 0.02f) return muscleColor();
        return 0xFF698481;
    }

    /**
     * The skin shows a single state, chosen as wound over burn over bruise.
     */
    public String outerLayers() {
        String skin = wound > 0.02f ? "wounded" : burn > 0.02f ? "burned"
            : bruise > 0.02f ? "bruised" : "intact";
        return "Skin: " + skin + "; fat: " + (fatTrauma > 0.02f ? "bruised" : "no injury");
    }
    public String lastImpactLayer() {
        return lastLayer == LayeredImpact.Layer.NONE ? "No recorded layered impact"
            : "Last impact reached: " + lastLayer.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Lists every present condition, joined by commas; an amputated part returns only its fixed
     * text.
     */
    public String description() {
        if (amputated) return stump ? "Amputated; stump wound and severed vessels; limb cannot regrow"
            : "Missing downstream tissue; no function";
        var s = new StringBuilder();
        if (dislocated) append(s, "Dislocated joint; limb unusable");
        if (tissuePressure > 0.02f) append(s, "Swelling pressure on nerves / vessels");
        if (ischemia > 0.02f) append(s, "Reduced tissue circulation");
        if (arteryDamage > 0.02f) append(s, "Artery injury");
        if (veinDamage > 0.02f) append(s, "Vein injury");
        if (woundInfection > 0.02f) append(s, infectionStatus());
        if (tendonDamage > 0.02f) append(s, "Tendon injury");
        if (ligamentDamage > 0.02f) append(s, "Ligament injury");
        if (fracture > 0.02f) append(s, effectiveFracture().label
            + (splintSeconds > 0 ? " (splinted)" : ""));
        if (wound > 0.02f) append(s, woundDepth.label
            + (dressingSeconds > 0 ? " wound (dressed)" : " bleeding wound"));
        if (burn > 0.02f) append(s, (burn >= 1.5f ? "Severe burn" : "Burn")
            + (burnDressingSeconds > 0 ? " (dressed)" : ""));
        if (bruise > 0.02f) append(s, "Bruising");
        if (fatTrauma > 0.02f) append(s, "Subcutaneous tissue bruised");
        if (muscleStrain > 0.02f) append(s, "Muscle strain");
        if (muscleTear > 0.02f) append(s, "Muscle tear");
        if (nerveDamage > 0.02f) append(s, "Nerve injury");
        if (swelling > 0.02f) append(s, "Swelling/stiffness");
        if (pendingBruise > 0.02f || pendingSwelling > 0.02f) append(s, "Bruising / swelling developing");
        if (tissueWeakness > 0.02f) append(s, "Tissue strength recovering");
        if (residualWeakness > 0.02f) append(s, "Lasting weakness");
        if (scar > 0.02f) append(s, "Healed scar (cosmetic)");
        return s.isEmpty() ? "No injury" : s.toString();
    }
    /** Page 1 shows wound and muscle, page 2 joint, bone and nerve; any other page gives a surface overview. */
    public String inspectionDetails(int page) {
        if (amputated) return stump ? "Amputated; stump wound and severed vessels; limb cannot regrow"
            : "Missing downstream tissue; no function";
        if (page == 1) {
            return (wound > 0.02f ? woundDepth.label + (dressingSeconds > 0 ? " wound (dressed). " : " wound. ") : "No wound. ")
                + muscleDescription() + (tissueWeakness > 0.02f ? ". Strength still recovering" : "");
        }
        if (page == 2) {
            return (dislocated ? "Dislocated joint; stabilize and provide trauma support. " : "")
                + effectiveFracture().label + (fracture > 0.02f ? (splintSeconds > 0 ? "; supported" : "; unsupported") + ". "
                    : ". ")
                + nerveDescription() + (swelling > 0.02f ? ". Swelling/stiffness" : "");
        }
        var s = new StringBuilder();
        if (bruise > 0.02f) append(s, "Bruising");
        if (fatTrauma > 0.02f) append(s, "Subcutaneous tissue bruised");
        if (wound > 0.02f) append(s, dressingSeconds > 0 ? "Dressed wound" : "Bleeding wound");
        if (burn > 0.02f) append(s, burnDressingSeconds > 0 ? "Treated burn" : "Burn");
        if (pendingBruise > 0.02f || pendingSwelling > 0.02f) append(s, "Symptoms still developing");
        if (scar > 0.02f) append(s, "Healed scar (cosmetic)");
        if (residualWeakness > 0.02f) append(s, "Lasting weakness");
        if (dressingWetness > 0.50f) append(s, "Wet dressing");
        if (splintSeconds > 0 && splintIntegrity < 0.70f) append(s, "Loose splint");
        // When no surface finding applies but the part is still injured, the text points to the
        // detail pages instead of claiming no injury.
        return s.isEmpty() ? injured() ? "Inspect tissue and bone/nerve details" : "No injury" : s.toString();
    }

    /**
     * Adds a comma separator only after the first entry.
     */
    private static void append(StringBuilder s, String word) {
        if (!s.isEmpty()) s.append(", ");
        s.append(word);
    }

    /** Bruises at once and queues further bruising and swelling to develop over time. */
    public void contusion(float amount) {
        // Non-finite or non-positive amounts are ignored. An amount of 1 adds 0.6 bruise now,
        // queues 0.4 more bruise and 0.1 swelling.
        if (!Float.isFinite(amount) || amount <= 0) return;
        bruise = Math.min(3, bruise + amount * 0.60f);
        pendingBruise = Math.min(3, pendingBruise + amount * 0.40f);
        pendingSwelling = Math.min(1, pendingSwelling + amount * 0.10f);
    }

    public void exert(float load, float multiplier) {
        load = clamp(load, 0, 1);
        // Stored before the early returns, so even light load is recorded for recoverOneSecond.
        lastLoad = load;
        float activity = clamp(multiplier, 0, 5);
        // Heavy load accumulates fatigue; lighter load lets it recover.
        muscleFatigue = clamp(muscleFatigue + (load >= 0.65f
            ? 0.006f * load * activity * (1f + Math.min(1f, muscleTear) * 0.5f) : -0.012f), 0, 1);
        // Only loads of 0.65 or more aggravate injuries; below that, fatigue recovers by 0.012 per
        // call.
        if (load < 0.65f) return;
        // From here, load is scaled by the activity multiplier and can reach 5.
        load *= clamp(multiplier, 0, 5);
        if (load == 0) return;
        // A full-integrity splint removes 75% of the aggravation of strain, tear, nerve and wound
        // stress.
        float support = 1f - supportQuality() * 0.75f;
        if (muscleStrain > 0.15f || muscleTear > 0.05f || tendonDamage > 0.05f || ligamentDamage > 0.05f) {
            pendingSwelling = Math.min(1, pendingSwelling + 0.0010f * load
                * (compressionSeconds > 0 ? 0.50f : 1f));
        }
        if (tendonDamage > 0.05f) tendonDamage = Math.min(1, tendonDamage + 0.0006f * load
            * (tendonSupportSeconds > 0 ? 0.25f : 1f));
        if (ligamentDamage > 0.05f) ligamentDamage = Math.min(1, ligamentDamage + 0.0006f * load
            * (braceSeconds > 0 ? 0.25f : 1f));
        if (muscleStrain > 0.15f) muscleStrain = Math.min(3, muscleStrain + 0.0015f * load * support);
        if (muscleTear > 0.05f) muscleTear = Math.min(3, muscleTear + 0.0008f * load * support);
        if (nerveDamage > 0.15f) nerveDamage = Math.min(1, nerveDamage + 0.00025f * load * support);
        // Stress builds only on a dressed wound above 0.15; deeper wound types, by declaration
        // order, build stress faster.
        if (wound > 0.15f && dressingSeconds > 0) {
            woundStress = Math.min(1, woundStress + load * 0.025f
                * (1f + woundDepth.ordinal() * 0.30f) * support);
            // At full stress the wound reopens: dressing, pressure and closure are lost, and the
            // wound grows by 0.10.
            if (woundStress >= 1f) {
                dressingSeconds = 0;
                pressureSeconds = 0;
                closureSeconds = 0;
                woundStress = 0;
                wound = Math.min(3, wound + 0.10f);
            }
        }
        // Only an unsplinted fracture builds stress; at load 1 it reaches 1 after 125 calls.
        if (fracture > 0.02f && splintSeconds == 0) {
            fractureStress = Math.min(1, fractureStress + load * 0.008f);
            if (fractureStress >= 1f) {
                FractureType type = effectiveFracture();
                // Worsening moves CRACK to STABLE and other types before DISPLACED to DISPLACED;
                // DISPLACED and later types stay the same but still grow by 0.15.
                fractureType = type.ordinal() >= FractureType.DISPLACED.ordinal() ? type
                    : type == FractureType.CRACK ? FractureType.STABLE : FractureType.DISPLACED;
                fracture = Math.min(3, fracture + 0.15f);
                fractureStress = 0;
                pendingSwelling = Math.min(1, pendingSwelling + 0.15f);
            }
        }
    }

    /** Recovery without trauma support and without lasting damage. */
    public void recoverOneSecond(boolean resting, boolean fed, float speed) {
        // Defaults to no trauma support and no lasting damage.
        recoverOneSecond(resting, fed, speed, false);
    }

    public void recoverOneSecond(boolean resting, boolean fed, float speed, boolean traumaSupport) {
        recoverOneSecond(resting, fed, speed, traumaSupport, false);
    }

    public void recoverOneSecond(boolean resting, boolean fed, float speed, boolean traumaSupport,
        boolean lasting) {
        // Care combines rest, food and speed, and drops by up to 60% as infection rises.
        float care = (resting ? 1.35f : 0.65f) * (fed ? 1f : 0.35f) * speed
            * (1f - clamp(woundInfection, 0, 1) * 0.60f);
        if (dislocated) {
            // Reducing a dislocation needs rest, food, trauma support, an active brace and light
            // load. Heavy load restarts the count; any other missing condition only pauses it.
            if (resting && fed && traumaSupport && braceSeconds > 0 && lastLoad < 0.65f) {
                jointRecoverySeconds += 1;
            } else if (lastLoad >= 0.65f) jointRecoverySeconds = 0;
            // After 120 qualifying seconds the joint goes back in, leaving ligament damage of at
            // least 0.15.
            if (jointRecoverySeconds >= 120) { dislocated = false; jointRecoverySeconds = 0; ligamentDamage = Math.max(0.15f, ligamentDamage); }
        }
        // Pressure moves 2.5% of the way toward a target built from swelling times vessel, tear
        // and fracture damage; pressure above 0.8 slowly injures nerves, up to 0.85.
        float pressureTarget = swelling * clamp((arteryDamage + veinDamage) * 0.7f + muscleTear * 0.4f + fracture * 0.25f, 0, 1);
        tissuePressure = clamp(tissuePressure + (pressureTarget - tissuePressure) * 0.025f, 0, 1);
        if (tissuePressure > 0.8f && !nerveSevered && nerveDamage < 0.85f)
            nerveDamage = Math.min(0.85f, nerveDamage + (tissuePressure - 0.8f) * 0.001f);
        // Keeps the largest expected scar: 25% of a wound or 30% of a burn of at least 0.7.
        pendingScar = Math.max(pendingScar,
            Math.max(wound >= 0.7f ? wound * 0.25f : 0f,
                burn >= 0.7f ? burn * 0.30f : 0f));
        // With lasting true, severe tears, nerve injuries or displaced-or-worse fractures leave
        // residual weakness of at least 0.25, and the next step does not let it fade.
        if (lasting && (muscleTear >= 0.7f || nerveDamage >= 0.7f
            || effectiveFracture().ordinal() >= FractureType.DISPLACED.ordinal())) {
            residualWeakness = Math.max(residualWeakness, 0.25f);
        }
        if (!lasting) residualWeakness = approachZero(residualWeakness, 0.0007f * care);
        // Capped at 86400 so it cannot overflow, and reset once fully healed so a new injury
        // starts again at STABILIZED.
        if (injured()) recoverySeconds = Math.min(86400, recoverySeconds + 1);
        else recoverySeconds = 0;
        tissueWeakness = approachZero(tissueWeakness,
            (wound > 0.02f || burn > 0.02f ? 0.00015f : 0.0007f) * care);
        // Delayed bruising and swelling surface gradually, then fade.
        float blooming = Math.min(pendingBruise, 0.0100f); pendingBruise -= blooming; bruise = Math.min(3, bruise + blooming);
        float developing = Math.min(pendingSwelling, 0.0075f); pendingSwelling -= developing; swelling = Math.min(1, swelling + developing);
        swelling = Math.max(0, swelling - (coldSeconds > 0 ? 0.0020f : compressionSeconds > 0 ? 0.0014f : 0.0008f) * care);
        bruise = approachZero(bruise, 0.0028f * care);
        fatTrauma = approachZero(fatTrauma, (coldSeconds > 0 ? 0.0020f : 0.0008f) * care);
        wound = approachZero(wound, (closureSeconds > 0 ? 0.0050f : dressingSeconds > 0 ? 0.0040f : 0.0006f) * care
            * (woundDepth == TissueDepth.INTERNAL ? 0.5f : woundDepth == TissueDepth.DEEP ? 0.75f : 1f));
        burn = approachZero(burn, (burnDressingSeconds > 0 ? 0.0035f : burn >= 1.5f ? 0.00065f : 0.0010f) * care);
        // Displaced-or-worse fractures heal only when splinted and given trauma support; a CRACK
        // heals 1.5 times faster.
        if (effectiveFracture().ordinal() < FractureType.DISPLACED.ordinal()
            || (splintSeconds > 0 && traumaSupport)) {
            fracture = approachZero(fracture, (splintSeconds > 0 ? 0.0018f : 0.00055f) * care
                * (effectiveFracture() == FractureType.CRACK ? 1.5f : 1f));
        }
        // Heavy load slows tissue repair; gentle load during rehab speeds it up.
        float tissueCare = care * (lastLoad >= 0.65f ? 0.40f
            : rehabSeconds > 0 && lastLoad >= 0.15f && lastLoad < 0.50f ? 1.50f : 1f);
        muscleStrain = approachZero(muscleStrain, (resting ? 0.0025f : 0.0005f) * tissueCare);
        // Tendon, ligament, muscle-tear and nerve damage at or above 0.70 heal only under trauma
        // support. A severed nerve does not heal.
        if (tendonDamage < 0.70f || traumaSupport) tendonDamage = approachZero(tendonDamage,
            (tendonSupportSeconds > 0 ? 0.0007f : 0.0002f) * tissueCare);
        if (ligamentDamage < 0.70f || traumaSupport) ligamentDamage = approachZero(ligamentDamage,
            (braceSeconds > 0 ? 0.0007f : 0.0002f) * tissueCare);
        if (muscleTear < 0.70f || traumaSupport) muscleTear = approachZero(muscleTear, (traumaSupport ? 0.0018f : 0.0003f) * tissueCare);
        // Nerve repair uses care rather than tissueCare, so load and rehab do not change it.
        if (!nerveSevered && (nerveDamage < 0.70f || traumaSupport)) nerveDamage = approachZero(nerveDamage, (traumaSupport ? 0.00045f : 0.00008f) * care);
        // The exact zero test works because approachZero snaps small values to 0, so the scar
        // forms once both wound and burn have fully healed.
        if (wound == 0 && burn == 0 && pendingScar > 0f) {
            scar = Math.max(scar, Math.min(1f, pendingScar));
            pendingScar = 0f;
        }
        // A healed wound or fracture clears its type and stress, so a new injury starts fresh.
        if (wound == 0) {
            woundDepth = TissueDepth.NONE;
            woundStress = 0;
        }
        if (fracture == 0) {
            fractureType = FractureType.NONE;
            fractureStress = 0;
        }
        if (resting) {
            woundStress = Math.max(0, woundStress - 0.004f);
            fractureStress = Math.max(0, fractureStress - 0.001f);
        }
        // Timers count down last, so this call still benefits from treatments that expire now.
        cleanSeconds = Math.max(0, cleanSeconds - 1);
        closureSeconds = Math.max(0, closureSeconds - 1);
        compressionSeconds = Math.max(0, compressionSeconds - 1);
        coldSeconds = Math.max(0, coldSeconds - 1);
        braceSeconds = Math.max(0, braceSeconds - 1);
        tendonSupportSeconds = Math.max(0, tendonSupportSeconds - 1);
        rehabSeconds = Math.max(0, rehabSeconds - 1);
        dressingSeconds = Math.max(0, dressingSeconds - 1);
        splintSeconds = Math.max(0, splintSeconds - 1);
        burnDressingSeconds = Math.max(0, burnDressingSeconds - 1);
    }

    /**
     * NaN and both infinities return min rather than a bound.
     */
    public static float clamp(float n, float min, float max) { return Float.isFinite(n)
        ? Math.max(min, Math.min(max, n)) : min; }
    /**
     * Snaps to 0 once the value is within the step of the 0.02 threshold; for example, 0.021 with
     * a step of 0.001 becomes 0.
     */
    static float approachZero(float n, float amount) { return n <= 0.02f + amount ? 0f : Math.max(0f, n - amount); }
}
