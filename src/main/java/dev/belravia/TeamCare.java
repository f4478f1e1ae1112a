/*
 * Runs peer treatment, in which one player applies a held care item to a body region of another
 * player. select records a session that has not begun and publishes careTargetId and treatmentHand
 * to the actor's client. begin then starts item use on both sides. tick cancels sessions that
 * become invalid or run past their time limit. finish, called when use completes, applies the
 * treatment or medicine and uses up one item. inspect, inspectOnly and refreshInspection only send
 * the patient's state to the actor and open the care screen. Sessions are keyed by actor UUID, and
 * logout cancels them for a player in either role.
 */
package dev.belravia;

import dev.belravia.compat.PhysicalCare;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import dev.belravia.item.ExaminationItem;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Server-authoritative peer care sessions integrated with model click interaction. */
public final class TeamCare {
    /**
     * supply is a copy of the held stack, used to detect a swap. started is the game time of
     * select, reset by begin. anchor and both damage revisions are snapshots that let valid spot
     * movement or new damage once the session has begun.
     */
    private record Session(ServerPlayer actor, ServerPlayer target, Region region,
                           InteractionHand hand, ItemStack supply, long started, boolean begun,
                           PhysicalCare.Anchor anchor, int actorRevision, int targetRevision) {
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    /**
     * needed accepts only TreatmentItem and MedicineItem stacks, so other care items can open the
     * screen but can never be selected.
     */
    public static boolean careItem(ItemStack stack) {
        return dev.belravia.compat.FirstAidSupplyBridge.dressing(stack)
                || stack.getItem() instanceof ExaminationItem || stack.getItem() instanceof TreatmentItem
                || stack.getItem() instanceof MedicineItem;
    }

    public static boolean available(ServerPlayer actor, ServerPlayer target, InteractionHand hand) {
        return actor != target && actor.isAlive() && target.isAlive()
                && !actor.isRemoved() && !target.isRemoved() && !actor.isSpectator() && !target.isSpectator()
                && actor.level() == target.level() && PhysicalCare.reachable(actor, target)
                && careItem(actor.getItemInHand(hand))
                && dev.belravia.compat.PlayerCompatibility.canProvideCare(actor);
    }

    /** Game time of each actor's last inspection resync, used to throttle refreshes. */
    private static final java.util.Map<ServerPlayer, Long> INSPECTION_PULSE =
            new java.util.WeakHashMap<>();

    /**
     * The default of Long.MIN_VALUE / 2 makes the first call pass without the subtraction
     * overflowing. After that, syncs are throttled to one per 20 game ticks per actor: with the
     * last sync at 100, a call at 119 is skipped and one at 120 syncs.
     */
    public static void refreshInspection(ServerPlayer actor, ServerPlayer target) {
        if (!inspectAvailable(actor, target)) return;
        long now = actor.level().getGameTime();
        if (now - INSPECTION_PULSE.getOrDefault(actor, Long.MIN_VALUE / 2) < 20) return;
        INSPECTION_PULSE.put(actor, now);
        InjuryNetwork.syncTo(actor, target);
    }

    /**
     * No care item is required here, unlike available, but a fainted actor cannot inspect.
     */
    public static boolean inspectAvailable(ServerPlayer actor, ServerPlayer target) {
        return actor != target && actor.isAlive() && target.isAlive() && !actor.isRemoved()
                && !target.isRemoved() && !actor.isSpectator() && !target.isSpectator()
                && !actor.getData(InjuryData.STATE).fainted() && actor.level() == target.level()
                && PhysicalCare.reachable(actor, target)
                && dev.belravia.compat.PlayerCompatibility.canProvideCare(actor);
    }

    /**
     * Opens the screen with hand index 0, the main-hand encoding.
     */
    public static void inspectOnly(ServerPlayer actor, ServerPlayer target) {
        if (!inspectAvailable(actor, target)) return;
        InjuryNetwork.syncTo(actor, target);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(actor,
                new InjuryNetwork.OpenCare(target.getId(), 0));
    }

    /**
     * Hand index 0 means main hand and 1 means offhand, matching treatmentHand.
     */
    public static void inspect(ServerPlayer actor, ServerPlayer target, InteractionHand hand) {
        if (!available(actor, target, hand)) return;
        // Send this recipient the patient's current state before opening the screen.
        InjuryNetwork.syncTo(actor, target);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(actor,
                new InjuryNetwork.OpenCare(target.getId(), hand == InteractionHand.MAIN_HAND ? 0 : 1));
    }

    /**
     * Cancels any treatment the actor is giving themselves. careTargetId and treatmentHand are
     * synced so the client-side branch of begin can recognise the pending session.
     */
    public static boolean select(ServerPlayer actor, ServerPlayer target, Region region, InteractionHand hand) {
        if (!available(actor, target, hand) || !needed(target, region, actor.getItemInHand(hand))) return false;
        PhysicalCare.selected(actor, target);
        InjuryEvents.cancelTreatment(actor);
        ItemStack supply = actor.getItemInHand(hand).copy();
        ACTIVE.put(actor.getUUID(), new Session(actor, target, region, hand, supply,
                actor.level().getGameTime(), false, PhysicalCare.capture(actor, target),
                actor.getData(InjuryData.STATE).damageRevision,
                target.getData(InjuryData.STATE).damageRevision));
        actor.getData(InjuryData.STATE).careTargetId = target.getId();
        actor.getData(InjuryData.STATE).treatmentHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
        InjuryNetwork.sync(actor);
        actor.displayClientMessage(Component.literal("Hold use for 3 seconds to treat "
                + target.getGameProfile().getName()
                + ". Stay still relative to the patient or shared vehicle."), true);
        return true;
    }

    /**
     * On the client, item use starts only when the synced marker names this hand. On the server,
     * only a session that has not begun and uses the same hand can begin. It is rewritten with
     * begun set, started reset to now, and a fresh anchor and revisions, so the timing finish
     * checks counts from begin.
     */
    public static boolean begin(net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        if (player.level().isClientSide) {
            InjuryState s = player.getData(InjuryData.STATE);
            if (s.careTargetId >= 0 && s.treatmentHand == (hand == InteractionHand.MAIN_HAND ? 0 : 1)) {
                player.startUsingItem(hand); return true;
            }
            return false;
        }
        if (!(player instanceof ServerPlayer actor)) return false;
        Session session = ACTIVE.get(actor.getUUID());
        if (session == null || session.begun || session.hand != hand || !valid(actor, session)
                || !needed(session.target, session.region, actor.getItemInHand(hand))) return false;
        ACTIVE.put(actor.getUUID(), new Session(actor, session.target, session.region, hand,
                session.supply, actor.level().getGameTime(), true,
                PhysicalCare.capture(actor, session.target),
                actor.getData(InjuryData.STATE).damageRevision,
                session.target.getData(InjuryData.STATE).damageRevision));
        actor.startUsingItem(hand);
        return true;
    }

    /** Selects the region and immediately begins treatment. */
    public static boolean start(ServerPlayer actor, ServerPlayer target, Region region,
                                 InteractionHand hand) {
        // begin runs only if select succeeded.
        return select(actor, target, region, hand) && begin(actor, hand);
    }

    private static boolean needed(ServerPlayer target, Region region, ItemStack stack) {
        InjuryState s = target.getData(InjuryData.STATE);
        if (stack.getItem() instanceof TreatmentItem item) return s.canTreat(region, item.treatment);
        // Medicine counts as needed only if it is not recovery-only and the same medicine is not
        // already active.
        if (stack.getItem() instanceof MedicineItem m) return !m.medicine.recoveryOnly() && !s.active(m.medicine);
        return false;
    }

    /**
     * Before begin, only availability and an unchanged supply are checked. After begin, the actor
     * must stay stationary relative to the anchor, and new damage to either player ends the
     * session.
     */
    private static boolean valid(ServerPlayer actor, Session session) {
        return actor == session.actor && available(actor, session.target, session.hand)
                && ItemStack.isSameItemSameComponents(actor.getItemInHand(session.hand), session.supply)
                && (!session.begun || (PhysicalCare.stationary(actor, session.target, session.anchor)
                && actor.getData(InjuryData.STATE).damageRevision == session.actorRevision
                && session.target.getData(InjuryData.STATE).damageRevision == session.targetRevision));
    }

    public static boolean active(ServerPlayer actor) { return ACTIVE.containsKey(actor.getUUID()); }

    public static void tick(ServerPlayer actor) {
        Session session = ACTIVE.get(actor.getUUID()); if (session == null) return;
        // A begun session gets 80 ticks and an unbegun one gets 200. Begun at 1000, it is
        // cancelled at 1081 unless it finished earlier. It is also cancelled if item use stops or
        // moves to the other hand.
        if (!valid(actor, session)
                || (session.begun && (!actor.isUsingItem() || actor.getUsedItemHand() != session.hand))
                || actor.level().getGameTime() - session.started > (session.begun ? 80 : 200))
            cancel(actor);
    }

    public static net.minecraft.world.item.ItemStack finish(ServerPlayer actor, net.minecraft.world.item.ItemStack stack) {
        // The session is removed first, so a repeated call finds nothing and returns the stack
        // unchanged. The marker is cleared whether or not treatment applies.
        Session session = ACTIVE.remove(actor.getUUID());
        if (session == null) return stack;
        clearMarker(actor);
        // Use must have lasted at least 59 ticks since begin. Any failed check stops item use and
        // returns the stack untouched.
        if (!session.begun || !valid(actor, session) || !actor.isUsingItem()
                || actor.getUsedItemHand() != session.hand
                || !ItemStack.isSameItemSameComponents(stack, session.supply)
                || actor.level().getGameTime() - session.started < 59
                || !needed(session.target, session.region, stack)) { actor.stopUsingItem(); return stack; }
        ServerPlayer target = session.target; InjuryState s = target.getData(InjuryData.STATE);
        boolean applied = false;
        // The state before treatment is captured so describe can report what changed.
        dev.belravia.core.TreatmentFeedback.Before feedback =
                dev.belravia.core.TreatmentFeedback.capture(s, session.region);
        if (stack.getItem() instanceof TreatmentItem item) {
            applied = s.treat(session.region, item.treatment);
            // If the treatment applied and the target is not downed, a non-lethal FirstAid part at
            // zero health is raised by 0.25 and a resync is scheduled. firstAidPart must name an
            // EnumPlayerPart constant, or valueOf throws.
            var model = ichttt.mods.firstaid.common.util.CommonUtils.getDamageModel(target);
            if (applied && model != null && !dev.belravia.compat.PlayerCompatibility.downed(target)) {
                ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart part =
                        model.getFromEnum(ichttt.mods.firstaid.api.enums.EnumPlayerPart.valueOf(session.region.firstAidPart));
                if (!part.canCauseDeath && part.currentHealth <= 0) part.heal(.25F, target, true);
                model.scheduleResync();
            }
        } else if (stack.getItem() instanceof MedicineItem m) applied = s.takeMedicine(m.medicine);
        if (applied) {
            // Creative actors keep the item.
            if (!actor.isCreative()) stack.shrink(1);
            InjuryEvents.updateAttributes(target, s); InjuryNetwork.sync(target);
            actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    dev.belravia.core.TreatmentFeedback.describe(
                    feedback, s, session.region)), true);
        }
        actor.stopUsingItem(); return stack;
    }

    /**
     * Item use is stopped only when a session existed, so unrelated use is not interrupted.
     */
    public static void cancel(ServerPlayer actor) {
        if (ACTIVE.remove(actor.getUUID()) != null) { actor.stopUsingItem(); clearMarker(actor); }
    }

    /**
     * -1 is the no-target value that the client branch of begin rejects through its >= 0 check.
     */
    private static void clearMarker(ServerPlayer actor) {
        actor.getData(InjuryData.STATE).careTargetId = -1;
        InjuryNetwork.sync(actor);
    }

    public static void logout(ServerPlayer player) {
        DiagramCare.logout(player);
        PhysicalCare.forget(player);
        cancel(player);
        // Entries are copied first because cancel removes from ACTIVE during the loop. This ends
        // every session where the leaving player is the target.
        for (Map.Entry<UUID, Session> e : new ArrayList<>(ACTIVE.entrySet()))
            if (e.getValue().target == player) cancel(e.getValue().actor);
    }

    private TeamCare() { }
}
