/*
 * Game tests for the rescue system and the injury findings it interacts with. They cover save and
 * load of newer conditions, carrying and dragging unconscious players, restore commands, command
 * registration and an optional ragdoll grab. Most tests build real players with player(), call
 * RescueSessions start, tick and release directly, then read InjuryData.STATE on both players.
 * Setting faintSeconds above zero makes a player incapacitated, and setting it back to zero makes
 * them recovered.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;

import dev.belravia.InjuryData;
import dev.belravia.RescueSessions;
import dev.belravia.compat.PhysicalCare;
import dev.belravia.core.InjuryState;
import dev.belravia.core.InjuryTesting;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries") @PrefixGameTestTemplate(false)
public final class LinkedRecoveryGameTests {
    /**
     * Builds a full ServerPlayer at relative (1 + x, 2, 1), so players made with x = 0 and x = 2
     * stand two blocks apart along x. The Connection is bound to an EmbeddedChannel so it has a
     * channel without a socket. The listener overrides both send methods to discard outgoing
     * packets. Each call clears a 3 by 3 by 3 box of air, from the feet up two blocks, using flag
     * 3.
     */
    private static ServerPlayer player(GameTestHelper h, double x) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "rescue-test"), false);
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), cookie.gameProfile(),
                cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new EmbeddedChannel(connection);
        new ServerGamePacketListenerImpl(h.getLevel().getServer(), connection, p, cookie) {
            @Override public void send(Packet<?> packet) { }
            @Override public void send(Packet<?> packet, PacketSendListener listener) { }
        };
        p.setPos(h.absoluteVec(new Vec3(1 + x, 2, 1)));
        // Keep the short test corridor around the player open.
        for(BlockPos pos : BlockPos.betweenClosed(p.blockPosition().offset(-1, 0, -1),
                p.blockPosition().offset(1, 2, 1)))
            h.getLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return p;
    }

    /**
     * Exact float comparisons require values to be stored and read back unchanged. The Schema
     * check pins the written value to 27, and the muscle fatigue test asserts the same value.
     * Loading must give a lung collapse strictly above the 0.3 passed in, and a 4.0 head impact
     * must give a pendingConcussionDelay of 10.
     */
    @GameTest(template = "empty") public static void newConditionsSaveAndLegacyDefaults(GameTestHelper h) {
        InjuryState s = new InjuryState(); s.dislocate(Region.LEFT_KNEE);
        s.get(Region.LEFT_KNEE).tissuePressure = 0.6f; s.get(Region.LEFT_KNEE).jointRecoverySeconds = 50;
        s.organ(Organ.RIGHT_LUNG).collapseLung(0.3f); s.headImpact(4.0f); s.exertionFatigue = 0.5f; s.rescueLoad = 1.0f;
        CompoundTag tag = InjuryData.save(s); InjuryState copy = InjuryData.load(tag);
        h.assertTrue(tag.getInt("Schema") == 27 && copy.get(Region.LEFT_KNEE).dislocated
                        && copy.get(Region.LEFT_KNEE).jointRecoverySeconds == 50
                        && copy.get(Region.LEFT_KNEE).tissuePressure == 0.6f
                        && copy.organ(Organ.RIGHT_LUNG).lungLeak && copy.organ(Organ.RIGHT_LUNG).lungCollapse > 0.3f
                        && copy.pendingConcussionDelay == 10 && copy.exertionFatigue == 0.5f,
                "New findings persist independently");
        // rescueLoad was 1.0 before saving, but it must load as 0 and no RescueLoad key may be
        // written.
        h.assertTrue(copy.rescueLoad == 0f && !tag.contains("RescueLoad"), "Rescue state never survives reconnect");
        // An empty tag holds none of the newer keys, so each one must fall back to its healthy
        // default.
        copy = InjuryData.load(new CompoundTag()); h.assertTrue(!copy.get(Region.LEFT_KNEE).dislocated
                && copy.organ(Organ.RIGHT_LUNG).lungCollapse == 0f && copy.pendingConcussionDelay == 0,
                "Legacy defaults stay healthy"); h.succeed();
    }

    /**
     * The players here are one block apart. The first start must fail because the patient's
     * faintSeconds is still zero. After release, which is called with the patient rather than the
     * rescuer, the rescuer's rescueLoad and session must both be cleared.
     */
    @GameTest(template = "empty") public static void carryRequiresAnIncapacitatedNearbyPatientAndReleasesCleanly(GameTestHelper h) {
        ServerPlayer a = player(h, 0), p = player(h, 1);
        h.assertTrue(!RescueSessions.start(a, p, RescueSessions.Mode.CARRY), "Healthy player cannot be forcibly carried");
        p.getData(InjuryData.STATE).faintSeconds = 10;
        h.assertTrue(RescueSessions.start(a, p, RescueSessions.Mode.CARRY), "Healthy rescuer can carry unconscious patient");
        h.assertTrue(p.getVehicle() == a && a.getData(InjuryData.STATE).rescueLoad == 1f
                && !a.getData(InjuryData.STATE).canUseArms() && !a.getData(InjuryData.STATE).canSprint(),
                "Carry uses both hands and restricts strenuous movement");
        h.assertTrue(RescueSessions.release(p), "Patient can release rescue");
        h.assertTrue(!p.isPassenger() && a.getData(InjuryData.STATE).rescueLoad == 0f && !RescueSessions.active(a), "Only owned mount and restrictions are removed");
        h.succeed();
    }

    /**
     * Each rejection isolates one condition in turn: the patient already riding another player,
     * then the patient 10 blocks away, then the patient back within 1 block while the rescuer has
     * faintSeconds set.
     */
    @GameTest(template = "empty") public static void rescueCannotStealVehiclesOrBypassRangeOrDisabledRescuer(GameTestHelper h) {
        ServerPlayer a = player(h, 0), p = player(h, 1); p.getData(InjuryData.STATE).faintSeconds = 10;
        ServerPlayer other = player(h, 2); p.startRiding(other, true);
        h.assertTrue(!RescueSessions.start(a, p, RescueSessions.Mode.CARRY) && p.getVehicle() == other, "Existing vehicle is preserved");
        p.stopRiding(); p.setPos(a.position().add(10,0,0));
        h.assertTrue(!RescueSessions.start(a, p, RescueSessions.Mode.DRAG), "Distant target rejected");
        p.setPos(a.position().add(1,0,0)); a.getData(InjuryData.STATE).faintSeconds = 10;
        h.assertTrue(!RescueSessions.start(a, p, RescueSessions.Mode.DRAG), "Unconscious rescuer rejected"); h.succeed();
    }

    @GameTest(template = "empty") public static void draggingMovesPatientWithoutHealingAndStopsOnRecovery(GameTestHelper h) {
        ServerPlayer a = player(h, 0), p = player(h, 2); p.getData(InjuryData.STATE).faintSeconds = 10;
        p.getData(InjuryData.STATE).get(Region.HEAD).bruise = 1.0f;
        h.assertTrue(RescueSessions.start(a, p, RescueSessions.Mode.DRAG), "Dragging starts");
        // Before any drag tick, the test checks that a 0.09 step toward the rescuer is free of
        // collisions. A failure at that point therefore points at the fixture rather than at the
        // drag logic.
        double before = p.distanceToSqr(a); Vec3 step=a.position().subtract(p.position()).normalize().scale(0.09);
        h.assertTrue(p.level().noCollision(p, p.getBoundingBox().move(step)), "Drag fixture must have an empty destination: " + p.getBoundingBox());
        RescueSessions.tick(a);
        h.assertTrue(p.distanceToSqr(a) < before && p.getData(InjuryData.STATE).get(Region.HEAD).bruise == 1.0f,
                "Dragging moves the patient but does not heal injuries: before=" + before
                        + ", after=" + p.distanceToSqr(a) + ", active=" + RescueSessions.active(a)
                        + ", bruise=" + p.getData(InjuryData.STATE).get(Region.HEAD).bruise);
        // Put a solid block at the patient's position; further dragging must not move them.
        h.getLevel().setBlock(p.blockPosition(), Blocks.STONE.defaultBlockState(), 3);
        Vec3 blocked = p.position();
        RescueSessions.tick(a);
        h.assertTrue(p.position().equals(blocked), "Dragging cannot move through solid blocks");
        // With faintSeconds back at 0, a single tick must end the session and reset the rescuer's
        // rescueLoad.
        p.getData(InjuryData.STATE).faintSeconds = 0; RescueSessions.tick(a);
        h.assertTrue(!RescueSessions.active(a) && a.getData(InjuryData.STATE).rescueLoad == 0f, "Recovered patient is released"); h.succeed();
    }

    /**
     * This test works on a bare InjuryState with no player. Both restore calls pass false. The
     * lung leak flag, the collapse amount and the knee dislocation must then all be cleared.
     */
    @GameTest(template = "empty") public static void restoreOrganClearsLungCollapseAndRestoreLigamentRealignsJoint(GameTestHelper h) {
        InjuryState s = new InjuryState(); s.organ(Organ.LEFT_LUNG).collapseLung(0.7f); s.dislocate(Region.LEFT_KNEE);
        InjuryTesting.organ(s, Organ.LEFT_LUNG, false);
        InjuryTesting.tissue(s, Region.LEFT_KNEE, InjuryTesting.Tissue.LIGAMENT, false);
        h.assertTrue(!s.organ(Organ.LEFT_LUNG).lungLeak && s.organ(Organ.LEFT_LUNG).lungCollapse == 0f && !s.get(Region.LEFT_KNEE).dislocated,
                "Testing restore commands clear the associated new condition"); h.succeed();
    }

    /**
     * Only checks that the nodes exist in the dispatcher; it neither runs them nor checks their
     * permissions.
     */
    @GameTest(template = "empty") public static void normalPlayersHaveRescueCommands(GameTestHelper h) {
        CommandNode<CommandSourceStack> root = h.getLevel().getServer().getCommands().getDispatcher().getRoot().getChild("rescue");
        h.assertTrue(root != null && root.getChild("drag") != null && root.getChild("carry") != null && root.getChild("release") != null,
                "Rescue commands registered"); h.succeed();
    }

    /**
     * The test passes at once unless sable_player_ragdoll is loaded. The block entity is built by
     * reflection at the structure origin. A second grab is made through the mod's own startGrab,
     * so the private grabbers map shows that changeGrab with false removes only the actor's UUID.
     * Reflective failures, including exceptions thrown inside invoked methods, are rethrown as
     * AssertionError so the game test reports them.
     */
    @GameTest(template = "empty") public static void nativeRagdollGrabUsesPublicApiAndReleasesOnlyItsOwnGrab(GameTestHelper h) {
        if (!ModList.get().isLoaded("sable_player_ragdoll")) { h.succeed(); return; }
        try {
            Class<?> type = Class.forName("dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity");
            BlockEntity body = (BlockEntity) type.getConstructor(BlockPos.class, BlockState.class)
                    .newInstance(h.absolutePos(BlockPos.ZERO), BuiltInRegistries.BLOCK
                            .get(ResourceLocation.fromNamespaceAndPath("sable_player_ragdoll", "ragdoll_part")).defaultBlockState());
            body.setLevel(h.getLevel());
            ServerPlayer actor = player(h, 0), second = player(h, 1);
            h.assertTrue(PhysicalCare.bodyAvailable() && PhysicalCare.changeGrab(body, actor, true), "Verified native grab API is available");
            type.getMethod("startGrab", UUID.class).invoke(body, second.getUUID());
            Field field = type.getDeclaredField("grabbers"); field.setAccessible(true);
            Map<?,?> grabs = (Map<?,?>) field.get(body);
            h.assertTrue(grabs.containsKey(actor.getUUID()) && grabs.containsKey(second.getUUID()), "Both grabs created by native code");
            h.assertTrue(PhysicalCare.changeGrab(body, actor, false) && !grabs.containsKey(actor.getUUID()) && grabs.containsKey(second.getUUID()),
                    "Only the rescue actor's grab is released");
            type.getMethod("stopGrab", UUID.class).invoke(body, second.getUUID());
            h.succeed();
        } catch (ReflectiveOperationException ex) { throw new AssertionError(ex); }
    }
}
