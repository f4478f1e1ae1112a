/*
 * Tracks rescue partnerships in which one server player drags or carries an incapacitated or
 * downed player. Sessions live in one static map keyed by the rescuer's UUID. They are opened by
 * start (via request or the /rescue command) or by startPhysical for ragdolled patients. tick, run
 * per rescuer, re-checks every condition and either releases the session or pulls a dragged
 * patient along. Opening a session cancels the rescuer's TeamCare and DiagramCare sessions and
 * sets a rescue load that updateAttributes applies. release clears that load, drops any grab or
 * ride, and resyncs.
 */
package dev.belravia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.belravia.compat.PhysicalCare;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.InjuryState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Server-authoritative rescue partnerships. */
public final class RescueSessions {
    /**
     * DRAG keeps the patient on the ground and moves them in tick. CARRY makes the patient ride
     * the rescuer and also requires an empty offhand.
     */
    public enum Mode { DRAG, CARRY }

    /**
     * physicalBody is non-null only for sessions opened by startPhysical; tick and release branch
     * on it.
     */
    private record Session(ServerPlayer actor, ServerPlayer patient, Mode mode,
                           BlockEntity physicalBody) {
    }

    /**
     * Keyed by actor, so a player can lead at most one session. start and startPhysical scan the
     * values to stop a player appearing in two roles.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    public static boolean incapacitated(InjuryState s) {
        return s.fainted() || !s.canMove();
    }

    public static boolean active(ServerPlayer actor) { return ACTIVE.containsKey(actor.getUUID()); }

    /**
     * Both modes need the actor able to move without crawling. CARRY needs both armBlockReason
     * checks empty, while DRAG needs only one of the two.
     */
    private static boolean supported(ServerPlayer actor, Mode mode) {
        InjuryState s = actor.getData(InjuryData.STATE);
        return s.canMove() && !s.needsCrawl()
                && s.armBlockReason(true).isEmpty() && (mode == Mode.DRAG || s.armBlockReason(false).isEmpty())
                || mode == Mode.DRAG && s.canMove() && !s.needsCrawl() && s.armBlockReason(false).isEmpty();
    }

    /**
     * 9.0 is a squared distance, so the patient must be within 3 blocks: at 3.0 blocks the squared
     * distance is 9.0 and passes, at 3.1 it is 9.61 and fails. A ragdolled patient is refused here
     * and must go through startPhysical.
     */
    public static boolean available(ServerPlayer a, ServerPlayer p, Mode mode) {
        return a != p && a.isAlive() && p.isAlive() && !a.isRemoved() && !p.isRemoved()
                && !a.isSpectator() && !p.isSpectator() && a.level() == p.level()
                && !a.isPassenger() && !p.isPassenger() && a.getPassengers().isEmpty()
                && p.getPassengers().isEmpty() && a.distanceToSqr(p) <= 9.0 && a.hasLineOfSight(p)
                && supported(a, mode)
                && !dev.belravia.compat.PlayerCompatibility.downed(a)
                && !dev.belravia.compat.PlayerCompatibility.ragdolled(a)
                && !dev.belravia.compat.PlayerCompatibility.ragdolled(p)
                && (incapacitated(p.getData(InjuryData.STATE)) || dev.belravia.compat.PlayerCompatibility.downed(p))
                && a.getMainHandItem().isEmpty() && (mode == Mode.DRAG || a.getOffhandItem().isEmpty());
    }

    public static boolean start(ServerPlayer a, ServerPlayer p, Mode mode) {
        // Refuses a patient already being rescued, a patient who is rescuing someone, and an actor
        // who is someone's patient. Players are compared by reference.
        if (active(a) || ACTIVE.values().stream().anyMatch(s ->
                s.patient == p || s.patient == a || s.actor == p)) return false;
        if (!available(a, p, mode)) return false;
        // Riding is forced before anything is recorded, so a failed mount returns with no state
        // changed.
        if (mode == Mode.CARRY && !p.startRiding(a, true)) return false;
        TeamCare.cancel(a); DiagramCare.cancel(a);
        a.stopUsingItem(); p.stopUsingItem(); a.setSprinting(false);
        ACTIVE.put(a.getUUID(), new Session(a, p, mode, null));
        // The load is 1.0 when carrying and 0.25 when dragging. release resets it to 0, and each
        // change is pushed through updateAttributes before the sync.
        a.getData(InjuryData.STATE).rescueLoad = mode == Mode.CARRY ? 1.0F : 0.25F;
        InjuryEvents.updateAttributes(a, a.getData(InjuryData.STATE));
        InjuryNetwork.sync(a);
        a.displayClientMessage(Component.literal((mode == Mode.CARRY ? "Carrying " : "Dragging ")
                + p.getGameProfile().getName() + ". Press G to release."), true);
        p.displayClientMessage(Component.literal("Rescue in progress. Press G or use /rescue release to stop."), true);
        return true;
    }

