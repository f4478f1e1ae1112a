/*
 * Game tests, run in the "empty" template, that check how InjuryData.save and InjuryData.load
 * carry recovery fields. A round trip must keep per-wound infection, systemic infection and the
 * rested bonus. A schema 25 tag must load with zero defaults for the fields it lacks, and
 * out-of-range values must be clamped on load. Each test asserts through the GameTestHelper and
 * then calls succeed to end as passed.
 */
package dev.belravia.test;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The false flag makes "empty" the template name as given, without a class-name prefix.
 */
@GameTestHolder("model_injuries") @PrefixGameTestTemplate(false)
public final class RecoverySaveGameTests {
    @GameTest(template = "empty")
    public static void woundInfectionAndRestedBonusRoundTrip(GameTestHelper h) {
        InjuryState s = new InjuryState();
        // The hand gets a wound and 0.6 wound infection, and systemic infection is also set to
        // 0.6, so one reload can check both fields.
        s.get(Region.LEFT_HAND).wound = 1; s.get(Region.LEFT_HAND).woundInfection = .6f;
        // Resting on day 4 should grant 300 rested seconds and record 4 as the last rested day.
        s.infection = .6f; s.finishNight(4);
        // Every check below reads from loaded, so it passes only if the value actually went
        // through the tag.
        CompoundTag tag = InjuryData.save(s); InjuryState loaded = InjuryData.load(tag);
        // Saving always writes schema 27.
        h.assertTrue(tag.getInt("Schema") == 27 && loaded.get(Region.LEFT_HAND).woundInfection == .6f
                && loaded.infection == .6f && loaded.wellRestedSeconds == 300 && loaded.lastRestedDay == 4,
                "Local infection and bounded rested bonus persist");
        // The persisted last rested day must block a repeat bonus for the same day.
        h.assertTrue(!loaded.finishNight(4), "Same night cannot grant a second bonus after reconnect");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void oldSaveKeepsExistingInjuryAndInfectionWithoutInventingLocalDisease(GameTestHelper h) {
        // Schema 25 predates per-wound infection and the rested bonus.
        CompoundTag old = new CompoundTag(); old.putInt("Schema", 25); old.putFloat("Infection", .5f);
        // Regions are stored as sub-tags keyed by lowercase region name; this one has Wound but no
        // WoundInfection key.
        CompoundTag part = new CompoundTag(); part.putFloat("Wound", 1f); old.put("left_hand", part);
        InjuryState s = InjuryData.load(old);
        // The exact float compare works because .5f is stored and read back as the same float.
        h.assertTrue(s.infection == .5f && s.get(Region.LEFT_HAND).wound == 1f
                && s.get(Region.LEFT_HAND).woundInfection == 0f && s.wellRestedSeconds == 0,
                "Old saves keep injuries and systemic infection with neutral new defaults");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void malformedNewFieldsStayBounded(GameTestHelper h) {
        // 99999 is capped at 300, the full bonus; NaN wound infection becomes 0.
        CompoundTag tag = new CompoundTag(); tag.putInt("WellRestedSeconds", 99999);
        // This tag has no Schema key at all, so the clamping must not depend on the schema number.
        CompoundTag part = new CompoundTag(); part.putFloat("WoundInfection", Float.NaN); tag.put("left_hand", part);
        InjuryState s = InjuryData.load(tag);
        h.assertTrue(s.wellRestedSeconds == 300 && s.get(Region.LEFT_HAND).woundInfection == 0f,
                "Malformed values are bounded");
        h.succeed();
    }
}
