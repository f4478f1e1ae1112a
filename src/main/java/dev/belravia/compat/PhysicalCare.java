/*
 * Bridges the injury-care flow to the optional Sable physics mod and its player-ragdoll add-on,
 * reaching both only through method handles bound once in register. When a player clicks a ragdoll
 * part, interact matches the part to the ragdolled player whose body it is. It remembers that
 * pairing per actor in INSPECTED for 200 ticks and hands the click to RescueSessions or TeamCare.
 * patientPosition, reachable, capture and stationary then read that remembered pairing to locate a
 * ragdolled patient in world space, and to check that actor and patient stay put relative to a
 * shared ship or vehicle. The sable and ragdoll flags gate the reflective paths, and some failing
 * calls clear them.
 */
package dev.belravia.compat;

import com.mojang.logging.LogUtils;

import dev.belravia.RescueSessions;
import dev.belravia.TeamCare;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

public final class PhysicalCare {
    /**
     * A remembered click on a ragdoll body: whose body it is, its ragdoll root and part sub-level
     * ids, the part block's position as found in the level, and the game time after which the
     * entry is stale.
     */
    public record Body(UUID patient, UUID root, UUID part, BlockPos plotPos, long expires) {}
    /**
     * Snapshot taken by capture. frame is the ship id, the vehicle id (vehicle true) or null for
     * plain world space. actor and patient are positions in that frame, and the two context ids
     * record what each player was on or riding at that moment.
     */
    public record Anchor(UUID frame,boolean vehicle,Vec3 actor,Vec3 patient,UUID actorContext,UUID patientContext) {}
    /**
     * Keyed by the acting player's UUID, so each actor holds at most one remembered body. interact
     * and selected replace entries, and interact and forget remove them.
     */
    private static final Map<UUID,Body> INSPECTED = new HashMap<>();
    /**
     * Bound only when the ragdoll add-on loads; changeGrab treats a null startGrab as no grab
     * support.
     */
    private static MethodHandle startGrab, stopGrab;
    private static MethodHandle container, lookup, tracking, id, removed, pose, toWorld, toLocal;
    private static MethodHandle activeRoot, linkedRoot, containing;
    /**
     * The companion instance read from Sable's static HELPER field, used as receiver for the
     * tracking and containing handles.
     */
    private static Object helper;
    private static MethodHandle eventActor, eventRoot, eventPart, eventPos;