    /** Drags a ragdolled patient by grabbing its physical body. */
    public static boolean startPhysical(ServerPlayer a, ServerPlayer p, BlockEntity body) {
        // Uses PhysicalCare.reachable in place of the 3-block and line-of-sight checks and
        // requires the patient to be ragdolled. changeGrab runs last, so the body is grabbed only
        // once every other check has passed.
        if (a == p || active(a) || ACTIVE.values().stream().anyMatch(s ->
                s.patient == p || s.patient == a || s.actor == p) || !a.isAlive() || !p.isAlive()
                || a.isSpectator() || p.isSpectator() || a.level() != p.level() || a.isPassenger()
                || !a.getPassengers().isEmpty() || !supported(a, Mode.DRAG) || !a.getMainHandItem().isEmpty()
                || PlayerCompatibility.downed(a) || PlayerCompatibility.ragdolled(a)
                || !PlayerCompatibility.ragdolled(p) || (!incapacitated(p.getData(InjuryData.STATE))
                && !PlayerCompatibility.downed(p)) || !PhysicalCare.reachable(a, p)
                || !PhysicalCare.changeGrab(body, a, true)) return false;
        TeamCare.cancel(a); DiagramCare.cancel(a); a.stopUsingItem();
        ACTIVE.put(a.getUUID(), new Session(a, p, Mode.DRAG, body));
        a.getData(InjuryData.STATE).rescueLoad = 0.25F;
        InjuryEvents.updateAttributes(a, a.getData(InjuryData.STATE));
        InjuryNetwork.sync(a);
        a.displayClientMessage(Component.literal("Dragging physical ragdoll. Press G to release."), true);
        return true;
    }

    /** Handles repeated G presses uniformly: if a rescue exists it releases, however it was started. */
    public static void request(ServerPlayer a, int target, int action) {
        // Any session in which the caller is actor or patient is released first, so a second press
        // always ends the rescue instead of starting another.
        if (release(a)) return;
        // Action 1 selects DRAG and 2 selects CARRY; any other action or a negative entity id does
        // nothing.
        if (action != 1 && action != 2 || target < 0) return;
        // If the id is not a player, nothing is shown. The hint appears only when start refuses.
        if (a.level().getEntity(target) instanceof ServerPlayer p
                && !start(a, p, action == 2 ? Mode.CARRY : Mode.DRAG)) {
            a.displayClientMessage(Component.literal(PlayerCompatibility.ragdolled(p)
                    ? "Active ragdoll: sneak-right-click its body with an empty main hand to drag. Press G to release."
                    : "Cannot rescue: patient must be incapacitated, close and visible; free your hands and leave vehicles."), true);
        }
    }

    public static boolean release(ServerPlayer who) {
        // Matches the caller as either actor or patient, so the patient can also end the rescue.
        Session found = ACTIVE.values().stream().filter(s -> s.actor == who || s.patient == who).findFirst().orElse(null);
        if (found == null) return false;
        // The entry is removed before the cleanup calls, so active() already reports false while
        // they run.
        ACTIVE.remove(found.actor.getUUID());
        if (found.physicalBody != null) PhysicalCare.changeGrab(found.physicalBody, found.actor, false);
        // The patient is dismounted only while still riding this actor, so a ride on some other
        // vehicle is left alone.
        if (found.mode == Mode.CARRY && found.patient.getVehicle() == found.actor) found.patient.stopRiding();
        found.actor.getData(InjuryData.STATE).rescueLoad = 0;
        InjuryEvents.updateAttributes(found.actor, found.actor.getData(InjuryData.STATE));
        InjuryNetwork.sync(found.actor);
        return true;
    }

