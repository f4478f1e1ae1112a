/*
 * Checks that the recorded blackout cause survives InjuryData save and load and is shown by
 * BlackoutStatus.view. It also checks that older, malformed or inactive tags load to a cause that
 * does not invent a reason. Causes are first produced on a live InjuryState by a head impact and
 * then by oxygen depletion; hand-built tags cover the fallbacks.
 */
package dev.belravia.test;

import dev.belravia.InjuryData;
import dev.belravia.core.BlackoutStatus;
import dev.belravia.core.InjuryState;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class BlackoutCauseGameTests {
    @GameTest(template = "empty")
    public static void recordedCauseSurvivesSaveAndSync(GameTestHelper h) {
        InjuryState s = new InjuryState();
        // headImpact(12F) is expected to start a blackout with cause HEAD_IMPACT, and the saved
        // tag must carry schema 27.
        s.headImpact(12F);
        CompoundTag tag = InjuryData.save(s);
        InjuryState copy = InjuryData.load(tag);
        h.assertTrue(tag.getInt("Schema") == 27
                        && copy.blackoutCause == BlackoutStatus.Cause.HEAD_IMPACT
                        && BlackoutStatus.view(copy).reason().contains("Head impact"),
                "Actual cause survives persistence");

        // Dropping the oxygen reserve to 0.1 and advancing physiology once must switch the cause
        // to OXYGEN. The levels text must show the loaded copy's reserve rounded to a percentage.
        s.oxygenReserve = .1F;
        s.advancePhysiology(0F, true);
        copy = InjuryData.load(InjuryData.save(s));
        h.assertTrue(copy.blackoutCause == BlackoutStatus.Cause.OXYGEN
                        && BlackoutStatus.view(copy).levels().contains(
                        "O2 reserve: " + Math.round(copy.oxygenReserve * 100F) + "%"),
                "Current levels and sustaining cause survive synchronization");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void legacyMalformedAndRecoveredCauseDefaults(GameTestHelper h) {
        CompoundTag tag = new CompoundTag();
        // Schema 26 with FaintSeconds 4 and no BlackoutCause key stands for an ongoing blackout
        // from an older save, which must load as UNKNOWN.
        tag.putInt("Schema", 26);
        tag.putInt("FaintSeconds", 4);
        InjuryState old = InjuryData.load(tag);
        h.assertTrue(old.blackoutCause == BlackoutStatus.Cause.UNKNOWN,
                "Older ongoing blackout does not fabricate its cause");

        tag.putString("BlackoutCause", "invalid");
        h.assertTrue(InjuryData.load(tag).blackoutCause == BlackoutStatus.Cause.UNKNOWN,
                "Malformed cause is safe");

        // With FaintSeconds at 0, a stored HEAD_IMPACT is dropped to NONE and view returns null,
        // so no status is shown for a recovered player.
        tag.putInt("FaintSeconds", 0);
        tag.putString("BlackoutCause", "HEAD_IMPACT");
        old = InjuryData.load(tag);
        h.assertTrue(old.blackoutCause == BlackoutStatus.Cause.NONE
                        && BlackoutStatus.view(old) == null,
                "Inactive stale cause cannot black out a recovered player");
        h.succeed();
    }

    private BlackoutCauseGameTests() {}
}
