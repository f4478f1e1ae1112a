// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.physics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.config.RagdollSettings;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.SubLevelMotion;

/** The players' ragdolls (by root part), ticked after the level's physics. */
public final class RagdollSessionManager {
    /** Ticks after its start before a ragdoll at rest ends by itself. */
    private static final int EXPIRY = 200;
    private static final Map<ServerSubLevel, UUID> PLAYERS = new LinkedHashMap<>();
    private static final Map<ServerSubLevel, Long> STARTED = new HashMap<>();
    private static final Set<ServerSubLevel> PERSISTENT = new HashSet<>();

    /** The strongest strike of a ragdoll in a step: where in the world, and the speed lost (blocks a second). */
    public record ImpactSample(Vec3 position, double delta) {
    }

    /** The ragdoll with that root is the player's from that game tick; a persistent one does not expire. */
    public static void registerRagdoll(ServerSubLevel root, long startTick, UUID player, boolean persistent) {
        PLAYERS.put(root, player);
        STARTED.put(root, startTick);
        if (persistent) PERSISTENT.add(root);
        ServerPlayer owner = root.getLevel().getServer().getPlayerList().getPlayer(player);
        if (owner != null) owner.displayClientMessage(Component.literal("You are a ragdoll. Sneak to get up once you lie still."), true);
    }

    /** The ragdoll ends: its parts are taken away and its player gets up where the body lay. */
    public static void unregister(ServerSubLevel root) {
        UUID owner = PLAYERS.remove(root);
        STARTED.remove(root);
        PERSISTENT.remove(root);
        AABB body = root.boundingBox().toMojang();
        for (UUID part : RagdollAssemblyHelper.linkedPartsAsMap(root.getUniqueId()).values()) {
            SubLevel sub = SubLevelContainer.getContainer(root.getLevel()).getSubLevel(part);
            if (sub != null) sub.markRemoved();
        }
        RagdollAssemblyHelper.unlink(root.getUniqueId());
        ServerPlayer player = owner == null ? null : root.getLevel().getServer().getPlayerList().getPlayer(owner);
        if (player == null) return;
        player.setPos(body.getCenter().x, body.minY, body.getCenter().z);
        player.displayClientMessage(Component.literal("You get up."), true);
    }

    /** The root of the player's ragdoll in that level; null for none. */
    public static ServerSubLevel activeRagdollForPlayer(ServerLevel level, UUID player) {
        for (Map.Entry<ServerSubLevel, UUID> session : PLAYERS.entrySet())
            if (session.getValue().equals(player) && session.getKey().getLevel() == level && !session.getKey().isRemoved()) return session.getKey();
        return null;
    }

    public static UUID getPlayerId(ServerSubLevel root) {
        return PLAYERS.get(root);
    }

    /** The player may get up by itself once the body has come to rest. */
    public static boolean canManualDismount(ServerLevel level, ServerSubLevel root) {
        SubLevelMotion motion = SubLevelPhysicsSystem.get(level).getMotion(root);
        return motion == null || motion.atRest();
    }

    /** A ragdoll ends when its player is gone or dead, or, unless persistent, when it lies at rest after its time. */
    static boolean shouldExpire(ServerLevel level, SubLevelPhysicsSystem physics, ServerSubLevel root) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(PLAYERS.get(root));
        return root.isRemoved() || player == null || !player.isAlive() || !PERSISTENT.contains(root)
                && level.getGameTime() - STARTED.get(root) >= EXPIRY && (physics.getMotion(root) == null || physics.getMotion(root).atRest());
    }

    /** One tick of every ragdoll in the level, after its physics: strikes, the player following the body, grabs, getting up and expiry. */
    public static void tick(ServerLevel level) {
        SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        for (ServerSubLevel root : List.copyOf(PLAYERS.keySet())) {
            if (root.getLevel() != level) continue;
            applyImpactDamage(level, physics, container, root);
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(PLAYERS.get(root));
            AABB body = root.boundingBox().toMojang();
            if (player != null) player.setPos(body.getCenter().x, body.minY, body.getCenter().z);
            for (UUID part : RagdollAssemblyHelper.linkedPartsAsMap(root.getUniqueId()).values()) pull(level, physics, container.getSubLevel(part));
            if (player != null && player.isShiftKeyDown() && canManualDismount(level, root) || shouldExpire(level, physics, root)) unregister(root);
        }
    }

    /** A part held by a player more than a block and a half away is pulled toward it, and the whole body with it. */
    private static void pull(ServerLevel level, SubLevelPhysicsSystem physics, SubLevel part) {
        for (BlockEntity actor : part.getPlot().getBlockEntityActors()) {
            if (!(actor instanceof RagdollPartBlockEntity held)) continue;
            for (UUID grabber : held.grabbers()) {
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(grabber);
                Vec3 centre = part.boundingBox().toMojang().getCenter();
                Vec3 toward = player == null ? Vec3.ZERO : new Vec3(player.getX() - centre.x, 0, player.getZ() - centre.z);
                if (toward.length() <= 1.5) continue;
                Vec3 pull = toward.normalize().scale(Math.min(4, (toward.length() - 1.5) * 20));
                physics.getMotion(part).velocity.set(pull.x, physics.getMotion(part).velocity.y, pull.z);
            }
        }
    }

    /**
     * The strongest strike of the ragdoll in the last step hurts its player as flying into a wall
     * does, by the settings.
     */
    static void applyImpactDamage(ServerLevel level, SubLevelPhysicsSystem physics, SubLevelContainer container, ServerSubLevel root) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(getPlayerId(root));
        ImpactSample sample = player == null ? null : sampleLargestLinkedVelocityDelta(level, physics, container, root);
        if (sample == null || !RagdollSettings.impactDamageEnabled()) return;
        double delta = sample.delta();
        double threshold = RagdollSettings.impactDamageThreshold();
        if (delta <= threshold) return;
        double damage = Math.min(RagdollSettings.impactDamageMax(), (delta - threshold) * RagdollSettings.impactDamageMultiplier());
        System.out.printf("[ragdoll] %s struck the world at %.1f %.1f %.1f losing %.1f blocks a second%n", player.getGameProfile().getName(),
                sample.position().x, sample.position().y, sample.position().z, delta);
        player.hurt(level.damageSources().flyIntoWall(), (float) damage);
    }

    /** The linked part that lost the most speed in the last step; null when none struck anything. */
    static ImpactSample sampleLargestLinkedVelocityDelta(ServerLevel level, SubLevelPhysicsSystem physics, SubLevelContainer container, ServerSubLevel root) {
        ServerSubLevel largest = null;
        for (UUID id : RagdollAssemblyHelper.linkedPartsAsMap(root.getUniqueId()).values())
            if (container.getSubLevel(id) instanceof ServerSubLevel part && physics.getImpact(part) > (largest == null ? 0 : physics.getImpact(largest))) largest = part;
        return largest == null ? null : new ImpactSample(worldImpactPosition(level, largest), physics.getImpact(largest));
    }

    /** Where the part is in the world: the centre of its block. */
    static Vec3 worldImpactPosition(ServerLevel level, ServerSubLevel part) {
        return part.boundingBox().toMojang().getCenter();
    }

    private RagdollSessionManager() {
    }
}
