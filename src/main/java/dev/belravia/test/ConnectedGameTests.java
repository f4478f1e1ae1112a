/*
 * Game tests for spinal nerve injury: saving and loading severance, the attribute and care limits
 * that paralysis imposes at lumbar and cervical level, the injuries destroy and restore nerve
 * commands, and binding the optional ragdoll API. ApiFixture and Session give RagdollCollapse.bind
 * a known class with two launch overloads. The static call counter shows which overload the
 * returned handle reached, and it is reset before each use.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.compat.RagdollCollapse;
import dev.belravia.core.Bone;
import dev.belravia.core.InjuryState;

import java.lang.invoke.MethodHandle;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("model_injuries")
public final class ConnectedGameTests {
     /**
      * Empty interface passed to bind as the expected return type of launch.
      */
     public interface Session {
     }

     /**
      * Offers two static launch overloads. Only the (ServerPlayer, Vec3) one returning Session
      * counts a call, and the String one throws, so a handle bound to the wrong overload fails the
      * test.
      */
     public static class ApiFixture {
          static int calls;

          public static Session launch(ServerPlayer player, Vec3 velocity) {
               calls++;
               // Returns null, so the test can check that a null result passes back through the
               // bound handle unchanged.
               return null;
          }

          public static void launch(String unrelated) {
               throw new AssertionError();
          }
     }

     private static ServerPlayer player(GameTestHelper h) {
          return FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "connected-test"));
     }

     @GameTest(template = "empty")
     public static void severancePersistsWithoutInferringItFromLegacySeverity(GameTestHelper h) {
          // injureSpinalNerves on the lumbar spine, with the arguments used here, severs the
          // nerve, as the nerveSevered assertion below confirms. The ragdoll request flag is set
          // so the round trip can show that it is dropped on save.
          InjuryState s = new InjuryState();
          s.injureSpinalNerves(Bone.LUMBAR_SPINE, 1, true);
          s.paralysisRagdollRequested = true;
          CompoundTag tag = InjuryData.save(s);
          InjuryState c = InjuryData.load(tag);
          h.assertTrue(c.legsParalyzed() && !c.armsParalyzed() && c.bone(Bone.LUMBAR_SPINE).nerveSevered
               && !c.paralysisRagdollRequested, "Permanent severance saved; runtime collapse latch not saved");
          // Removing the Severed key from the lumbar entry mimics a save written without that
          // field. Reloading must then report no severance, so the loader never derives it from
          // the other stored bone values.
          tag.getCompound("Bones").getCompound("lumbar_spine").remove("Severed");
          c = InjuryData.load(tag);
          h.assertTrue(!c.bone(Bone.LUMBAR_SPINE).nerveSevered, "Old severity never invents anatomical severance");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void paralysisStopsMovementAndArmActionsAtCorrectLevel(GameTestHelper h) {
          ServerPlayer p = player(h);
          InjuryState s = p.getData(InjuryData.STATE);
          // A lumbar injury must leave movement speed above zero but below 0.03, jump strength at
          // zero, and care still possible. Adding a cervical injury must then zero attack damage
          // and block care.
          s.injureSpinalNerves(Bone.LUMBAR_SPINE, 1, true);
          InjuryEvents.updateAttributes(p, s);
          h.assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0
               && p.getAttributeValue(Attributes.MOVEMENT_SPEED) < 0.03
               && p.getAttributeValue(Attributes.JUMP_STRENGTH) == 0
               && PlayerCompatibility.canProvideCare(p), "Lower paralysis stops walking and jumping while arms can provide care");
          s.injureSpinalNerves(Bone.CERVICAL_SPINE, 1, true);
          InjuryEvents.updateAttributes(p, s);
          h.assertTrue(p.getAttributeValue(Attributes.ATTACK_DAMAGE) == 0
               && !PlayerCompatibility.canProvideCare(p), "Cervical paralysis prevents arm actions");
          // After clear, updateAttributes must bring movement speed and jump strength back above
          // zero, so the paralysis limits are recomputed from state and not left in place.
          s.clear();
          InjuryEvents.updateAttributes(p, s);
          h.assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0
               && p.getAttributeValue(Attributes.JUMP_STRENGTH) > 0, "Reset restores locomotor attributes");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void restoreNerveCommandReversesSeveranceWithoutHealingBone(GameTestHelper h) {
          ServerPlayer p = player(h);
          InjuryState s = p.getData(InjuryData.STATE);
          // A fracture of 2 is set first, so restoring the nerve can be shown to leave the bone
          // injury alone. The commands run with permission level 4.
          s.bone(Bone.LUMBAR_SPINE).fracture = 2;
          CommandSourceStack source = p.createCommandSourceStack().withPermission(4);
          Commands cmd = h.getLevel().getServer().getCommands();
          cmd.performPrefixedCommand(source, "injuries destroy nerve lumbar_spine");
          h.assertTrue(s.legsParalyzed() && s.bone(Bone.LUMBAR_SPINE).nerveSevered, "Destroy nerve command simulates severance");
          cmd.performPrefixedCommand(source, "injuries restore nerve lumbar_spine");
          h.assertTrue(!s.legsParalyzed() && s.bone(Bone.LUMBAR_SPINE).fracture == 2,
               "Restore clears neural loss independently of the fracture");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void optionalCollapseBindsExactDescriptorAndHandlesAsyncNull(GameTestHelper h) {
          // Any Throwable, including those from invokeWithArguments, is wrapped in an
          // AssertionError so the test reports it as a failure.
          try {
               ApiFixture.calls = 0;
               // The handle is invoked with a fake player and zero velocity. It must return null
               // after exactly one call to the Session overload.
               MethodHandle method = RagdollCollapse.bind(ApiFixture.class, Session.class);
               Object result = method.invokeWithArguments(player(h), Vec3.ZERO);
               h.assertTrue(result == null && ApiFixture.calls == 1,
                    "Optional API descriptor handles an async null return without choosing another overload");
               // available() may report true only when sable_player_ragdoll is loaded, so a
               // missing mod leaves the fallback path in use.
               h.assertTrue(!RagdollCollapse.available() || ModList.get().isLoaded("sable_player_ragdoll"),
                    "Missing Sable remains an optional fallback");
               h.succeed();
          } catch (Throwable t) {
               throw new AssertionError(t);
          }
     }
}
