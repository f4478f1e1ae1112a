/*
 * Runs the injuries effects blast command as a fake player and checks that it only previews the
 * effect: the command returns 1 while bleeding, fractures and brain severity all stay at zero.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.ScreenSymptoms;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("model_injuries")
public final class EffectPreviewGameTests {
     private static ServerPlayer player(GameTestHelper h) {
          return new FakePlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "deprivation-test"));
     }

     @GameTest(template = "empty")
     public static void effectPreviewDoesNotApplyInjury(GameTestHelper h) throws Exception {
          // The command goes through the dispatcher at permission level 2, and its integer return
          // value is checked directly along with the unchanged injury state.
          ServerPlayer p = player(h); InjuryState s = p.getData(InjuryData.STATE);
          CommandSourceStack source = p.createCommandSourceStack().withPermission(2);
          int result = h.getLevel().getServer().getCommands().getDispatcher()
               .execute("injuries effects blast", source);
          h.assertTrue(result == 1 && s.totalBleeding() == 0 && ScreenSymptoms.fractures(s) == 0
               && s.organ(Organ.BRAIN).severity == 0, "Preview sends a cue without applying injury");
          h.succeed();
     }
}
