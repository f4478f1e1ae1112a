/*
 * Runs timed, hands-on care in which one player applies the supply in an inventory slot to a body
 * region of themselves or another player. start records one session per actor, the client keeps it
 * alive through pulse, and tick, run per actor, either cancels it on any disturbance or, once the
 * supply's duration has passed, applies the supply, uses it up and reports the result. cancel and
 * logout drop sessions, and all state lives in the static SESSIONS map.
 */
package dev.belravia;

import dev.belravia.compat.PhysicalCare;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;
import dev.belravia.core.TreatmentFeedback;
import dev.belravia.item.ExaminationItem;
import dev.belravia.item.TreatmentItem;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class DiagramCare {
    /**
     * Snapshot taken at start: a copy of the supply, the start tick, a position anchor and both
     * players' damage revisions. tick compares these against live values to detect a swapped item,
     * movement or new damage.
     */
    private final static class Session {
        final ServerPlayer actor, target; final Region region; final int slot;
        final ItemStack supply; final long began; long pulse;
        final PhysicalCare.Anchor anchor;
        final int actorRevision, targetRevision;
        Session(ServerPlayer a, ServerPlayer t, Region r, int slot) {
            actor=a; target=t; region=r; this.slot=slot; supply=a.getInventory().getItem(slot).copy();
            began=pulse=a.level().getGameTime();
            anchor=PhysicalCare.capture(a,t);
            actorRevision=a.getData(InjuryData.STATE).damageRevision;
            targetRevision=t.getData(InjuryData.STATE).damageRevision;
        }
    }
    /**
     * Keyed by actor UUID, so an actor has at most one session, and a second start replaces the
     * first.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    public static boolean start(ServerPlayer actor, ServerPlayer target, Region region, int slot) {
        // && binds tighter than ||, so only slots 0 to 35 and 40 are accepted; 36 to 39 and
        // anything above 40 are rejected.
        if (slot<0 || slot>=36 && slot != 40 || !available(actor,target)) return false;
        InjuryState state = target.getData(InjuryData.STATE);
        if (!RecoverySupplies.needed(state, region, actor.getInventory().getItem(slot))) return false;
        // Other care, treatment and item use are stopped first because tick cancels the session
        // whenever the actor is using an item.
        TeamCare.cancel(actor); InjuryEvents.cancelTreatment(actor); actor.stopUsingItem();
        PhysicalCare.selected(actor,target);
        SESSIONS.put(actor.getUUID(), new Session(actor,target,region,slot));
        status(actor,true,"Applying care"); return true;
    }
    private static boolean available(ServerPlayer a, ServerPlayer t) {
        return a.isAlive()&&t.isAlive()&&!a.isRemoved()&&!t.isRemoved()&&!a.isSpectator()
            && a.level()==t.level()&&PlayerCompatibility.canProvideCare(a)
            && (a==t||PhysicalCare.reachable(a,t));
    }
    public static void pulse(ServerPlayer actor) { Session s=SESSIONS.get(actor.getUUID()); if (s != null) s.pulse=actor.level().getGameTime(); }
    private static void status(ServerPlayer actor, boolean active, String message) {
        PacketDistributor.sendToPlayer(actor,new InjuryNetwork.DiagramStatus(active,message));
    }
    public static void cancel(ServerPlayer actor) { if (SESSIONS.remove(actor.getUUID())!=null) status(actor,false,"Care interrupted."); }
    public static boolean active(ServerPlayer actor) { return SESSIONS.containsKey(actor.getUUID()); }
    public static void tick(ServerPlayer actor) {
        Session s=SESSIONS.get(actor.getUUID()); if (s==null) return;
        var stack=actor.getInventory().getItem(s.slot); long now=actor.level().getGameTime();
        // The pulse gap allows at most 10 ticks: if the last pulse came at tick 500, the session
        // survives through tick 510 and cancels at 511. Any change to either player's damage
        // revision since start also interrupts.
        if (!available(actor,s.target)||actor.isUsingItem()||now-s.pulse>10
            || !PhysicalCare.stationary(actor,s.target,s.anchor)
            || actor.getData(InjuryData.STATE).damageRevision!=s.actorRevision
            || s.target.getData(InjuryData.STATE).damageRevision!=s.targetRevision
            || !ItemStack.isSameItemSameComponents(stack,s.supply)
            || stack.isEmpty()||!RecoverySupplies.needed(s.target.getData(InjuryData.STATE),s.region,stack)) { cancel(actor); return; }
        // With a duration of 40 ticks and a start at tick 1000, completion happens on the first
        // tick at 1040 or later; the duration is read from the live stack, which the checks above
        // have matched to the copied supply.
        if (now-s.began < RecoverySupplies.ticks(stack)) return;
        // Removed before applying, so the supply is applied at most once; if apply returns false,
        // the session still ends and the stack is not used up.
        SESSIONS.remove(actor.getUUID());
        boolean regional=stack.getItem() instanceof TreatmentItem;
        // Captured before apply so that the description can compare the region's state before and
        // after treatment.
        var feedback = TreatmentFeedback.capture(s.target.getData(InjuryData.STATE), s.region);
        if (RecoverySupplies.apply(s.target.getData(InjuryData.STATE), s.region, stack)) {
            if (regional&&!PlayerCompatibility.downed(s.target)) {
                var model=CommonUtils.getDamageModel(s.target);
                if (model != null) {
                    var part=model.getFromEnum(EnumPlayerPart.valueOf(s.region.firstAidPart));
                    // A First Aid part that cannot cause death and sits at zero health is raised
                    // by 0.25 so the treated limb is no longer at zero; parts that can cause death
                    // are left as they are.
                    if (!part.canCauseDeath && part.currentHealth <= 0F) part.heal(.25F,s.target,true);
                    model.scheduleResync();
                }
            }
            boolean exam=stack.getItem() instanceof ExaminationItem;
            // Examination items are never used up, and creative-mode actors spend nothing.
            if (!actor.isCreative()&&!exam) stack.shrink(1);
            InjuryEvents.updateAttributes(s.target,s.target.getData(InjuryData.STATE)); InjuryNetwork.sync(s.target);
            status(actor,false,exam?"Exam complete; hover for findings.":TreatmentFeedback.describe(feedback,s.target.getData(InjuryData.STATE),s.region));
            actor.displayClientMessage(Component.literal(exam?"Exam complete; hover for findings.":TreatmentFeedback.describe(feedback,s.target.getData(InjuryData.STATE),s.region)),true);
        }
    }
    /**
     * Compares players by reference and clears every session in which the leaving player is either
     * the actor or the target, so no session keeps pointing at a departed player.
     */
    public static void logout(ServerPlayer player) { SESSIONS.entrySet().removeIf(e -> e.getValue().actor==player||e.getValue().target==player); }
}
