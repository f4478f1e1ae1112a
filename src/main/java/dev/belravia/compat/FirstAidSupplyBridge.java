/*
 * Lets supply items from the firstaid namespace work with the injury system. It classifies them as
 * dressings or medicine, gives usage hints, checks whether a player may take a dose, and applies
 * it. Onset and duration come from tick values on the external damage model, converted to whole
 * seconds. finish calls apply and consumes one use of the stack only when the dose took effect, so
 * a refused dose keeps the item.
 */
package dev.belravia.compat;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.InjuryNetwork;
import dev.belravia.InjuryOnlyDamage;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Medicine;
import dev.belravia.core.PainMedication;

import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class FirstAidSupplyBridge {
    /**
     * Items from any other namespace map to the empty string, which matches no case below, so they
     * are neither dressings nor medicine and get no hint.
     */
    private static String key(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id.getNamespace().equals("firstaid") ? id.getPath() : "";
    }

    public static boolean dressing(ItemStack stack) {
        // Dressings count only while InjuryOnlyDamage reports enabled.
        return InjuryOnlyDamage.enabled()
                && (key(stack).equals("bandage") || key(stack).equals("plaster"));
    }

    public static boolean medicine(ItemStack stack) {
        return switch (key(stack)) {
            case "morphine", "morphine_injector", "painkillers", "adrenaline_injector" -> true;
            default -> false;
        };
    }

    public static String hint(ItemStack stack) {
        return switch (key(stack)) {
            case "bandage", "plaster" -> "Open inspection; choose this supply and hold over the wound. Controls external bleeding.";
            case "morphine" -> "Hold use. Onset: " + seconds(PlayerDamageModel.getMorphineActivationDelay()) + "s. Reduces pain; does not repair tissue. Timer appears in inspection.";
            case "painkillers" -> "Hold use. Onset: " + seconds(PlayerDamageModel.getPainkillerActivationDelay()) + "s. Reduces pain; does not repair tissue. Timer appears in inspection.";
            case "morphine_injector" -> "Hold use for immediate strong pain relief. Two uses. Cannot restore bones, nerves or organs.";
            case "adrenaline_injector" -> "Hold use for temporary fatigue relief. Does not revive or repair injuries; can strain an injured heart.";
            default -> "";
        };
    }

    public static boolean canUse(Player player, ItemStack stack) {
        if (!PlayerCompatibility.canProvideCare(player)) return false;
        InjuryState state = player.getData(InjuryData.STATE);
        // The stimulant is blocked only while a stimulant is active; every other medicine is
        // blocked while a pain medication is busy or pain relief is active.
        return key(stack).equals("adrenaline_injector")
                ? !state.active(Medicine.STIMULANT)
                : !state.painMedication.busy() && !state.active(Medicine.PAIN_RELIEF);
    }

    /**
     * Converts ticks to seconds at 20 per second, rounding up with a floor of one: 30 ticks gives
     * 2, and 0 ticks gives 1.
     */
    private static int seconds(int ticks) {
        return Math.max(1, (int) Math.ceil(ticks / 20.0));
    }

    public static boolean apply(ServerPlayer player, ItemStack stack) {
        if (!medicine(stack) || !canUse(player, stack)) return false;
        InjuryState state = player.getData(InjuryData.STATE);
        boolean applied = switch (key(stack)) {
            case "morphine" -> state.painMedication.begin(PainMedication.Dose.MORPHINE,
                    seconds(PlayerDamageModel.getRandMorphineDuration()),
                    seconds(PlayerDamageModel.getMorphineActivationDelay()));
            // Duration is the morphine duration times 2.125, rounded in ticks before conversion:
            // 2400 ticks becomes 5100 ticks, or 255 seconds. Onset is zero.
            case "morphine_injector" -> state.painMedication.begin(PainMedication.Dose.MORPHINE_INJECTOR,
                    seconds(Math.round(PlayerDamageModel.getRandMorphineDuration() * 2.5f * 0.85f)), 0);
            case "painkillers" -> state.painMedication.begin(PainMedication.Dose.PAINKILLERS,
                    seconds(PlayerDamageModel.getPainkillerDuration()),
                    seconds(PlayerDamageModel.getPainkillerActivationDelay()));
            case "adrenaline_injector" -> state.takeMedicine(Medicine.STIMULANT);
            default -> false;
        };
        if (applied) {
            InjuryEvents.updateAttributes(player, state);
            InjuryNetwork.sync(player);
            // The true flag shows the message above the hotbar; an empty medication status means
            // only the stimulant was taken.
            player.displayClientMessage(Component.literal(state.medicationStatus().isEmpty()
                            ? "Stimulant applied; fatigue relief only."
                            : state.medicationStatus() + ". Pain relief does not repair injury."),
                    true);
        }
        return applied;
    }

    public static ItemStack finish(ServerPlayer player, ItemStack stack) {
        if (apply(player, stack) && !player.isCreative()) {
            // Damageable items lose one point per use and are removed on the use that reaches max
            // damage. With max damage 2, the first use sets damage to 1 and the second shrinks the
            // stack.
            if (stack.isDamageableItem()) {
                int next = stack.getDamageValue() + 1;
                if (next >= stack.getMaxDamage()) stack.shrink(1);
                else stack.setDamageValue(next);
            } else {
                stack.shrink(1);
            }
        }
        return stack;
    }

    private FirstAidSupplyBridge() {}
}
