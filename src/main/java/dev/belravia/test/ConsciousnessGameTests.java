/*
 * Game tests for the awareness side of InjuryState: fainting, concussion, breathlessness and
 * waking must survive a save and load, and old or malformed saves must load into safe values.
 * Impacts are delivered through hit and headImpact, and the resulting fields are checked directly
 * without a player or world.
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

@PrefixGameTestTemplate(false)
@GameTestHolder("model_injuries")
public final class ConsciousnessGameTests {
     @GameTest(template = "empty")
     public static void awarenessRoundTripAndLegacyDefaults(GameTestHelper h) {
          // headImpact(12) must round trip as 12 faint seconds and 144 concussion seconds, with
          // schema 27 written into the tag.
          InjuryState s = new InjuryState(); s.headImpact(12); s.breathlessSeconds = 17; s.wakingSeconds = 8;
          CompoundTag n = InjuryData.save(s); InjuryState copy = InjuryData.load(n);
          h.assertTrue(n.getInt("Schema") == 27 && copy.faintSeconds == 12 && copy.concussionSeconds == 144
               && copy.breathlessSeconds == 17 && copy.wakingSeconds == 8, "Awareness survives sync/save");
          // A tag holding only schema 21 must load with every awareness timer at zero and the
          // player not fainted.
          CompoundTag old = new CompoundTag(); old.putInt("Schema", 21);
          copy = InjuryData.load(old); h.assertTrue(copy.concussionSeconds == 0 && copy.wakingSeconds == 0
               && copy.breathlessSeconds == 0 && !copy.fainted(), "Legacy save starts alert");
          // Overwriting FaintSeconds and WakingSeconds with 9999 must load as 20 and 30, so the
          // loader caps stored durations instead of trusting them.
          n.putInt("FaintSeconds", 9999); n.putInt("WakingSeconds", 9999); copy = InjuryData.load(n);
          h.assertTrue(copy.faintSeconds == 20 && copy.wakingSeconds == 30, "Malformed durations bounded");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void headContactAndLegContactHaveDifferentAwarenessEffects(GameTestHelper h) {
          InjuryState head = new InjuryState();
          // The head and leg hits use identical arguments and differ only in region, so any
          // difference in awareness comes from where the blow lands.
          head.hit(Region.HEAD, InjuryState.Kind.BLUNT, 32, .9F, 5);
          InjuryState leg = new InjuryState();
          leg.hit(Region.LEFT_SHIN, InjuryState.Kind.BLUNT, 32, .9F, 5);
          h.assertTrue(head.fainted() && head.concussionSeconds > 0 && !head.canUseArms(),
               "Transmitted head impact causes blackout and action loss");
          h.assertTrue(!leg.fainted() && leg.concussionSeconds == 0,
               "Leg impact alone does not trigger head blackout");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void chestImpactTemporarilyAffectsBreathing(GameTestHelper h) {
          InjuryState s = new InjuryState();
          s.hit(Region.CHEST, InjuryState.Kind.BLUNT, 20, .9F, 5);
          h.assertTrue(s.breathlessSeconds > 0 && !s.fainted(),
               "Chest impact winds player without automatic unconsciousness");
          // One physiology step with zero elapsed input and true must already pull oxygenReserve
          // below 1, which shows the breathlessness from the chest hit feeds the oxygen model.
          s.advancePhysiology(0, true);
          h.assertTrue(s.oxygenReserve < 1, "Temporary breathing load enters oxygen system");
          h.succeed();
     }
}
