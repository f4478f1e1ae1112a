/*
 * Game tests that check the injury add-on against TaCZ gun events and Hardcore Revival knockouts,
 * reaching both mods only through reflection by class name so nothing here links against them
 * directly. Every fixture player comes from player(), which also resets the First Aid damage
 * model, so each assertion starts from a fully healthy body. Tests that need an add-on check
 * ModList first and succeed at once when it is absent, while the tilted frame test runs
 * unconditionally. Knockouts go through knockout(), and shots are built by shotEvent() and posted
 * on the NeoForge event bus, so the outcome comes from the registered listeners rather than from a
 * direct call.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.BelraVia;
import dev.belravia.TeamCare;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import dev.belravia.item.MedicineItem;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Compatibility tests use real TaCZ/Hardcore Revival event objects and API calls.
 * Each test passes immediately when the add-on it needs is not loaded.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("model_injuries")
public final class CompatibilityGameTests {
     /**
      * Creates a fake player with a fresh random UUID, so two calls in one test give an actor and
      * a target with separate profiles. The offset moves the player along x only: callers use 0
      * for the actor and 0.6 for the target, so the two stand side by side at height 2 inside the
      * test area.
      */
     private static ServerPlayer player(GameTestHelper h, double offset) {
          FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "compat-test"));
          p.setPos(h.absoluteVec(new Vec3(1.0 + offset, 2.0, 1.0)));
          AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
          // Sets each First Aid part's current health to its maximum, so damage left on the fake
          // player cannot skew later health checks such as the arm health test in
          // patientCareCannotReviveHardcoreKnockout.
          for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part)
               .currentHealth = model.getFromEnum(part).getMaxHealth();
          return p;
     }

     /**
      * Builds a real GunShootEvent through its (LivingEntity, ItemStack, LogicalSide) constructor,
      * with an empty stack on the server side. It is only reached after the tacz check, and a
      * missing class or constructor is rethrown unchecked so the test fails instead of passing
      * silently.
      */
     private static Event shotEvent(ServerPlayer p) {
          try {
               return (Event) Class.forName("com.tacz.guns.api.event.common.GunShootEvent")
                    .getConstructor(LivingEntity.class, ItemStack.class, LogicalSide.class)
                    .newInstance(p, ItemStack.EMPTY, LogicalSide.SERVER);
          } catch (ReflectiveOperationException e) {
               throw new IllegalStateException(e);
          }
     }

     /**
      * Calls the static setKnockedOut(Player, boolean) with a null receiver and true, which puts
      * the player into the mod's own knockout state rather than a state imitated by this add-on.
      */
     private static void knockout(ServerPlayer p) {
          try {
               Class.forName("net.blay09.mods.hardcorerevival.PlayerHardcoreRevivalManager")
                    .getMethod("setKnockedOut", Player.class, boolean.class)
                    .invoke(null, p, true);
          } catch (ReflectiveOperationException e) {
               throw new IllegalStateException(e);
          }
     }

     /**
      * Rotates the body 90 degrees about Z. A point 0.1 across, 70% of the bounding box height up
      * and 0.1 back is turned by q into world space and read through the tilted frame. It must
      * land within 1e-5 on every axis of the same unrotated offset read through an upright frame
      * (null rotation). Body yaw is fixed at 0 so the two frames differ only by q.
      */
     @GameTest(template = "empty")
     public static void tiltedFrameMatchesRotatedContact(GameTestHelper h) {
          ServerPlayer p = player(h, 0);
          p.yBodyRot = 0;
          Quaterniond q = new Quaterniond().rotationZ(Math.PI / 2.0);
          ImpactContacts.Frame frame = new ImpactContacts.Frame(p, q);
          ImpactContacts.Frame upright = new ImpactContacts.Frame(p, null);
          Vec3 local = new Vec3(0.1, p.getBbHeight() * 0.7, -0.1);
          Vector3d rotated = q.transform(new Vector3d(local.x, local.y, local.z));
          ContactGeometry.Point actual = frame.local(p.position().add(rotated.x, rotated.y, rotated.z));
          ContactGeometry.Point expected = upright.local(p.position().add(local));
          h.assertTrue(Math.abs(actual.x() - expected.x()) < 1.0e-5
               && Math.abs(actual.y() - expected.y()) < 1.0e-5
               && Math.abs(actual.z() - expected.z()) < 1.0e-5, "Rotating the body must preserve the hit's anatomical location");
          h.succeed();
     }

     /**
      * The target gets a left hand wound, so a refused selection can only come from the healer's
      * knockout and not from a lack of anything to treat.
      */
     @GameTest(template = "empty")
     public static void knockoutPreventsCareAndSelfMedicine(GameTestHelper h) {
          if (!ModList.get().isLoaded("hardcorerevival")) { h.succeed(); return; }
          ServerPlayer actor = player(h, 0), target = player(h, .6);
          target.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
          actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
          knockout(actor);
          h.assertTrue(PlayerCompatibility.downed(actor), "Actual Hardcore Revival knockout must be observed");
          h.assertTrue(!TeamCare.select(actor, target, Region.LEFT_HAND, InteractionHand.MAIN_HAND),
               "Knocked-out healer cannot provide care");
          MedicineItem medicine = BelraVia.MEDICINES.get(Medicine.TRAUMA_KIT).get();
          actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(medicine, 2));
          // Both use and finishUsingItem are called directly, so the check covers the finishing
          // step too: even when use is bypassed, the kit must not activate and the stack must stay
          // at 2.
          medicine.use(actor.level(), actor, InteractionHand.MAIN_HAND);
          medicine.finishUsingItem(actor.getMainHandItem(), actor.level(), actor);
          h.assertTrue(!actor.isUsingItem() && !actor.getData(InjuryData.STATE).active(Medicine.TRAUMA_KIT)
               && actor.getMainHandItem().getCount() == 2, "Knockout blocks self-medication without consumption");
          h.succeed();
     }

     /**
      * The 100 tick timeout leaves room for the 60 tick delay before the care is finished and
      * checked.
      */
     @GameTest(template = "empty", timeoutTicks = 100)
     public static void patientCareCannotReviveHardcoreKnockout(GameTestHelper h) {
          if (!ModList.get().isLoaded("hardcorerevival")) { h.succeed(); return; }
          ServerPlayer actor = player(h, 0), target = player(h, .6);
          target.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
          actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
          // The patient, not the healer, is knocked out here, and its left arm is set to zero
          // health so any stabilising side effect of the dressing would show up as a nonzero
          // value.
          knockout(target);
          AbstractDamageablePart part = CommonUtils.getDamageModel(target).getFromEnum(EnumPlayerPart.LEFT_ARM);
          part.currentHealth = 0;
          h.assertTrue(TeamCare.start(actor, target, Region.LEFT_HAND, InteractionHand.MAIN_HAND),
               "Conscious teammate can dress knocked-out patient");
          // After 60 ticks the care is finished with the healer's held stack. The dressing must
          // register (dressingSeconds above zero) while the knockout and the zero arm health both
          // remain.
          h.runAfterDelay(60, () -> {
               TeamCare.finish(actor, actor.getMainHandItem());
               h.assertTrue(target.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0, "Dressing applies");
               h.assertTrue(PlayerCompatibility.downed(target) && part.currentHealth == 0,
                    "Dressing must not wake or stabilize First Aid health during Hardcore Revival knockout");
               h.succeed();
          });
     }

     @GameTest(template = "empty")
     public static void knockoutPausesRecoveryAndCriticalDamage(GameTestHelper h) {
          if (!ModList.get().isLoaded("hardcorerevival")) { h.succeed(); return; }
          ServerPlayer p = player(h, 0);
          knockout(p);
          // The wound, blood and runtime clock are set to known values, and one post tick is run
          // through InjuryEvents.tick. All three must be unchanged afterwards, which shows the
          // tick skips recovery and critical progression while the player is downed.
          p.tickCount = 20;
          InjuryState state = p.getData(InjuryData.STATE);
          state.get(Region.LEFT_HAND).wound = 1;
          state.blood = 10;
          state.runtimeSeconds = 9;
          InjuryEvents.tick(new PlayerTickEvent.Post(p));
          h.assertTrue(state.get(Region.LEFT_HAND).wound == 1 && state.runtimeSeconds == 9 && state.blood == 10,
               "Recovery and critical injury clock must pause during knockout");
          h.succeed();
     }

     @GameTest(template = "empty")
     public static void taczEventBlocksFaintedShotAndInterruptsCare(GameTestHelper h) {
          if (!ModList.get().isLoaded("tacz")) { h.succeed(); return; }
          ServerPlayer p = player(h, 0);
          // faintSeconds of 4 marks the shooter as fainted, so the posted shot must come back
          // cancelled. It is reset to 0 before the second half of the test.
          p.getData(InjuryData.STATE).faintSeconds = 4;
          Event shot = shotEvent(p);
          NeoForge.EVENT_BUS.post(shot);
          h.assertTrue(((ICancellableEvent) shot).isCanceled(), "Actual TaCZ shooting event must be cancelled while fainted");
          p.getData(InjuryData.STATE).faintSeconds = 0;
          ServerPlayer target = player(h, .6);
          target.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1;
          p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
          // With the shooter conscious and dressing the target, a second shot must go through
          // uncancelled, end the active care, and leave both dressings in hand.
          TeamCare.start(p, target, Region.LEFT_HAND, InteractionHand.MAIN_HAND);
          Event activeShot = shotEvent(p);
          NeoForge.EVENT_BUS.post(activeShot);
          h.assertTrue(!((ICancellableEvent) activeShot).isCanceled() && !TeamCare.active(p)
               && p.getMainHandItem().getCount() == 2, "Conscious shot interrupts treatment without consuming supplies");
          h.succeed();
     }
}
