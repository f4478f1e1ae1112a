/*
 * Checks that BlackoutGiveUp.pulse ends the player's life only while the player is blacked out and
 * only after the hold has lasted long enough. It advances tickCount by hand in steps of 5 and
 * pulses with true at each step.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.BlackoutGiveUp;
import dev.belravia.InjuryData;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class BlackoutGiveUpGameTests {
    /**
     * Builds a real ServerPlayer rather than a FakePlayer and gives it the connection of the fake
     * player made from the same profile.
     */
    private static ServerPlayer player(GameTestHelper h) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "give-up-test");
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        return p;
    }

    @GameTest(template = "empty")
    public static void onlyBlackedOutSenderCanGiveUp(GameTestHelper h) {
        ServerPlayer p = player(h);
        for (int t = 0; t <= 60; t += 5) {
            p.tickCount = t;
            BlackoutGiveUp.pulse(p, true);
        }
        h.assertTrue(p.isAlive(), "Conscious player cannot give up through this payload");

        // faintSeconds 10 marks the player as blacked out. Pulses from tick 65 through 120 must
        // leave the player alive, and the one at 125, which is 60 ticks (three seconds at 20 ticks
        // per second) after the first blacked-out pulse, ends the life. Tick 120 is also 60 ticks
        // after the last conscious pulse at 60, so pulses made while conscious must not start the
        // hold.
        p.getData(InjuryData.STATE).faintSeconds = 10;
        for (int t = 65; t < 125; t += 5) {
            p.tickCount = t;
            BlackoutGiveUp.pulse(p, true);
            h.assertTrue(p.isAlive(), "Must hold for three server seconds");
        }
        p.tickCount = 125;
        BlackoutGiveUp.pulse(p, true);
        h.assertTrue(!p.isAlive(), "Validated blackout hold ends own character's life");
        h.succeed();
    }
}
