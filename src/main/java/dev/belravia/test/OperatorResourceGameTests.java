/*
 * Game tests that run the "injuries" command tree through the server's real command dispatcher as
 * a fake player with operator permission. They then read back vanilla food data and the attached
 * InjuryState to check that both changed together. Each test makes its own player, command source
 * and dispatcher and issues commands one after another. The assertions read the InjuryState
 * reference fetched before the commands run, so they expect each command to mutate that object
 * rather than replace it.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;

import dev.belravia.InjuryData;
import dev.belravia.core.Bone;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the class prefix turned off, the template name "empty" is looked up as written.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class OperatorResourceGameTests {
    /**
     * A random UUID gives every test its own player and its own attached injury data, so no state
     * carries over between tests.
     */
    private static ServerPlayer player(GameTestHelper h) { return new FakePlayer(h.getLevel(), new GameProfile(java.util.UUID.randomUUID(), "command-test")); }
    @GameTest(template = "empty")
    public static void survivalResourceCommandsChangeRealFood(GameTestHelper h) throws Exception {
        // Level 2 is the vanilla operator level; the later denial check lowers the same source to
        // level 0.
        ServerPlayer p=player(h); CommandSourceStack source=p.createCommandSourceStack().withPermission(2); var d=h.getLevel().getServer().getCommands().getDispatcher();
        // Saturation starts at 9 so the destroy command has a nonzero value to clear.
        InjuryState s=p.getData(InjuryData.STATE); p.getFoodData().setSaturation(9.0F);
        d.execute("injuries destroy food", source);
        h.assertTrue(p.getFoodData().getFoodLevel()==0&&p.getFoodData().getSaturationLevel()==0.0F&&s.needs.food==0,"Food command updates vanilla hunger, saturation and injury needs together");
        d.execute("injuries restore food", source); h.assertTrue(p.getFoodData().getFoodLevel()==20,"Restore and exact values work");
        // 21 is one above the full food level of 20 that restore gives, so the argument is
        // expected to fail with CommandSyntaxException.
        boolean rejected=false; try{d.execute("injuries set food 21", source);}catch(CommandSyntaxException e){rejected=true;} h.assertTrue(rejected,"Out of range rejected without mutation");
        // A food level still at 20 shows that the denied command changed nothing.
        rejected=false; try{d.execute("injuries destroy food", source.withPermission(0));}catch(CommandSyntaxException e){rejected=true;} h.assertTrue(rejected&&p.getFoodData().getFoodLevel()==20,"Non-operators denied");
        h.succeed();
    }
    @GameTest(template = "empty")
    public static void resourcesAndFullRestoreLeaveNoStaleSymptoms(GameTestHelper h) throws Exception {
        ServerPlayer p=player(h); CommandSourceStack source=p.createCommandSourceStack().withPermission(2); var d=h.getLevel().getServer().getCommands().getDispatcher(); InjuryState s=p.getData(InjuryData.STATE);
        d.execute("injuries set blood 35",source); d.execute("injuries set oxygen 45",source);
        // Blood is kept on the 0 to 100 scale, while oxygen 45 is stored as a 0.45 fraction; the
        // 0.001 tolerance is there because 0.45 has no exact float value.
        h.assertTrue(s.blood==35.0F&&Math.abs(s.oxygenReserve-0.45F)<0.001,"Blood and oxygen use documented game ranges");
        d.execute("injuries destroy organ left_eye",source); d.execute("injuries destroy muscle left_hand",source);
        // @s resolves to the fake player because the source was built from it.
        d.execute("injuries restore all @s",source);
        h.assertTrue(s.blood==100.0F&&s.oxygenReserve==1.0F&&p.getFoodData().getFoodLevel()==20&&!s.organ(Organ.LEFT_EYE).destroyed&&s.get(Region.LEFT_HAND).muscleTear==0.0F,"Full restore clears findings and real hunger");
        h.succeed();
    }
    @GameTest(template = "empty")
    public static void spineCommandsSeparateBoneAndNerveFindings(GameTestHelper h) throws Exception {
        ServerPlayer p=player(h); CommandSourceStack source=p.createCommandSourceStack().withPermission(2); var d=h.getLevel().getServer().getCommands().getDispatcher(); InjuryState s=p.getData(InjuryData.STATE);
        d.execute("injuries destroy bone cervical_spine",source); d.execute("injuries destroy nerve cervical_spine",source);
        // The lumbar check shows that destroying the cervical bone did not spread to another spine
        // bone.
        h.assertTrue(s.bone(Bone.CERVICAL_SPINE).fracture==3.0F&&s.bone(Bone.CERVICAL_SPINE).nerveSevered&&s.bone(Bone.LUMBAR_SPINE).fracture==0.0F,"Chosen bone and nerve only");
        // After the bone restore, nerveSevered is expected to stay true.
        d.execute("injuries restore bone cervical_spine",source); h.assertTrue(s.bone(Bone.CERVICAL_SPINE).fracture==0.0F&&s.bone(Bone.CERVICAL_SPINE).nerveSevered,"Bone repair does not silently restore severed nerve");
        d.execute("injuries restore nerve cervical_spine",source); h.assertTrue(!s.bone(Bone.CERVICAL_SPINE).nerveSevered&&s.bone(Bone.CERVICAL_SPINE).nerveDamage==0.0F,"Nerve restored separately");
        h.succeed();
    }
    @GameTest(template = "empty")
    public static void commandDiscoveryCompletesExactSupportedNames(GameTestHelper h) throws Exception {
        ServerPlayer p=player(h); CommandSourceStack source=p.createCommandSourceStack().withPermission(2); var d=h.getLevel().getServer().getCommands().getDispatcher();
        h.assertTrue(d.execute("injuries help", source)==1&&d.execute("injuries list bones", source)==1,"Discovery routes registered");
        // The trailing space ends the parse at the bone argument, so the suggestions are bone
        // names; join waits for the asynchronous result.
        Suggestions suggestions=d.getCompletionSuggestions(d.parse("injuries destroy bone ", source)).join();
        h.assertTrue(suggestions.getList().stream().anyMatch(s->s.getText().equals("skull")),"Tab completes axial bones");
        h.succeed();
    }
}
