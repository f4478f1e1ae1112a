/*
 * Moves a player's main arm to the other side while injuries leave only that arm usable. It
 * remembers the preferred arm so it can be put back later. It also gates hand actions on whether
 * the needed arm works. allowed runs refreshHand before checking, so the check sees the arm after
 * any switch.
 */
package dev.belravia.compat;

import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.UseAnim;

public final class FunctionalActions {
    public static void refreshHand(Player player) {
        if (!(player instanceof ServerPlayer)) return;
        InjuryState state = player.getData(InjuryData.STATE);
        boolean left = player.getMainArm() == HumanoidArm.LEFT;
        // Creative mode, spectator mode, or the remembered arm working again each end the switch
        // and restore the preference.
        if (player.isCreative() || player.isSpectator()
                || (state.handPreferenceOwned && state.handUsable(state.preferredLeftHand))) {
            if (state.handPreferenceOwned) {
                player.setMainArm(state.preferredLeftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
            }
            state.handPreferenceOwned = false;
            return;
        }
        if (!state.handUsable(left) && state.handUsable(!left)) {
            // The preference is recorded only on the first switch, so later switches never
            // overwrite it with the arm already swapped in.
            if (!state.handPreferenceOwned) {
                state.preferredLeftHand = left;
                state.handPreferenceOwned = true;
            }
            player.stopUsingItem();
            player.setMainArm(left ? HumanoidArm.RIGHT : HumanoidArm.LEFT);
            player.displayClientMessage(Component.literal(
                    "Using the " + (left ? "right" : "left") + " arm: " + state.armBlockReason(left)),
                    true);
        }
    }

    public static boolean allowed(Player player, InteractionHand hand, boolean twoHands) {
        if (player.isCreative() || player.isSpectator()) return true;
        refreshHand(player);
        InjuryState state = player.getData(InjuryData.STATE);
        // XOR maps hand to side: a left main arm with the off hand gives the right arm, and a
        // right main arm with the off hand gives the left.
        boolean left = (player.getMainArm() == HumanoidArm.LEFT) ^ (hand == InteractionHand.OFF_HAND);
        return state.handUsable(left) && (!twoHands || state.bothArmsUsable());
    }

    public static boolean itemAllowed(Player player, InteractionHand hand) {
        UseAnim animation = player.getItemInHand(hand).getUseAnimation();
        // Bow and crossbow use animations count as needing both arms.
        return allowed(player, hand, animation == UseAnim.BOW || animation == UseAnim.CROSSBOW);
    }

    public static void restoreHand(Player player) {
        InjuryState state = player.getData(InjuryData.STATE);
        if (!state.handPreferenceOwned) return;
        player.setMainArm(state.preferredLeftHand ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
        state.handPreferenceOwned = false;
    }

    private FunctionalActions() {}
}
