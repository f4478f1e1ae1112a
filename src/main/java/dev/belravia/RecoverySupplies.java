/*
 * Decides whether a held recovery supply can be used on a body region, explains why not, and
 * applies it to an InjuryState. Stacks fall into four kinds, checked in this order: a First Aid
 * dressing recognised through the bridge, examination tools, treatment items and medicine items,
 * so a bridged dressing always acts as DRESSING. needed is the single gate: apply refuses anything
 * it rejects, and reason mirrors its checks to produce a message.
 */
package dev.belravia;

import dev.belravia.compat.FirstAidSupplyBridge;
import dev.belravia.core.Bone;
import dev.belravia.core.CareGuidance;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import dev.belravia.item.ExaminationItem;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class RecoverySupplies {
    public static boolean supply(ItemStack stack) {
        return FirstAidSupplyBridge.dressing(stack) || stack.getItem() instanceof ExaminationItem || stack.getItem() instanceof TreatmentItem || stack.getItem() instanceof MedicineItem;
    }

    public static boolean needed(InjuryState state, Region region, ItemStack stack) {
        if (FirstAidSupplyBridge.dressing(stack)) return state.canTreat(region, InjuryState.Treatment.DRESSING);
        // Examinations are accepted only while the region's matching timer is below 30; apply sets
        // it to 60, so an immediate repeat on the same region is refused.
        if (stack.getItem() instanceof ExaminationItem t) return t.ultrasound
                ? state.get(region).scanExamSeconds < 30
                : state.get(region).pulseExamSeconds < 30;
        if (stack.getItem() instanceof TreatmentItem item)
            return state.canTreat(region, item.treatment);
        if (!(stack.getItem() instanceof MedicineItem item))
            return false;
        // A medicine already active, or pain relief while pain medication is busy, is refused on
        // any region before the region rules below.
        if (state.active(item.medicine)
                || item.medicine == Medicine.PAIN_RELIEF && state.painMedication.busy())
            return false;
        return switch (item.medicine) {
            // Saline needs a forearm plus any fatigue above 0.2 or injury in any region, or any
            // organ above 0.02 severity or lung collapse.
            case SALINE_IV -> (region == Region.LEFT_FOREARM || region == Region.RIGHT_FOREARM)
                    && (Arrays.stream(Region.values()).anyMatch(r ->
                            state.get(r).muscleFatigue > .2F || state.get(r).injured())
                            || Arrays.stream(Organ.values()).anyMatch(o ->
                                    state.organ(o).severity > .02F
                                            || state.organ(o).lungCollapse > .02F));
            // Blood needs blood below 90 and bleeding under 0.001; for example, blood 85 with
            // bleeding 0.002 is refused until bleeding is controlled.
            case BLOOD_IV -> (region == Region.LEFT_FOREARM || region == Region.RIGHT_FOREARM)
                    && state.blood < 90F && state.totalBleeding() < 0.001F;
            case OXYGEN_KIT -> (region == Region.CHEST || region == Region.NECK)
                    && (state.oxygenLoss() > .05F || state.lungLoss() > .05F);
            // Nutrition is accepted at abdomen or pelvis when food is under 12, blood is under 95,
            // or any fracture, region injury or organ damage is present.
            case NUTRITION_PACK -> (region == Region.ABDOMEN || region == Region.PELVIS)
                    && (state.needs.food < 12 || state.blood < 95F
                            || Arrays.stream(Bone.values()).anyMatch(b ->
                                    state.bone(b).fracture > .02F)
                            || Arrays.stream(Region.values()).anyMatch(r -> state.get(r).injured())
                            || Arrays.stream(Organ.values()).anyMatch(o ->
                                    state.organ(o).severity > .02F
                                            || state.organ(o).lungCollapse > .02F));
            // Medicines without a case here are accepted on any region.
            default -> true;
        };
    }

    public static int ticks(ItemStack stack) {
        // Non-medicine supplies take a fixed 60 ticks; medicines use their own apply time.
        return stack.getItem() instanceof MedicineItem item ? item.medicine.applyTicks() : 60;
    }

    public static String hint(ItemStack stack) {
        if (FirstAidSupplyBridge.dressing(stack))
            return "First Aid dressing: controls external bleeding; hold over the wounded region.";
        if (stack.getItem() instanceof ExaminationItem t)
            return t.ultrasound
                    ? "Reusable: reveals artery/vein injuries for 60 seconds."
                    : "Reusable: checks local circulation for 60 seconds.";
        if (stack.getItem() instanceof TreatmentItem item) return item.treatment.hint;
        // Medicines with a region rule in needed get the matching placement advice appended.
        if (stack.getItem() instanceof MedicineItem item)
            return item.medicine.description
                    + (item.medicine == Medicine.SALINE_IV || item.medicine == Medicine.BLOOD_IV
                            ? " Apply to a forearm."
                            : item.medicine == Medicine.OXYGEN_KIT
                            ? " Apply to chest or neck."
                            : item.medicine == Medicine.NUTRITION_PACK
                            ? " Apply to abdomen or pelvis."
                            : "");
        return "Carry a recovery supply in your inventory.";
    }

    public static String reason(InjuryState state, Region region, ItemStack stack) {
        if (!supply(stack))
            return "Carry a recovery supply in your inventory.";
        // Treatments and bridged dressings are explained by CareGuidance before the needed check,
        // so their message comes from the treatment rules even when they are usable.
        if (FirstAidSupplyBridge.dressing(stack))
            return CareGuidance.treatment(state, region, InjuryState.Treatment.DRESSING);
        if (stack.getItem() instanceof TreatmentItem item)
            return CareGuidance.treatment(state, region, item.treatment);
        if (needed(state, region, stack))
            return "Ready: " + hint(stack) + " Hold over this part.";
        if (stack.getItem() instanceof ExaminationItem)
            return "This examination is still recent; hover for its findings.";
        // Reached only when needed refused the medicine; if it was not blocked as active or busy,
        // the refusal came from the region rules, so the message says whether the region is wrong
        // or nothing needs it.
        if (stack.getItem() instanceof MedicineItem item) {
            if (!state.active(item.medicine)
                    && !(item.medicine == Medicine.PAIN_RELIEF
                            && state.painMedication.busy()))
                return switch (item.medicine) {
                    case SALINE_IV -> region == Region.LEFT_FOREARM
                            || region == Region.RIGHT_FOREARM
                            ? "No injury or fatigue currently needs this recovery support."
                            : "Apply this IV to a forearm.";
                    // On a forearm, bleeding at or above 0.001 is reported first; otherwise blood
                    // is already at 90 or more.
                    case BLOOD_IV -> region == Region.LEFT_FOREARM
                            || region == Region.RIGHT_FOREARM
                            ? state.totalBleeding() >= 0.001F
                            ? "Control bleeding before this blood IV."
                            : "Blood supply does not need this IV." : "Apply this IV to a forearm.";
                    case OXYGEN_KIT -> region == Region.CHEST || region == Region.NECK
                            ? "No breathing impairment needs this support."
                            : "Apply oxygen support to chest or neck.";
                    case NUTRITION_PACK -> region == Region.ABDOMEN
                            || region == Region.PELVIS
                            ? "Nutrition and recovery do not need this supply now."
                            : "Select abdomen or pelvis for nutrition.";
                    default -> "This supply is not needed here.";
                };
            return "This medicine is already active or taking effect.";
        }
        return "This supply is not needed here.";
    }

    public static boolean apply(InjuryState state, Region region, ItemStack stack) {
        // Nothing is changed when needed refuses; the caller sees false.
        if (!needed(state, region, stack))
            return false;
        if (FirstAidSupplyBridge.dressing(stack))
            return state.treat(region, InjuryState.Treatment.DRESSING);
        if (stack.getItem() instanceof ExaminationItem t) {
            if (t.ultrasound)
                state.get(region).scanExamSeconds = 60;
            else
                state.get(region).pulseExamSeconds = 60;
            return true;
        }
        // Only MedicineItem stacks reach the cast, because needed returns false for every other
        // item.
        return stack.getItem() instanceof TreatmentItem item
                ? state.treat(region, item.treatment)
                : state.takeMedicine(((MedicineItem) stack.getItem()).medicine);
    }
}
