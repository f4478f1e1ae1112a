// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.physics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import dev.leo.sableplayerragdoll.api.RagdollLimbOptions;
import dev.leo.sableplayerragdoll.api.RagdollPoseSnapshot;
import dev.leo.sableplayerragdoll.block.RagdollPartBlock;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import standin.RagdollLimb;
import standin.SubLevelMotion;

/** Builds ragdolls. */
public final class RagdollRegistry {
    /**
     * Builds a ragdoll of the player's body where it stands: a sub-level for each limb holding its
     * part block (with block entity), turned to the body's yaw, lying face down with the head
     * forward when prone, its lowest block on the ground the player stands on. The parts are
     * linked to the first (the root, which is returned) and move as one body with that velocity
     * (blocks a second, plus the player's own motion if asked) and spin (radians a second).
     */
    public static ServerSubLevel launch(ServerLevel level, ServerPlayer player, Vector3d velocity, Vector3d spin, boolean inheritMotion,
            boolean prone, RagdollLimbOptions limbs, RagdollPoseSnapshot pose) {
        Quaterniond turn = new Quaterniond().rotationY(Math.toRadians(-pose.bodyYaw()));
        if (prone) turn.rotateX(Math.PI / 2);
        Vector3d motion = new Vector3d(velocity);
        if (inheritMotion) motion.add(player.getDeltaMovement().x * 20, player.getDeltaMovement().y * 20, player.getDeltaMovement().z * 20);
        SubLevelMotion body = new SubLevelMotion(motion, new Vector3d(spin), true);
        EnumMap<RagdollLimb, UUID> parts = new EnumMap<>(RagdollLimb.class);
        List<ServerSubLevel> built = new ArrayList<>();
        for (RagdollLimb limb : limbs.limbs()) {
            ServerSubLevel part = (ServerSubLevel) SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d());
            BlockPos at = part.getPlot().origin();
            RagdollPartBlock block = new RagdollPartBlock(limb.shape);
            level.setBlock(at, block.defaultBlockState(), 3);
            BlockEntity actor = new RagdollPartBlockEntity(at, block.defaultBlockState());
            actor.setLevel(level);
            level.setBlockEntity(actor);
            part.logicalPose().orientation().set(turn);
            part.logicalPose().position().set(turn.transform(new Vector3d(limb.centre))).add(player.getX(), player.getY(), player.getZ())
                    .sub(turn.transform(new Vector3d(at.getX() + .5, at.getY() + .5, at.getZ() + .5)));
            SubLevelPhysicsSystem.get(level).setMotion(part, body);
            parts.put(limb, part.getUniqueId());
            built.add(part);
        }
        double lowest = built.stream().mapToDouble(part -> part.boundingBox().toMojang().minY).min().orElseThrow();
        for (ServerSubLevel part : built) part.logicalPose().position().y += player.getY() - lowest;
        RagdollAssemblyHelper.link(built.getFirst().getUniqueId(), parts);
        return built.getFirst();
    }

    private RagdollRegistry() {
    }
}