    /**
     * Binds the Sable handles and sets sable. Only if the ragdoll add-on is loaded does it then
     * bind that add-on's handles, subscribe interact at lowest priority without receiving
     * cancelled events, and set ragdoll last. A failure partway leaves any flag already set as it
     * was, so Sable can stay available while ragdoll care stays off.
     */
    public static void register() {
        if (!ModList.get().isLoaded("sable")) return;
        try {
            var c = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            var s = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            var companion = Class.forName("dev.ryanhcode.sable.ActiveSableCompanion");
            var poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3d");
            container = bind(c, "getContainer", c, true, Level.class);
            lookup = bind(c, "getSubLevel", s, false, UUID.class);
            tracking = bind(companion,"getTrackingOrVehicleSubLevel",s,false,Entity.class);
            id = bind(s,"getUniqueId",UUID.class,false);
            removed = bind(s,"isRemoved",boolean.class,false);
            pose = bind(s, "logicalPose", poseClass, false);
            var pose3dc = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
            toWorld = bind(pose3dc, "transformPosition", Vec3.class, false, Vec3.class);
            toLocal = bind(pose3dc, "transformPositionInverse", Vec3.class, false, Vec3.class);
            helper = call(MethodHandles.publicLookup().findStaticGetter(Class.forName("dev.ryanhcode.sable.Sable"),"HELPER",companion));
            containing = bind(companion,"getContaining",s,false,Level.class,Vec3i.class);
            sable = true;
            if (!ModList.get().isLoaded("sable_player_ragdoll")) return;
            activeRoot = bind(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager"),
                    "activeRagdollForPlayer", Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel"), true,
                    ServerLevel.class, UUID.class);
            linkedRoot = bind(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper"),"linkedRoot",UUID.class,true,UUID.class);
            var partClass = Class.forName("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity");
            startGrab = bind(partClass,"startGrab",void.class,false,UUID.class);
            stopGrab = bind(partClass,"stopGrab",void.class,false,UUID.class);
            var eventClass = (Class<? extends Event>) Class.forName("dev.leo.sableplayerragdoll.api.RagdollInteractEvent");
            eventActor = bind(eventClass,"player",ServerPlayer.class,false);
            eventRoot = bind(eventClass,"rootId",UUID.class,false);
            eventPart = bind(eventClass,"partId",UUID.class,false);
            eventPos = bind(eventClass,"pos",BlockPos.class,false);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,false,eventClass,PhysicalCare::interact);
            ragdoll = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { warn(error); }
    }
    public static MethodHandle bind(Class<?> owner,String name,Class<?> result,boolean isStatic,Class<?>... parameters)
            throws ReflectiveOperationException { return ExactApiBinding.bind(owner,name,result,isStatic,parameters); }
    /**
     * Any throwable from the target, checked or not, comes back as a ReflectiveOperationException,
     * so callers need one catch; VM errors and ThreadDeath pass through unchanged.
     */
    private static Object call(MethodHandle method,Object... args) throws ReflectiveOperationException {
        try { return method.invokeWithArguments(args); } catch (VirtualMachineError|ThreadDeath error) { throw error; }
        catch (Throwable error) { throw new ReflectiveOperationException("Optional physical-care invocation failed",error); }
    }
    private static void warn(Throwable error) { LogUtils.getLogger().warn("Model Injuries: physical-care bridge unavailable; ordinary care remains available",error); }
    /**
     * Looks up a live sub-level by id in the level's container. A null id, no container, no match
     * or a removed sub-level all give null.
     */
    private static Object sub(Level level,UUID id) throws ReflectiveOperationException {
        if (id==null) return null; var levelContainer=call(container,level); if(levelContainer==null) return null;
        var found=call(lookup,levelContainer,id); return found!=null&&!Boolean.TRUE.equals(call(removed, found))?found:null;
    }
    /**
     * Returns the id of the sub-level the entity tracks or rides. It gives null when Sable is off,
     * when there is no such sub-level, or when it was removed. Any failure switches sable off, so
     * later calls return null straight away.
     */
    private static UUID ship(Entity entity) {
        if(!sable) return null; try { var s=call(tracking, helper, entity); return s!=null&&!Boolean.TRUE.equals(call(removed,s))?(UUID)call(id,s):null; }
        catch (ReflectiveOperationException | RuntimeException | LinkageError error) { sable=false; warn(error); return null; }
    }
    /**
     * Maps a point through the logical pose of the frame sub-level: inverse false goes from
     * sub-level space to world space, and true goes the other way. Gives null when the frame is
     * gone.
     */
    private static Vec3 transform(Level level,UUID frame,Vec3 point,boolean inverse) throws ReflectiveOperationException {
        var s=sub(level, frame); return s==null?null:(Vec3)call(inverse?toLocal:toWorld,call(pose,s),point);
    }
    /**
     * The clicked part must still link to the event's root. The first player in the actor's level
     * whose active ragdoll has that root becomes the patient. Its part block is remembered, and
     * the click is offered in turn to physical rescue, hand-based care and inspect-only care, with
     * the event cancelled by the first that accepts. Any failure turns ragdoll care off.
     */
    private static void interact(Event event) {
        try {
            var actor=(ServerPlayer)call(eventActor,event); var root=(UUID)call(eventRoot,event); var part=(UUID)call(eventPart,event); var position=(BlockPos)call(eventPos,event);
            if(!root.equals(call(linkedRoot,part))) return;
            // Only the first matching candidate is handled, because every branch below returns.
            for(var candidate: actor.serverLevel().players()) {
                var active=call(activeRoot,actor.serverLevel(),candidate.getUUID());
                if(active==null||!root.equals(call(id,active))) continue;
                // The part block is searched for around the event position; if none belongs to
                // this part, the click is ignored and nothing is remembered.
                var fixedPart=findPart(actor.level(),part,position); if(fixedPart==null) return;
                // Expiry is the game time plus 200 ticks: a click at time 1000 stays valid through
                // 1200, since patientPosition rejects only expires below the current time.
                var data=new Body(candidate.getUUID(),root,part,fixedPart,actor.level().getGameTime()+200L);
                INSPECTED.put(actor.getUUID(),data);
                // Sneaking with an empty main hand starts physical care on the ragdoll body.
                if(actor.isShiftKeyDown()
                        && actor.getMainHandItem().isEmpty()
                        && RescueSessions.startPhysical(actor,candidate,actor.level().getBlockEntity(fixedPart))) {
                    ((net.neoforged.bus.api.ICancellableEvent)event).setCanceled(true);
                    return;
                }
                // Available care actions take precedence over plain inspection.
                for(var hand: InteractionHand.values()) if(TeamCare.available(actor,candidate,hand)) {
                    TeamCare.inspect(actor,candidate,hand); ((net.neoforged.bus.api.ICancellableEvent)event).setCanceled(true); return;
                }
                if(TeamCare.inspectAvailable(actor,candidate)) {
                    TeamCare.inspectOnly(actor,candidate); ((net.neoforged.bus.api.ICancellableEvent)event).setCanceled(true); return;
                }
                // No care applies, so the remembered body is dropped and later position lookups
                // for this actor return null.
                INSPECTED.remove(actor.getUUID());
                return;
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { ragdoll=false; warn(error); }
    }
    /**
     * Scans the 27 positions within one block on each axis for a ragdoll part block entity,
     * recognised by class name, whose containing sub-level has the part id. immutable is needed
     * because betweenClosed reuses one mutable position across iterations.
     */
    private static BlockPos findPart(Level level,UUID part,BlockPos position) throws ReflectiveOperationException {
        for(var p: BlockPos.betweenClosed(position.offset(-1,-1,-1), position.offset(1,1,1))) {
            var be=level.getBlockEntity(p);
            if(be!=null&&be.getClass().getName().equals("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity")) {
                var owner = call(containing,helper,level,p);
                if(owner!=null && part.equals(call(id,owner))) return p.immutable();
            }
        }
        return null;
    }
    /**
     * True only while the ragdoll bridge is active and the block entity at pos is a ragdoll part,
     * matched by class name.
     */
    public static boolean clickedBody(Level level,BlockPos pos) {
        return ragdoll&&level.getBlockEntity(pos)!=null&&level.getBlockEntity(pos).getClass().getName().equals("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity");
    }
    /**
     * A patient who is not ragdolled is simply at their own position. For a ragdolled patient, the
     * entry must name this patient and be unexpired. The patient's active ragdoll must still have
     * the remembered root, the part must still link to it, and the block must still be a part.
     * Then the block centre is mapped from the part's sub-level to world space; any mismatch gives
     * null.
     */
    public static Vec3 patientPosition(ServerPlayer actor,ServerPlayer patient) {
        if(!PlayerCompatibility.ragdolled(patient)) return patient.position();
        var data=INSPECTED.get(actor.getUUID());
        if(!ragdoll||data==null||!data.patient.equals(patient.getUUID())||data.expires<actor.level().getGameTime()) return null;
        try {
            var active=call(activeRoot,patient.serverLevel(),patient.getUUID());
            if(active==null||!data.root.equals(call(id,active))||!data.root.equals(call(linkedRoot,data.part))) return null;
            var block=patient.level().getBlockEntity(data.plotPos);
            if(block==null||!block.getClass().getName().equals("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity")) return null;
            return transform(patient.level(),data.part,Vec3.atCenterOf(data.plotPos),false);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { ragdoll=false; warn(error); return null; }
    }
    public static boolean reachable(ServerPlayer actor,ServerPlayer patient) {
        // 9.0 is the squared reach, so the patient must be within 3 blocks.
        var position=patientPosition(actor,patient); if(position==null||actor.position().distanceToSqr(position)>9.0D) return false;
        if(!PlayerCompatibility.ragdolled(patient)) return actor.hasLineOfSight(patient);
        // For a ragdoll body, the ray from the eyes must miss, or its first hit must lie within
        // one block of the target (squared distance at most 1).
        var clip=actor.level().clip(new ClipContext(actor.getEyePosition(),position,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,actor));
        return clip.getType()==HitResult.Type.MISS||clip.getLocation().distanceToSqr(position)<=1;
    }
    /**
     * Chooses one frame for both positions. That is the actor's ship when the patient shares it or
     * is ragdolled, else a root vehicle they share, else world space. Returns null when the
     * patient cannot be located or a ship transform fails, which stationary treats as moved.
     */
    public static Anchor capture(ServerPlayer actor,ServerPlayer patient) {
        var patientPosition=patientPosition(actor,patient); if(patientPosition==null) return null;
        var sableFrame=ship(actor); var patientFrame=ship(patient);
        if(sableFrame!=null&&(sableFrame.equals(patientFrame)||PlayerCompatibility.ragdolled(patient))) try {
            var actorLocal=transform(actor.level(),sableFrame,actor.position(),true);
            var patientLocal=transform(actor.level(),sableFrame,patientPosition,true);
            return actorLocal==null||patientLocal==null?null:new Anchor(sableFrame,false,actorLocal,patientLocal,context(actor),context(patient));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { warn(error); return null; }
        // vehicle != actor means the actor is riding; the patient must share the same root
        // vehicle.
        var vehicle=actor.getRootVehicle();
        if(vehicle!=actor&&vehicle==patient.getRootVehicle()) return new Anchor(vehicle.getUUID(),true,vehicleLocal(vehicle,actor.position()),vehicleLocal(vehicle,patientPosition),context(actor),context(patient));
        return new Anchor(null,false,actor.position(),patientPosition,context(actor),context(patient));
    }
    /**
     * Compares a fresh capture with start. The frame and vehicle flag must match, both contexts
     * must be unchanged, and each position may move at most 0.25 blocks within its frame. A null
     * start or failed capture counts as moved.
     */
    public static boolean stationary(ServerPlayer actor,ServerPlayer patient,Anchor start) {
        if(start==null) return false; var now=capture(actor,patient);
        return now!=null&&java.util.Objects.equals(start.frame,now.frame)&&start.vehicle==now.vehicle&&java.util.Objects.equals(start.actorContext,now.actorContext)&&java.util.Objects.equals(start.patientContext,now.patientContext)&&unchanged(start.actor,now.actor)&&unchanged(start.patient,now.patient);
    }
    /** The ship the entity is on, otherwise its root vehicle, otherwise null. */
    private static UUID context(Entity entity) {
        var frame=ship(entity); if(frame!=null) return frame;
        var vehicle=entity.getRootVehicle(); return vehicle==entity?null:vehicle.getUUID();
    }
    /**
     * 0.0625 is 0.25 squared; a shift of (0.2,0,0.2) has squared length 0.08 and fails.
     */
    public static boolean unchanged(Vec3 before,Vec3 after) { return before.distanceToSqr(after)<=0.0625D; }
    /**
     * Offset from the vehicle rotated about the y axis by the vehicle's yaw in radians; at yaw 90
     * an offset of (1,0,0) becomes about (0,0,-1).
     */
    public static Vec3 vehicleLocal(Entity vehicle,Vec3 point) {
        return point.subtract(vehicle.position()).yRot((float)Math.toRadians(vehicle.getYRot()));
    }
    /**
     * Pushes the expiry to 200 ticks from now, but only while the entry names this patient and has
     * not expired; a stale entry stays stale.
     */
    public static void selected(ServerPlayer actor,ServerPlayer patient) {
        var data=INSPECTED.get(actor.getUUID());
        if(data!=null&&data.patient.equals(patient.getUUID())&&data.expires>=actor.level().getGameTime()) INSPECTED.put(actor.getUUID(),new Body(data.patient,data.root,data.part,data.plotPos,actor.level().getGameTime()+200L));
    }
    /**
     * Calls startGrab or stopGrab on a ragdoll part with the actor's UUID. Returns false without
     * calling when the block is missing, is not a part, or the grab handles were not bound. It
     * also returns false, after logging, when the call fails.
     */
    public static boolean changeGrab(BlockEntity block,ServerPlayer actor,boolean start) {
        if(block==null||startGrab==null||!block.getClass().getName().equals("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity")) return false;
        try { call(start?startGrab:stopGrab,block,actor.getUUID()); return true; } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { warn(error); return false; }
    }
    public static void forget(ServerPlayer actor) { INSPECTED.remove(actor.getUUID()); }
    /**
     * Set by register; ship clears sable on failure, and interact or patientPosition clear
     * ragdoll.
     */
    private static boolean sable, ragdoll;
    public static boolean available() { return sable; }
    public static boolean bodyAvailable() { return ragdoll; }
    private PhysicalCare() {}
}
