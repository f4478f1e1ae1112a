/*
 * Checks that per-limb muscle fatigue is saved and loaded separately from muscle tear. It also
 * checks that loading defaults fatigue when the key is missing and bounds it when the stored value
 * is bad.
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

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class MuscleFatigueGameTests {
    @GameTest(template = "empty")
    public static void fatigueRoundTripPreservesOnlyTheAffectedLimb(GameTestHelper h) {
        // Only the left forearm is changed, so the right forearm reading 0 after load shows that
        // fatigue is stored per region.
        InjuryState s = new InjuryState();
        s.get(Region.LEFT_FOREARM).muscleFatigue = 0.6f;
        s.get(Region.LEFT_FOREARM).muscleTear = 0.4f;
        CompoundTag tag = InjuryData.save(s); InjuryState copy = InjuryData.load(tag);
        h.assertTrue(tag.getInt("Schema") == 27 && copy.get(Region.LEFT_FOREARM).muscleFatigue == 0.6f
                        && copy.get(Region.LEFT_FOREARM).muscleTear == 0.4f
                        && copy.get(Region.RIGHT_FOREARM).muscleFatigue == 0f,
                "Fatigue and structural injury round trip independently"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void oldSavesDefaultToRestedAndMalformedFatigueIsBounded(GameTestHelper h) {
        CompoundTag tag = new CompoundTag(); CompoundTag part = new CompoundTag();
        part.putFloat("MuscleTear", 0.5f); tag.put("left_forearm", part);
        InjuryState old = InjuryData.load(tag);
        h.assertTrue(old.get(Region.LEFT_FOREARM).muscleFatigue == 0f
                        && old.get(Region.LEFT_FOREARM).muscleTear == 0.5f,
                "Old injuries load without invented fatigue");
        // part was already put into tag, and the later putFloat calls change that same compound,
        // so each load sees the new MuscleFatigue. NaN must load as 0, and 9.0 must be clamped to
        // 1.
        part.putFloat("MuscleFatigue", Float.NaN); h.assertTrue(InjuryData.load(tag).get(Region.LEFT_FOREARM).muscleFatigue == 0f,
                "NaN cannot poison function");
        part.putFloat("MuscleFatigue", 9.0f); h.assertTrue(InjuryData.load(tag).get(Region.LEFT_FOREARM).muscleFatigue == 1f,
                "Loaded fatigue is bounded"); h.succeed();
    }
}
