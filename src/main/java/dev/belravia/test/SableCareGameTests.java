/*
 * Game tests that check team care and physical combat against optional physics mods, and pass at
 * once when the mod under test is not loaded. Every Sable and ragdoll class is reached by
 * reflection. Class names are built from a package prefix, and a helper binds method handles
 * through PhysicalCare.bind, choosing the return type by method name. The first test puts two
 * players on an allocated sub-level, starts care, moves the sub-level's pose, and expects care to
 * survive the move but end once the patient leaves the sub-level. The second launches a real
 * ragdoll body for the patient and checks paralysis locks, combat targeting, contact damage, and
 * that care selection needs an authorized right-click on a body block.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.TeamCare;
import dev.belravia.compat.BodyCombatBox;
import dev.belravia.compat.PhysicalCare;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.compat.RagdollCollapse;
import dev.belravia.compat.RagdollContacts;
import dev.belravia.compat.RagdollTargets;
import dev.belravia.core.Bone;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Game tests for the optional Sable deck and physical ragdoll care integrations. */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class SableCareGameTests {
    /**
     * Package prefix for every reflected Sable class name. The ragdoll classes live in another
     * package and are spelled out in full.
     */
    private static final String BASE = "dev.ryanhcode.sable.";

    /**
     * Builds a real ServerPlayer with a random UUID, so each call gives a distinct identity. It
     * borrows the connection of the fake player made for the same profile, so code that sends
     * through the connection does not meet null. The x value offsets along the test-relative X
     * axis from (1, 2, 1). For example, x = 0.6 puts the patient at relative (1.6, 2, 1), 0.6
     * blocks from an actor made with x = 0.
     */
    private static ServerPlayer player(GameTestHelper h, double x) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "sable-care-test");
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        p.setPos(h.absoluteVec(new Vec3(1 + x, 2, 1)));
        var m = CommonUtils.getDamageModel(p);
        // Sets every body part in the damage model to its maximum health, so each test starts from
        // a fully healthy player.
        for (EnumPlayerPart part : EnumPlayerPart.values()) m.getFromEnum(part).currentHealth = m.getFromEnum(part).getMaxHealth();
        return p;
    }

    /**
     * Invokes a named method by reflection. The switch supplies the result type the handle is
     * bound with. Names not listed bind with a void result, as used here for
     * sable$setTrackingSubLevel, registerRagdoll, unregister and markRemoved. A null instance
     * binds the method as static. Otherwise the instance is put first in the argument list as the
     * receiver. Any Throwable from the call is wrapped in Exception.
     */
    private static Object call(Class<?> owner, String name, Object instance, Class<?>[] types, Object... args) throws Exception {
        Class<?> result = switch (name) {
            case "getContainer" -> Class.forName(BASE + "api.sublevel.SubLevelContainer");
            case "allocateNewSubLevel" -> Class.forName(BASE + "sublevel.SubLevel");
            case "logicalPose" -> Class.forName(BASE + "companion.math.Pose3d");
            case "getPlot" -> Class.forName(BASE + "sublevel.plot.LevelPlot");
            case "getBlockEntityActors" -> Iterable.class;
            case "getUniqueId" -> UUID.class;
            case "position" -> org.joml.Vector3d.class;
            case "orientation" -> org.joml.Quaterniond.class;
            case "transformPosition", "transformPositionInverse" -> Vec3.class;
            case "launch" -> Class.forName(BASE + "sublevel.ServerSubLevel");
            case "defaults" -> owner;
            case "activeRagdollForPlayer" -> Class.forName(BASE + "sublevel.ServerSubLevel");
            default -> void.class;
        };
        // The static flag is simply whether a receiver was given.
        var method = PhysicalCare.bind(owner, name, result, instance == null, types);
        java.util.ArrayList<Object> parameters = new java.util.ArrayList<>();
        if (instance != null) parameters.add(instance);
        parameters.addAll(java.util.Arrays.asList(args));
        try { return method.invokeWithArguments(parameters); } catch (Throwable e) { throw new Exception(e); }
    }

    /**
     * Sets the sub-level the player's movement tracks, or clears it when deck is null, through the
     * player's sable$setTrackingSubLevel method. The first test relies on both players tracking
     * the same deck.
     */
    private static void track(ServerPlayer p, Object deck) throws Exception {
        Class<?> s = Class.forName(BASE + "sublevel.SubLevel");
        call(Class.forName("dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension"),
                "sable$setTrackingSubLevel", p, new Class<?>[]{s}, deck);
    }

    @GameTest(template = "empty")
    public static void optionalSableSharedDeckUsesItsActualPose(GameTestHelper h) throws Exception {
        // Sable is optional, so its absence counts as a pass and the suite runs either way.
        if (!ModList.get().isLoaded("sable")) {
            h.succeed();
            return;
        }
        // Fails early if the bridge did not bind even though the mod is loaded.
        h.assertTrue(PhysicalCare.available(), "Sable public API bridge must bind");
        Class<?> c = Class.forName(BASE + "api.sublevel.SubLevelContainer");
        Class<?> poseClass = Class.forName(BASE + "companion.math.Pose3d");
        Class<?> sub = Class.forName(BASE + "sublevel.SubLevel");
        // A default-constructed pose is the starting placement for the new sub-level.
        Object pose = poseClass.getConstructor().newInstance();
        Object container = call(c, "getContainer", null, new Class<?>[]{Level.class}, h.getLevel());
        Object deck = call(c, "allocateNewSubLevel", container, new Class<?>[]{poseClass}, pose);
        // Reads the pose the allocated sub-level reports, not the pose passed in. The steps below
        // mutate this object in place to move the deck.
        Object actualPose = call(sub, "logicalPose", deck, new Class<?>[0]);
        // Position transforms are called through Pose3dc, while the position and orientation
        // accessors are bound on Pose3d.
        Class<?> actualPoseClass = Class.forName(BASE + "companion.math.Pose3dc");
        // The players stand 0.6 blocks apart on the same deck.
        ServerPlayer actor = player(h, 0), patient = player(h, 0.6);
        track(actor, deck); track(patient, deck);
        // The finally block cancels care, clears both trackings and removes the sub-level, even
        // when an assertion throws.
        try {
            // A wounded left hand on the patient and two dressings in the actor's main hand give
            // TeamCare.start something to treat.
            patient.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1f;
            actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
            h.assertTrue(TeamCare.start(actor, patient, Region.LEFT_HAND, InteractionHand.MAIN_HAND), "Shared Sable deck permits care");
            // Converts both world positions to deck-local coordinates before the deck moves, so
            // they can be mapped back afterwards.
            Vec3 a = (Vec3) call(actualPoseClass, "transformPositionInverse", actualPose, new Class<?>[]{Vec3.class}, actor.position());
            Vec3 p = (Vec3) call(actualPoseClass, "transformPositionInverse", actualPose, new Class<?>[]{Vec3.class}, patient.position());
            ((org.joml.Vector3d) call(poseClass, "position", actualPose, new Class<?>[0])).add(10, 0, 5);
            ((org.joml.Quaterniond) call(poseClass, "orientation", actualPose, new Class<?>[0])).rotationY(Math.PI / 2);
            // The deck has been shifted by (10, 0, 5) and turned a quarter turn about Y. Mapping
            // the saved local points back to world space moves both players with the deck. Their
            // world positions change, but their 0.6 spacing stays the same, because the transform
            // is rigid.
            actor.setPos((Vec3) call(actualPoseClass, "transformPosition", actualPose, new Class<?>[]{Vec3.class}, a));
            patient.setPos((Vec3) call(actualPoseClass, "transformPosition", actualPose, new Class<?>[]{Vec3.class}, p));
            // One tick makes TeamCare re-check its conditions after the move.
            TeamCare.tick(actor);
            h.assertTrue(TeamCare.active(actor), "Actual Sable translation and rotation must preserve local care");
            // Clearing only the patient's tracking leaves the two on different decks, and the next
            // tick must end care.
            track(patient, null); TeamCare.tick(actor);
            h.assertTrue(!TeamCare.active(actor), "Leaving deck cancels care"); h.succeed();
        } finally { TeamCare.cancel(actor); track(actor, null); track(patient, null); call(sub, "markRemoved", deck, new Class<?>[0]); }
    }

    @GameTest(template = "empty")
    public static void optionalPhysicalRagdollClickResolvesLivingOwner(GameTestHelper h) throws Exception {
        // The ragdoll mod is optional, so its absence counts as a pass.
        if (!ModList.get().isLoaded("sable_player_ragdoll")) { h.succeed(); return; }
        h.assertTrue(PhysicalCare.bodyAvailable(), "Ragdoll interaction bridge must bind");
        ServerPlayer actor = player(h, 0), patient = player(h, 0.6);
        patient.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1f;
        actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
        // A newly constructed ServerPlayer is not in the level's player list, so the patient is
        // added by hand and removed again in the finally block.
        h.getLevel().players().add(patient); Object body = null;
        try {
            // Builds the arguments for RagdollRegistry.launch: default limb options and a pose
            // snapshot made from them with a zero float.
            Class<?> limbsClass = Class.forName("dev.leo.sableplayerragdoll.api.RagdollLimbOptions");
            Object limbs = call(limbsClass, "defaults", null, new Class<?>[0]);
            Object snapshot = Class.forName("dev.leo.sableplayerragdoll.api.RagdollPoseSnapshot")
                    .getConstructor(limbsClass, float.class).newInstance(limbs, 0f);
            body = call(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollRegistry"), "launch", null,
                    new Class<?>[]{ServerLevel.class, ServerPlayer.class, org.joml.Vector3d.class, org.joml.Vector3d.class,
                            boolean.class, boolean.class, limbsClass,
                            Class.forName("dev.leo.sableplayerragdoll.api.RagdollPoseSnapshot")},
                    h.getLevel(), patient, new org.joml.Vector3d(), new org.joml.Vector3d(), false, true, limbs, snapshot);
            h.assertTrue(body != null, "Actual server ragdoll assembly must create a body");
            // Registers the launched body under the patient's UUID at the current game time, so
            // the session lookups and release checks below have a session to find.
            call(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager"), "registerRagdoll", null,
                    new Class<?>[]{Class.forName(BASE + "sublevel.ServerSubLevel"), long.class, UUID.class, boolean.class},
                    body, h.getLevel().getGameTime(), patient.getUUID(), false);
            Class<?> sub = Class.forName(BASE + "sublevel.SubLevel");
            // The body's root UUID keys the contact map below and appears in failure messages.
            UUID root = (UUID) call(sub, "getUniqueId", body, new Class<?>[0]);
            Object plot = call(sub, "getPlot", body, new Class<?>[0]);
            Class<?> plotClass = Class.forName(BASE + "sublevel.plot.LevelPlot");
            BlockPos pos = null;
            var state = patient.getData(InjuryData.STATE);
            var manager = Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager");
            // shouldExpire is fetched with getDeclaredMethod and setAccessible, so it is reached
            // even if it is not public.
            var manual = manager.getMethod("canManualDismount",
                    ServerLevel.class, Class.forName(BASE + "sublevel.ServerSubLevel"));
            var expiry = manager.getDeclaredMethod("shouldExpire", ServerLevel.class,
                    Class.forName(BASE + "sublevel.system.SubLevelPhysicsSystem"),
                    Class.forName(BASE + "sublevel.ServerSubLevel"));
            expiry.setAccessible(true);
            Object physics = Class.forName(BASE + "sublevel.system.SubLevelPhysicsSystem")
                    .getMethod("get", Level.class).invoke(null, h.getLevel());
            // A positive faint time marks the patient unconscious. The body must then be locked,
            // refuse manual dismount and not expire.
            state.faintSeconds = 8;
            h.assertTrue(RagdollCollapse.locked(h.getLevel(), body)
                            && !(Boolean) manual.invoke(null, h.getLevel(), body)
                            && !(Boolean) expiry.invoke(null, h.getLevel(), physics, body),
                    "Unconscious native body cannot manually release or expire");
            // Clears the faint and severs the cervical spine nerve instead, a full-paralysis case
            // that must also lock the body and refuse dismount.
            state.faintSeconds = 0;
            state.bone(Bone.CERVICAL_SPINE).nerveSevered = true;
            h.assertTrue(RagdollCollapse.locked(h.getLevel(), body)
                            && !(Boolean) manual.invoke(null, h.getLevel(), body),
                    "Full paralysis prevents native manual release");
            // Even an explicit release through the public session API must leave the patient
            // ragdolled while full paralysis holds.
            Class<?> api = Class.forName("dev.leo.sableplayerragdoll.api.RagdollAPI");
            Object session = api.getMethod("activeSession", ServerPlayer.class).invoke(null, patient);
            h.assertTrue(session != null, "Actual native session exists");
            Class.forName("dev.leo.sableplayerragdoll.api.RagdollSession")
                    .getMethod("release").invoke(session);
            h.assertTrue(PlayerCompatibility.ragdolled(patient),
                    "API release cannot bypass full paralysis");
            // Moving the severed nerve to the lumbar spine gives leg-only paralysis, so the body
            // unlocks and crawling stays allowed.
            state.bone(Bone.CERVICAL_SPINE).nerveSevered = false;
            state.bone(Bone.LUMBAR_SPINE).nerveSevered = true;
            h.assertTrue(!RagdollCollapse.locked(h.getLevel(), body)
                            && state.canCrawl(),
                    "Leg-only paralysis keeps crawling and release available");
            state.bone(Bone.LUMBAR_SPINE).nerveSevered = false;
            // With all nerves restored, targeting must expose exactly six physical parts.
            java.util.List<RagdollTargets.Part> targets = RagdollTargets.parts(patient);
            h.assertTrue(targets.size() == 6, "Actual ragdoll exposes six physical combat parts: " + targets.size());
            h.assertTrue(patient.isPickable(), "A living physical ragdoll must remain selectable for combat");
            BodyCombatBox combat = BodyCombatBox.of(patient);
            // Uses the centre of the first part's bounds as the test point. The combat box must
            // contain it, and a ray from 4 blocks along +Z ending there must hit it.
            Vec3 center = targets.getFirst().bounds().getCenter();
            h.assertTrue(combat.contains(center), "Combat volume includes physical part center");
            h.assertTrue(combat.clip(center.add(0, 0, 4), center).isPresent(), "Projectile ray reaches physical body");
            // Sets the private spawn-invulnerability counter to zero so the new player can take
            // the damage below.
            Field spawn = ServerPlayer.class.getDeclaredField("spawnInvulnerableTime");
            spawn.setAccessible(true);
            spawn.setInt(patient, 0);
            // Opens a contact scope for the patient that maps the root body to HEAD, then selects
            // root, so the wall-impact damage is attributed to the head. end() runs in finally
            // even if hurt throws.
            RagdollContacts.begin(patient.getUUID(), java.util.Map.of(root, "HEAD"));
            RagdollContacts.selected(root);
            try { patient.hurt(patient.damageSources().flyIntoWall(), 1f); }
            finally { RagdollContacts.end(); }
            // A positive head bruise shows the collision reached the living owner's injury state.
            h.assertTrue(patient.getData(InjuryData.STATE).get(Region.HEAD).bruise > 0f,
                    "Physical head collision damages living ragdoll owner");
            // Keeps the first plot block entity whose class name ends in RagdollPartBlockEntity.
            // Its plot-local centre is then mapped through the body's pose to a world point.
            for (Object block : (Iterable<?>) call(plotClass, "getBlockEntityActors", plot, new Class<?>[0]))
                if (block instanceof BlockEntity be && block.getClass().getName().endsWith("RagdollPartBlockEntity")) { pos = be.getBlockPos(); break; }
            h.assertTrue(pos != null, "Launched root must contain a physical body block");
            Object pose = call(sub, "logicalPose", body, new Class<?>[0]);
            Vec3 point = (Vec3) call(Class.forName(BASE + "companion.math.Pose3dc"), "transformPosition",
                    pose, new Class<?>[]{Vec3.class}, Vec3.atCenterOf(pos));
            actor.setPos(patient.position().add(-1, 0, 0));
            // Before any click on the body, selection must be refused.
            h.assertTrue(!TeamCare.select(actor, patient, Region.LEFT_HAND, InteractionHand.MAIN_HAND),
                    "Ragdoll target must require a verified physical inspection");
            // The block entity, the sub-level containing the block and the ray result feed only
            // the failure message below.
            BlockEntity be = h.getLevel().getBlockEntity(pos);
            Class<?> companion = Class.forName(BASE + "ActiveSableCompanion");
            Object helper = Class.forName(BASE + "Sable").getField("HELPER").get(null);
            var containing = PhysicalCare.bind(companion, "getContaining", sub,
                    false, Level.class, Vec3i.class);
            Object blockOwner;
            try { blockOwner = containing.invoke(helper, h.getLevel(), pos); }
            catch (Throwable error) { throw new Exception(error); }
            BlockHitResult ray = actor.level().clip(new ClipContext(actor.getEyePosition(), point,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, actor));
            // Builds a right-click on the body block at its world point. A cancelled event means
            // the body handler accepted the click as an inspection.
            BlockHitResult hit = new BlockHitResult(point, Direction.UP, pos, false);
            PlayerInteractEvent.RightClickBlock event =
                    new PlayerInteractEvent.RightClickBlock(actor, InteractionHand.MAIN_HAND, pos, hit);
            NeoForge.EVENT_BUS.post(event);
            h.assertTrue(event.isCanceled(), "Body event must authorize inspection"
                            + ": actor=" + actor.position()
                            + ", patient=" + patient.position()
                            + ", physical=" + PhysicalCare.patientPosition(actor, patient)
                            + ", actorReady=" + PlayerCompatibility.canProvideCare(actor)
                            + ", ragdolled=" + PlayerCompatibility.ragdolled(patient)
                            + ", root=" + root
                            + ", block=" + pos
                            + ", be=" + (be == null ? null : be.getClass().getName())
                            + ", blockOwner=" + (blockOwner == null ? null
                            : call(sub, "getUniqueId", blockOwner, new Class<?>[0]))
                            + ", ray=" + ray.getType() + "/" + ray.getLocation()
                            + ", patientRemoved=" + patient.isRemoved()
                            + ", patientAlive=" + patient.isAlive()
                            + ", linked=" + Class.forName("dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper")
                            .getMethod("linkedRoot", UUID.class).invoke(null, root));
            // After that authorized click, selecting the same region with the same hand must
            // succeed.
            h.assertTrue(TeamCare.select(actor, patient, Region.LEFT_HAND, InteractionHand.MAIN_HAND),
                    "Authorized physical care selection must succeed"
                            + ": physical=" + PhysicalCare.patientPosition(actor, patient)
                            + ", actor=" + actor.position()
                            + ", ray=" + ray.getType() + "/" + ray.getLocation()
                            + ", hitBlock=" + BuiltInRegistries.BLOCK.getKey(h.getLevel()
                            .getBlockState(ray.getBlockPos()).getBlock())
                            + ", actorReady=" + PlayerCompatibility.canProvideCare(actor)
                            + ", ragdolled=" + PlayerCompatibility.ragdolled(patient)
                            + ", players=" + actor.serverLevel().players().size()
                            + ", ownerPresent=" + actor.serverLevel().players().contains(patient)
                            + ", wound=" + patient.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound);
            // While ragdolled, the patient must not count as able to give care.
            h.assertTrue(PlayerCompatibility.ragdolled(patient) && !PlayerCompatibility.canProvideCare(patient),
                    "Patient cannot act as healer while ragdolled");
            h.succeed();
        } finally {
            // Ends the actor's care and removes the patient from the player list. It unregisters
            // the session and removes the sub-level only if launch produced a body.
            TeamCare.logout(actor);
            h.getLevel().players().remove(patient);
            if (body != null) {
                call(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager"), "unregister", null,
                        new Class<?>[]{Class.forName(BASE + "sublevel.ServerSubLevel")}, body);
                call(Class.forName(BASE + "sublevel.SubLevel"), "markRemoved", body, new Class<?>[0]);
            }
        }
    }
}
