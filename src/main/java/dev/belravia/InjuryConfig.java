/*
 * Builds two configuration specs in one static initializer: SPEC holds gameplay tuning under an
 * "injuries" section, and CLIENT_SPEC holds presentation toggles under a "presentation" section.
 * Each public field is a handle returned by the builder, and other code reads the current value
 * through that handle. Every field is static final and assigned exactly once in the static block,
 * which Java enforces, so a new setting must be both declared here and defined in that block.
 */
package dev.belravia;

import dev.belravia.core.LastingInjuryMode;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class InjuryConfig {
    /**
     * All three impact multipliers accept 0 to 5; projectile defaults to 2.0, while gun and blast
     * default to 1.5.
     */
    public static final ModConfigSpec.DoubleValue
        FALL_IMPACT_SCALE,
        PROJECTILE_TRAUMA, BLAST_TRAUMA,
        GUN_IMPACT;
    public static final ModConfigSpec.BooleanValue INJURY_ONLY, PARALYSIS_RAGDOLL, BALLISTIC_ARMOR;
    public static final ModConfigSpec.BooleanValue
        SCREEN_EFFECTS, REDUCED_MOTION;
    public static final ModConfigSpec.DoubleValue SCREEN_EFFECT_INTENSITY;
    public static final ModConfigSpec.BooleanValue VISION_BLUR;
    public static final ModConfigSpec SPEC, CLIENT_SPEC;

    public static final ModConfigSpec.BooleanValue SYMPTOM_AUDIO, INJURY_ANIMATIONS, ACOUSTIC_RINGING;

    /**
     * Healing speed cannot go below 0.1, while bleeding and activity speeds may be set to 0; the
     * fracture threshold ranges from 1 to 100 with a default of 3.
     */
    public static final ModConfigSpec.DoubleValue HEALING_SPEED, BLEEDING_SPEED, FRACTURE_THRESHOLD, ACTIVITY_SPEED;
    public static final ModConfigSpec.BooleanValue
        BLOOD_LOSS_DAMAGE, ARMOR_CONTUSIONS, FAINTING, GAS_EXPOSURE;
    public static final ModConfigSpec.EnumValue<LastingInjuryMode>
        LASTING_INJURIES;

    static {
        var b = new ModConfigSpec.Builder();
        // Push and pop enclose every server define, so keys are stored under the section, such as
        // injuries.projectileTraumaScale; build must come after pop.
        b.push("injuries");
        PROJECTILE_TRAUMA = b.comment("Projectile injury game-load multiplier before armor. Does not alter weapon mechanics or use real ammunition data.")
            .defineInRange("projectileTraumaScale", 2.0, 0.0, 5.0);
        GUN_IMPACT = b.comment("Additional gunshot game-load multiplier before armor; applies to TaCZ bullets and gunshot/bullet damage types. 1 restores pre-0.24 gun balance. Does not change arrows or weapon ammunition.")
            .defineInRange("gunImpactScale", 1.5, 0.0, 5.0);
        BLAST_TRAUMA = b.comment("Explosion injury game-load multiplier, including pressure effects. Incoming explosion damage already contains its source's range/exposure attenuation.")
            .defineInRange("blastTraumaScale", 1.5, 0.0, 5.0);
        BALLISTIC_ARMOR = b.comment("Game ballistic budgets use equipped armor coverage, condition and impact angle. Applies to injury-only projectile damage. No real ammunition specifications.")
            .define("ballisticArmor", true);
        PARALYSIS_RAGDOLL = b.comment("Automatically trigger one zero-force Sable collapse for complete arms-and-legs spinal paralysis or unconsciousness, without a prompt. Movement restrictions work without Sable. Unconsciousness/full paralysis block manual release and timed expiry until recovery; partial paralysis retains release and crawling.")
            .define("paralysisRagdoll", true);
        // The config file stores the string key, here fallFractureLoadScale, not the field name.
        // Renaming a key therefore leaves values in existing files unmatched, and the default of
        // 1.0 is used instead.
        FALL_IMPACT_SCALE = b.comment("Fracture load from mitigated full fall impact before anatomical sharing. 1: stable at 5, displaced at 11, shattered at 18 game damage. This is configurable game balance.")
            .defineInRange("fallFractureLoadScale", 1.0, 0.1, 5.0);
        INJURY_ONLY = b.comment("Use Model Injuries damage, physiology and death; disable First Aid limb health and its debuffs. First Aid remains a required compatibility dependency. Restart after changing.")
            .define("injuryOnlyHealth", true);
        HEALING_SPEED = b.comment("Recovery speed. A splinted fracture takes about 10-25 real minutes with the default; resting and food help.")
            .defineInRange("healingSpeed", 1.0, 0.1, 10.0);
        BLEEDING_SPEED = b.comment("Blood loss speed. This is game balance, not a medical simulation.")
            .defineInRange("bleedingSpeed", 1.0, 0.0, 10.0);
        // The minimum of 1.0 means a fracture roll always needs a positive amount of damage.
        FRACTURE_THRESHOLD = b.comment("Minimum damage to a First Aid region from one blunt hit before a fracture roll can occur.")
            .defineInRange("fractureThreshold", 3.0, 1.0, 100.0);
        // The key bloodLossCanDownPlayer differs from the field name BLOOD_LOSS_DAMAGE, just as
        // activityWorseningSpeed and temporaryFainting differ from theirs; code refers to the
        // field, and the file refers to the key.
        BLOOD_LOSS_DAMAGE = b.comment("Severe blood loss periodically damages First Aid's body region, so rescue remains available.")
            .define("bloodLossCanDownPlayer", true);
        ACTIVITY_SPEED = b.comment("How quickly strenuous use worsens existing injuries. Ordinary walking is below the aggravation threshold; zero disables worsening.")
            .defineInRange("activityWorseningSpeed", 1.0, 0.0, 5.0);
        ARMOR_CONTUSIONS = b.comment("Actual armor reduction can prevent penetration while a bounded blunt contusion remains. Does not apply extra health damage.")
            .define("armorContusions", true);
        FAINTING = b.comment("Head impacts and critical brain/circulation/oxygen impairment can cause unconsciousness.")
            .define("temporaryFainting", true);
        // The stored value must name a LastingInjuryMode constant; FULL_RECOVERY is the default.
        LASTING_INJURIES = b.comment("FULL_RECOVERY allows functional recovery, including lost eyes with trauma support. LASTING_IMPAIRMENT retains bounded weakness from severe structural injuries and lost eyes until respawn. Scars remain cosmetic in both modes.")
            .defineEnum("lastingInjuries", LastingInjuryMode.FULL_RECOVERY);
        GAS_EXPOSURE = b.comment("Add airway/organ symptoms from verified CBC gas applications and datapack-tagged inhaled damage. Original mod damage, masks and effects remain unchanged.")
            .define("gasExposure", true);
        b.pop();
        // SPEC is built only from the server builder, after its section is closed, so none of the
        // presentation keys appear in it.
        SPEC = b.build();

        // A separate builder keeps the presentation settings in their own spec, apart from the
        // gameplay tuning.
        var client = new ModConfigSpec.Builder();
        client.push("presentation");
        // The key is explosionRinging, not the field name ACOUSTIC_RINGING.
        ACOUSTIC_RINGING = client.comment("Quiet, short ringing cues after explosions; can be disabled independently of muffling.").define("explosionRinging", true);
        // Symptom audio and injury animations are plain toggles that default to on and carry no
        // description text.
        SYMPTOM_AUDIO = client.define("symptomAudio", true);
        INJURY_ANIMATIONS = client.define("injuryAnimations", true);
        SCREEN_EFFECTS = client.comment("Soft injury overlays; lost-eye and fainting occlusion remain separate.").define("screenEffects", true);
        VISION_BLUR = client.comment("Smooth world-only focus blur for waking, concussion, poor oxygen/circulation and injured/irritated eyes. Menus and HUD stay clear; no external shader pack is needed.").define("visionBlur", true);
        // Intensity is a fraction bounded to 0 to 1 with a default of 0.8; values outside this
        // range are corrected when loaded.
        SCREEN_EFFECT_INTENSITY = client.defineInRange("screenEffectIntensity", 0.8, 0.0, 1.0);
        // Defaults to off, so breathing pulses are shown unless a player opts for steady shading.
        REDUCED_MOTION = client.comment("Steady shading instead of slow breathing pulses. No camera shake in either mode.").define("reducedMotion", false);
        client.pop();
        CLIENT_SPEC = client.build();
    }
}