    public static void tick(ServerPlayer a) {
        Session s = ACTIVE.get(a.getUUID()); if (s == null) return;
        ServerPlayer p = s.patient;
        if (s.physicalBody != null) {
            PhysicalCare.selected(a, p);
            Vec3 position = PhysicalCare.patientPosition(a, p);
            // 16.0 is a squared distance of 4 blocks, looser than the reach needed to start. A
            // null patient position also ends the session.
            if ((!incapacitated(p.getData(InjuryData.STATE)) && !PlayerCompatibility.downed(p)) || !a.isAlive() || !p.isAlive()
                    || p.isRemoved() || s.physicalBody.isRemoved() || a.level() != p.level()
                    || a.isSpectator() || p.isSpectator() || !supported(a, Mode.DRAG) || a.isPassenger()
                    || !a.getMainHandItem().isEmpty() || PlayerCompatibility.downed(a)
                    || PlayerCompatibility.ragdolled(a) || !PlayerCompatibility.ragdolled(p)
                    || position == null || a.position().distanceToSqr(position) > 16.0) {
                release(a); return;
            }
            a.setSprinting(false);
            // 0.0004 is a squared horizontal speed of 0.02 blocks per tick. Above it, legActivity
            // is held at no less than 0.75.
            if (a.getDeltaMovement().horizontalDistanceSqr() > 0.0004)
                a.getData(InjuryData.STATE).legActivity = Math.max(a.getData(InjuryData.STATE).legActivity, .75F);
            // Every 20 ticks the patient's state is resent to the rescuer.
            if (a.tickCount % 20 == 0) InjuryNetwork.syncTo(a, p);
            return;
        }
        boolean recovered = !incapacitated(p.getData(InjuryData.STATE)) && !PlayerCompatibility.downed(p);
        // CARRY ends when the patient is no longer riding this actor or the offhand fills. DRAG
        // ends if the patient boards anything.
        if (!a.isAlive() || !p.isAlive() || p.isRemoved() || a.level() != p.level()
                || a.isSpectator() || p.isSpectator() || !supported(a, s.mode) || recovered
                || PlayerCompatibility.downed(a) || PlayerCompatibility.ragdolled(a)
                || PlayerCompatibility.ragdolled(p) || a.isPassenger() || a.distanceToSqr(p) > 16.0
                || !a.getMainHandItem().isEmpty() || (s.mode == Mode.CARRY && (!a.getOffhandItem().isEmpty() || p.getVehicle() != a))
                || (s.mode == Mode.DRAG && p.isPassenger())) { release(a); return; }
        a.setSprinting(false);
        // Carrying counts as leg effort even when the rescuer stands still.
        if (s.mode == Mode.CARRY || a.getDeltaMovement().horizontalDistanceSqr() > 0.0004)
            a.getData(InjuryData.STATE).legActivity = Math.max(a.getData(InjuryData.STATE).legActivity, .75F);
        if (a.tickCount % 20 == 0) InjuryNetwork.syncTo(a, p);
        // The pull starts past 1.5 blocks (2.25 squared) and moves at most 0.09 blocks per tick.
        // At 1.55 blocks the step is 0.05 and the patient stops at 1.5; at 2.0 blocks the step is
        // capped at 0.09. delta keeps its vertical part, so the step can also rise or fall.
        if (s.mode == Mode.DRAG && a.distanceToSqr(p) > 2.25) {
            Vec3 delta = a.position().subtract(p.position());
            Vec3 step = delta.normalize().scale(Math.min(.09, Math.max(0, delta.length() - 1.5)));
            Vec3 next = p.position().add(step);
            // If the moved box collides or sight is lost, the patient stays put; the 4-block check
            // then releases once the rescuer gets too far.
            if (p.level().noCollision(p, p.getBoundingBox().move(step)) && a.hasLineOfSight(p)) {
                p.teleportTo(next.x, next.y, next.z);
                p.setDeltaMovement(step.x, p.getDeltaMovement().y, step.z);
            }
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("rescue");
        root.then(Commands.literal("release").executes(c -> release(c.getSource().getPlayerOrException()) ? 1 : 0));
        // Literals come from the Mode names, lower-cased with Locale.ROOT so they stay "drag" and
        // "carry" under any server locale. Each command returns 1 on success and 0 on refusal.
        for (Mode mode : Mode.values()) root.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT))
                .then(Commands.argument("patient", EntityArgument.player())
                .executes(c -> start(c.getSource().getPlayerOrException(), EntityArgument.getPlayer(c, "patient"), mode) ? 1 : 0)));
        dispatcher.register(root);
    }

    private RescueSessions() {
    }
}
