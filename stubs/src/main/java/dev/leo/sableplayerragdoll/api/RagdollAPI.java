// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.api;

import org.joml.Vector3d;

import dev.leo.sableplayerragdoll.physics.RagdollRegistry;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** What other mods do with players' ragdolls. */
public final class RagdollAPI {
    /**
     * Puts the player into a ragdoll lying face down where it stands, thrown with that velocity
     * (blocks a second) on top of its own motion; a player already in one keeps it.
     */
    public static RagdollSession launch(ServerPlayer player, Vec3 velocity) {
        if (!isRagdolled(player)) {
            RagdollLimbOptions limbs = RagdollLimbOptions.defaults();
            ServerSubLevel root = RagdollRegistry.launch(player.serverLevel(), player, new Vector3d(velocity.x, velocity.y, velocity.z),
                    new Vector3d(), true, true, limbs, new RagdollPoseSnapshot(limbs, player.yBodyRot));
            RagdollSessionManager.registerRagdoll(root, player.level().getGameTime(), player.getUUID(), false);
        }
        return activeSession(player);
    }

    public static boolean isRagdolled(ServerPlayer player) {
        return RagdollSessionManager.activeRagdollForPlayer(player.serverLevel(), player.getUUID()) != null;
    }

    /** The player's ragdoll, or null when the player is in none. */
    public static RagdollSession activeSession(ServerPlayer player) {
        ServerSubLevel root = RagdollSessionManager.activeRagdollForPlayer(player.serverLevel(), player.getUUID());
        return root == null ? null : new ActiveRagdollSession(player, root);
    }

    public static final class ActiveRagdollSession implements RagdollSession {
        private final ServerPlayer player;
        private final ServerSubLevel root;

        ActiveRagdollSession(ServerPlayer player, ServerSubLevel root) {
            this.player = player;
            this.root = root;
        }

        /** Ends the ragdoll, if it is still the player's. */
        @Override
        public void release() {
            if (RagdollSessionManager.activeRagdollForPlayer(player.serverLevel(), player.getUUID()) == root) RagdollSessionManager.unregister(root);
        }
    }

    private RagdollAPI() {
    }
}
