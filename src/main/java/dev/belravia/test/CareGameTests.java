/*
 * Game tests for teammate care run through TeamCare and the medicine items, plus save/load of the
 * injury fields in InjuryData. A session goes through select or start, then tick to revalidate,
 * then finish, which takes one supply and treats only the patient. The cancellation paths checked
 * are early finish, released use, movement, damage, swapped items and logout. Each must leave the
 * healer's stack and the patient's state as they were. The last tests round-trip and clamp stored
 * recovery fields through CompoundTag.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.TeamCare;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import dev.belravia.item.MedicineItem;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Mod-owned care protocol plus FirstAid canonical-state assumptions. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class CareGameTests {
    /**
     * FakePlayerFactory caches by GameProfile, so the random UUID makes each call a new player.
     * The healer uses offset 0 and patients use 0.6 or 5 along X.
     */
    private static ServerPlayer player(GameTestHelper h, double offset) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "care-test"));
        p.setPos(h.absoluteVec(new Vec3(1 + offset, 2, 1)));
        AbstractPlayerDamageModel m = CommonUtils.getDamageModel(p);
        // Every FirstAid body part is reset to full health so that FirstAid starts each test in a
        // healthy state.
        for (EnumPlayerPart part : EnumPlayerPart.values()) m.getFromEnum(part).currentHealth = m.getFromEnum(part).getMaxHealth();
        return p;
    }
    /**
     * A full wound on the left hand gives a dressing something to treat.
     */
    private static void wound(ServerPlayer p) { p.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1F; }
    /**
     * Two dressings make consumption measurable: a correct finish leaves exactly 1, and any
     * cancelled path must still show 2.
     */
    private static void supply(ServerPlayer p) { p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2)); }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void teammateCareConsumesOnceOnlyAfterCompletion(GameTestHelper h) {
        ServerPlayer a = player(h, 0), t = player(h, .6); wound(t); supply(a);
        h.assertTrue(TeamCare.start(a, t, Region.LEFT_HAND, InteractionHand.MAIN_HAND), "Valid teammate care must start");
        // Starting only opens the session; neither the item nor the patient changes yet.
        h.assertTrue(a.getMainHandItem().getCount() == 2 && t.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0, "Selection must not consume or apply");
        // 60 ticks is 3 seconds. An immediate finish is rejected (see the next test), so the delay
        // lets the care timer run out first. The 100-tick timeout leaves room for it.
        h.runAfterDelay(60, () -> {
            TeamCare.finish(a, a.getMainHandItem());
            h.assertTrue(a.getMainHandItem().getCount() == 1, "Exactly one supply must be consumed");
            h.assertTrue(t.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0, "Patient's wound must be dressed");
            h.assertTrue(a.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds == 0, "Healer must not treat themselves");
            TeamCare.finish(a, a.getMainHandItem()); // Duplicate finish is idempotent and must not consume again.
            h.assertTrue(a.getMainHandItem().getCount() == 1, "Repeated finish must not consume another supply");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void earlyFinishAndReleasedUseCannotApplyCare(GameTestHelper h) {
        ServerPlayer a = player(h,0), t = player(h,.6); wound(t); supply(a);
        TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND);
        // Calling finish right after start, before the timer has run, must change nothing.
        TeamCare.finish(a,a.getMainHandItem());
        h.assertTrue(a.getMainHandItem().getCount()==2 && t.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds==0, "Early finish must be rejected");
        TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND);
        // Releasing use is only noticed when the session is revalidated, so tick is called
        // explicitly.
        a.stopUsingItem(); TeamCare.tick(a);
        h.assertTrue(!TeamCare.active(a) && a.getMainHandItem().getCount()==2, "Releasing use cancels without consuming");
        h.succeed();
    }

    /** A newly selected player can hold use in the world; the item then finishes through the ordinary path. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void selectingTeammateWaitsForHeldUse(GameTestHelper h) {
        ServerPlayer a = player(h, 0), t = player(h, .6); wound(t); supply(a);
        // Unlike start, select only records the target and waits; the healer is not yet using the
        // item.
        h.assertTrue(TeamCare.select(a, t, Region.LEFT_HAND, InteractionHand.MAIN_HAND), "Selection must succeed");
        h.assertTrue(!a.isUsingItem(), "Selection must wait for the player to hold use");
        h.runAfterDelay(5, () -> {
            // At tick 5 the healer still is not using the item, yet the pending selection must
            // survive this tick.
            TeamCare.tick(a);
            h.assertTrue(TeamCare.active(a), "Pending selection must survive released use");
            // Calling the item's own use stands for the player holding use, which must turn the
            // pending selection into teammate treatment.
            BelraVia.DRESSING.get().use(a.level(), a, InteractionHand.MAIN_HAND);
            h.assertTrue(a.isUsingItem(), "Holding use must start the teammate treatment");
        });
        // 65 ticks is 60 ticks after use began at tick 5, matching the care time of the first
        // test.
        h.runAfterDelay(65, () -> {
            BelraVia.DRESSING.get().finishUsingItem(a.getMainHandItem(), a.level(), a);
            h.assertTrue(a.getMainHandItem().getCount() == 1 && t.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0,
                    "Normal item completion must apply to patient");
            // careTargetId of -1 means no selected patient.
            h.assertTrue(a.getData(InjuryData.STATE).careTargetId == -1, "Completed selection must be cleared");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void stalePatientMedicineDoesNotFallBackToSelfUse(GameTestHelper h) {
        ServerPlayer a = player(h, 0), t = player(h, .6);
        MedicineItem m = BelraVia.MEDICINES.get(Medicine.TRAUMA_KIT).get();
        a.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(m, 2));
        // The chest needs no wound for a trauma kit; the selection is valid at this point.
        TeamCare.select(a, t, Region.CHEST, InteractionHand.MAIN_HAND);
        // The patient takes the kit's effect first, which makes the healer's selection stale.
        t.getData(InjuryData.STATE).takeMedicine(Medicine.TRAUMA_KIT);
        // With a stale selection, use must neither begin using the item nor fall back to
        // medicating the healer.
        m.use(a.level(), a, InteractionHand.MAIN_HAND);
        h.assertTrue(!a.isUsingItem() && a.getMainHandItem().getCount()==2 && !a.getData(InjuryData.STATE).active(Medicine.TRAUMA_KIT),
                "Stale teammate selection must not become self-medication");
        // Clears the leftover selection before the test ends.
        TeamCare.cancel(a); h.succeed();
    }

    /** Motion or any accepted injury abandons the session before the timer elapses. */
    @GameTest(template = "empty")
    public static void movingOrTakingDamageCancelsCare(GameTestHelper h) {
        ServerPlayer a=player(h,0), t=player(h,.6); wound(t); supply(a);
        // Moving the patient by 0.5 blocks after start must end the session on the next tick.
        TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND); t.setPos(t.position().add(.5,0,0)); TeamCare.tick(a);
        h.assertTrue(!TeamCare.active(a), "Moving patient cancels care");
        // Incrementing the patient's damageRevision, as accepted damage would, must cancel without
        // spending supplies.
        TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND); t.getData(InjuryData.STATE).damageRevision++; TeamCare.tick(a);
        h.assertTrue(!TeamCare.active(a) && a.getMainHandItem().getCount()==2, "Patient damage cancels without consumption");
        // The healer's own damageRevision is checked as well.
        TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND); a.getData(InjuryData.STATE).damageRevision++; TeamCare.tick(a);
        h.assertTrue(!TeamCare.active(a), "Healer damage cancels care");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void rangeSupplyAndFaintingAreValidated(GameTestHelper h) {
        // An offset of 5 against 0 puts the patient out of range; 0.6 is used when the pair must
        // be close.
        ServerPlayer a=player(h,0), t=player(h,5); wound(t); supply(a);
        h.assertTrue(!TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND), "Distant target must be rejected");
        // Moving the patient into range isolates the fainting check; a positive faintSeconds must
        // block start.
        t.setPos(a.position().add(.6,0,0)); a.getData(InjuryData.STATE).faintSeconds=4;
        h.assertTrue(!TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND), "Fainted healer cannot start care");
        a.getData(InjuryData.STATE).faintSeconds=0; TeamCare.start(a,t,Region.LEFT_HAND,InteractionHand.MAIN_HAND);
        // Swapping the held stack to paper after a valid start must cancel on the next tick
        // without dressing the wound.
        a.setItemInHand(InteractionHand.MAIN_HAND, Items.PAPER.getDefaultInstance()); TeamCare.tick(a);
        h.assertTrue(!TeamCare.active(a) && t.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds==0, "Changing supplies cancels care");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void teammateMedicineDoesNotStackOrApplyToHealer(GameTestHelper h) {
        // Two trauma kits, so the single consumption shows as a count of 1.
        ServerPlayer a=player(h,0), t=player(h,.6); a.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(BelraVia.MEDICINES.get(Medicine.TRAUMA_KIT).get(),2));
        h.assertTrue(TeamCare.start(a,t,Region.CHEST,InteractionHand.MAIN_HAND),"Teammate trauma support must start");
        h.runAfterDelay(60,()->{ TeamCare.finish(a,a.getMainHandItem());
            h.assertTrue(t.getData(InjuryData.STATE).active(Medicine.TRAUMA_KIT) && !a.getData(InjuryData.STATE).active(Medicine.TRAUMA_KIT),"Only patient receives medicine");
            h.assertTrue(a.getMainHandItem().getCount()==1,"One kit is consumed");
            // Once the patient's trauma effect is active, a new start on them must be refused.
            h.assertTrue(!TeamCare.start(a,t,Region.CHEST,InteractionHand.MAIN_HAND),"Active patient medicine cannot stack"); h.succeed();});
    }

    @GameTest(template = "empty")
    public static void newRecoveryAndSupportFieldsSurviveReload(GameTestHelper h) {
        // Values are set on a fresh state and round-tripped through save and load, then compared
        // exactly.
        InjuryState s=new InjuryState(); Injury i=s.get(Region.LEFT_SHIN); i.wound=.5F; i.tissueWeakness=.6F; i.dressingWetness=.7F; i.splintIntegrity=.4F; i.splintSeconds=100; i.recoverySeconds=300;
        Injury r=InjuryData.load(InjuryData.save(s)).get(Region.LEFT_SHIN);
        h.assertTrue(r.tissueWeakness==.6F && r.dressingWetness==.7F && r.splintIntegrity==.4F && r.recoverySeconds==300,"New recovery/support fields must persist");
        // An older tag holds only Splint and Fracture and has no SplintIntegrity key. Loading must
        // give such a splint integrity 1.
        CompoundTag old=new CompoundTag(), p=new CompoundTag(); p.putInt("Splint",100); p.putFloat("Fracture",1); old.put("left_shin",p);
        h.assertTrue(InjuryData.load(old).get(Region.LEFT_SHIN).splintIntegrity==1,"Old supports retain full quality"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void malformedRecoveryFieldsAreClamped(GameTestHelper h) {
        // Each field is out of range in its own way: NaN, above 1, below 0, and the largest int.
        CompoundTag tag=new CompoundTag(), p=new CompoundTag(); p.putFloat("TissueWeakness",Float.NaN); p.putFloat("DressingWetness",999); p.putFloat("SplintIntegrity",-1); p.putInt("RecoverySeconds",Integer.MAX_VALUE); tag.put("left_hand",p);
        // Expected results: NaN becomes 0, 999 is capped at 1, -1 is raised to 0, and MAX_VALUE is
        // capped at 86,400 (one day in seconds).
        Injury i=InjuryData.load(tag).get(Region.LEFT_HAND); h.assertTrue(i.tissueWeakness==0&&i.dressingWetness==1&&i.splintIntegrity==0&&i.recoverySeconds==86_400,"New fields must be bounded"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void interactingWithPlayerDoesNotStartSelfUseAndLogoutCancels(GameTestHelper h) {
        ServerPlayer a=player(h,0), t=player(h,.6); MedicineItem m=(MedicineItem)BelraVia.MEDICINES.get(Medicine.TRAUMA_KIT).get();
        a.setItemInHand(InteractionHand.MAIN_HAND,new ItemStack(m,2));
        // Interacting with a player must report a consumed action, so the self-use path of the
        // item does not run as well.
        h.assertTrue(m.interactLivingEntity(a.getMainHandItem(),a,t,InteractionHand.MAIN_HAND).consumesAction(),"Player interaction must consume the action before self-use fallback");
        // It is the patient who logs out, yet the healer's session, item use and selection must
        // all be cleared.
        TeamCare.start(a,t,Region.CHEST,InteractionHand.MAIN_HAND); TeamCare.logout(t);
        h.assertTrue(!TeamCare.active(a)&&!a.isUsingItem()&&a.getData(InjuryData.STATE).careTargetId==-1,"Patient logout cancels the healer's session");
        h.assertTrue(a.getMainHandItem().getCount()==2,"Logging out must not consume supplies"); h.succeed();
    }
}
