/*
 * Game tests that run First Aid's own items through finishUsingItem and check the effect on this
 * mod's InjuryState: pain medication courses, morphine injector durability, adrenaline as a
 * stimulant, and dressing with a bandage or plaster. Each test makes a fresh FakePlayer, looks up
 * First Aid items by registry key, and reads the player's InjuryState attachment. The last test
 * saves and reloads a pain medication course through InjuryData and checks that missing or
 * malformed timers load as bounded values.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.RecoverySupplies;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.PainMedication;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Tests the real First Aid items and the real holding-item use mixin. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class FirstAidSupplyGameTests {
    /**
     * Each call returns a new FakePlayer with a random UUID, so every test starts from its own
     * injury state.
     */
    private static ServerPlayer player(GameTestHelper h) {
        return new FakePlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "medicine-test"));
    }

    /**
     * The item is looked up under the firstaid namespace by key, so these tests depend on that
     * mod's item ids.
     */
    private static ItemStack supply(String key, int count) {
        return new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("firstaid", key)), count);
    }

    @GameTest(template = "empty")
    public static void actualFirstAidMorphineFinishSurvivesDisabledHealthTick(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState state = p.getData(InjuryData.STATE);
        state.get(Region.LEFT_SHIN).bruise = 1.0F;
        ItemStack stack = supply("morphine", 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // startUsingItem comes before finishUsingItem, which is called directly and skips the use
        // duration.
        p.startUsingItem(InteractionHand.MAIN_HAND);
        stack.getItem().finishUsingItem(stack, h.getLevel(), p);
        // One of the two morphine must be used up, and relief is queued behind an onset delay
        // instead of applying at once.
        h.assertTrue(stack.getCount() == 1 && state.painMedication.delaySeconds > 0,
                "Actual item mixin consumes once and queues onset");
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        // A First Aid damage model tick runs between the dose and its onset; the test expects it
        // to leave both the pain course and the bruise as they were.
        model.tick(h.getLevel(), p);
        // The delay is read once, so the loop count stays fixed even if tickSecond lowers
        // delaySeconds while it runs.
        int delay = state.painMedication.delaySeconds;
        for (int n = 0; n < delay; n++) state.painMedication.tickSecond();
        h.assertTrue(state.painMultiplier() < 1.0F && state.get(Region.LEFT_SHIN).bruise == 1.0F,
                "Disabled limb-health tick cannot erase the independent course or heal the injury");
        int seconds = state.painMedication.seconds;
        // Finishing use again while a dose is active must change neither the stack count nor the
        // seconds left.
        stack.getItem().finishUsingItem(stack, h.getLevel(), p);
        h.assertTrue(stack.getCount() == 1 && state.painMedication.seconds == seconds,
                "Repeated use cannot consume or refresh an active dose");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void injectorUsesDurabilityAndRelievesOnlyPain(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState state = p.getData(InjuryData.STATE);
        state.get(Region.LEFT_HAND).bruise = 1.0F;
        state.organ(Organ.HEART).severity = 0.4F;
        ItemStack stack = supply("morphine_injector", 1);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.startUsingItem(InteractionHand.MAIN_HAND);
        stack.getItem().finishUsingItem(stack, h.getLevel(), p);
        // The injector acts at once: the pain multiplier must be exactly 0.30 right after use, the
        // stack still one item with damage value 1, and heart severity still 0.4.
        h.assertTrue(state.painMultiplier() == 0.30F && stack.getCount() == 1
                && stack.getDamageValue() == 1 && state.organ(Organ.HEART).severity == 0.4F,
                "Injector preserves two-use durability and does not repair organs");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void firstAidPainkillersAndAdrenalineAffectInjurySystem(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState state = p.getData(InjuryData.STATE);
        ItemStack pills = supply("painkillers", 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, pills);
        p.startUsingItem(InteractionHand.MAIN_HAND);
        pills.getItem().finishUsingItem(pills, h.getLevel(), p);
        // The stack drops from 2 to 1 and a PAINKILLERS course must be in progress.
        h.assertTrue(pills.getCount() == 1 && state.painMedication.busy()
                && state.painMedication.dose == PainMedication.Dose.PAINKILLERS,
                "First Aid painkillers queue an actual course");
        ItemStack injector = supply("adrenaline_injector", 1);
        // The adrenaline injector replaces the pills in the main hand before it is used.
        p.setItemInHand(InteractionHand.MAIN_HAND, injector);
        p.startUsingItem(InteractionHand.MAIN_HAND);
        injector.getItem().finishUsingItem(injector, h.getLevel(), p);
        h.assertTrue(state.active(Medicine.STIMULANT),
                "Adrenaline supplies activate fatigue relief in the new system");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void firstAidBandageAndPlasterDressActualWounds(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState state = p.getData(InjuryData.STATE);
        state.get(Region.LEFT_HAND).wound = 1.0F;
        state.get(Region.RIGHT_HAND).wound = 1.0F;
        ItemStack bandage = supply("bandage", 2);
        ItemStack plaster = supply("plaster", 2);
        // supply checks only that both items count as supplies; apply then dresses a wound on each
        // hand.
        h.assertTrue(RecoverySupplies.supply(bandage) && RecoverySupplies.supply(plaster),
                "First Aid supplies appear in diagram inventory cycling");
        h.assertTrue(RecoverySupplies.apply(state, Region.LEFT_HAND, bandage)
                && RecoverySupplies.apply(state, Region.RIGHT_HAND, plaster),
                "Both dress injury wounds without requiring missing limb hearts");
        h.assertTrue(state.get(Region.LEFT_HAND).dressingSeconds > 0
                && state.get(Region.RIGHT_HAND).dressingSeconds > 0, "Wound care actually activates");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void analgesiaCoursePersistsAndOldDataDefaultsCleanly(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState state = p.getData(InjuryData.STATE);
        // After begin(MORPHINE, 300, 10), the checks below expect 300 in queuedSeconds and 10 in
        // delaySeconds.
        state.painMedication.begin(PainMedication.Dose.MORPHINE, 300, 10);
        InjuryState copy = InjuryData.load(InjuryData.save(state));
        h.assertTrue(copy.painMedication.delaySeconds == 10 && copy.painMedication.queuedSeconds == 300
                && copy.painMedication.dose == PainMedication.Dose.MORPHINE,
                "Onset survives sync/save");
        // An empty tag holds no stored medication, so the loaded course must be idle.
        InjuryState old = InjuryData.load(new net.minecraft.nbt.CompoundTag());
        h.assertTrue(!old.painMedication.busy(), "Old saves do not invent medicine");
        net.minecraft.nbt.CompoundTag malformed = InjuryData.save(state);
        // getCompound returns the nested tag itself, so the edits below change malformed before it
        // is loaded.
        net.minecraft.nbt.CompoundTag drug = malformed.getCompound("PainMedication");
        drug.putInt("Delay", -100);
        drug.putInt("Seconds", Integer.MAX_VALUE);
        drug.putString("Dose", "invalid");
        InjuryState bounded = InjuryData.load(malformed);
        // Seconds of MAX_VALUE must clamp to 3600 and a Delay of -100 must rise to 0, and the
        // invalid Dose string must not stop the load.
        h.assertTrue(bounded.painMedication.seconds == 3_600 && bounded.painMedication.delaySeconds == 0,
                "Malformed timers remain bounded");
        h.succeed();
    }
}
