/*
 * Finds the physics bodies that make up a player's active ragdoll and returns each one as a
 * world-space box paired with the contact region named by its part. parts resolves the ragdoll
 * root for the player, reads its part-to-UUID map, looks each UUID up in the level's sub-level
 * container and measures it with physicalBounds. physicalBounds transforms the local collision
 * shapes of the part's block entities into world space. Every handle is resolved once by bind, and
 * any failure there or during a lookup yields an empty list.
 */
package dev.belravia.compat;

import com.mojang.logging.LogUtils;

import dev.belravia.core.ContactGeometry;
import dev.belravia.core.RagdollGeometry;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModList;

/** Reflectively looks up a player's Sable ragdoll parts with their world bounds and contact regions. */
public final class RagdollTargets {
    public record Part(AABB bounds, ContactGeometry.Contact contact) {}

    /**
     * Handles filled once by bind; active doubles as the flag that the whole set is usable.
     */
    private static MethodHandle active, id, linked, container, lookup, bounds, toMojang;
    private static MethodHandle plot, actors, pose, toWorld, shape;
    private static boolean attempted;

    private static void bind() {
        if (attempted) return;
        attempted = true;
        try {
            Class<?> sub = Class.forName("dev.ryanhcode.sable.sublevel.SubLevel");
            Class<?> server = Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel");
            Class<?> boxes = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3dc");
            Class<?> containers = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            active = ExactApiBinding.bind(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager"),
                    "activeRagdollForPlayer", server, true, ServerLevel.class, UUID.class);
            id = ExactApiBinding.bind(sub, "getUniqueId", UUID.class, false);
            linked = ExactApiBinding.bind(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper"),
                    "linkedPartsAsMap", Map.class, true, UUID.class);
            container = ExactApiBinding.bind(containers, "getContainer", containers, true, Level.class);
            lookup = ExactApiBinding.bind(containers, "getSubLevel", sub, false, UUID.class);
            Class<?> plotClass = Class.forName("dev.ryanhcode.sable.sublevel.plot.LevelPlot");
            Class<?> poseClass = Class.forName("dev.ryanhcode.sable.companion.math.Pose3dc");
            plot = ExactApiBinding.bind(sub, "getPlot", plotClass, false);
            actors = ExactApiBinding.bind(plotClass, "getBlockEntityActors", Iterable.class, false);
            pose = ExactApiBinding.bind(sub, "logicalPose", Class.forName(
                    "dev.ryanhcode.sable.companion.math.Pose3d"), false);
            toWorld = ExactApiBinding.bind(poseClass, "transformPosition", Vec3.class,
                    false, Vec3.class);
            shape = ExactApiBinding.bind(Class.forName("dev.leo.sableplayerragdoll.block.RagdollPartBlock"),
                    "getSubLevelCollisionShape", VoxelShape.class, false,
                    BlockGetter.class, BlockState.class);
            bounds = ExactApiBinding.bind(sub, "boundingBox", boxes, false);
            toMojang = ExactApiBinding.bind(boxes, "toMojang", AABB.class, false);
        } catch (ReflectiveOperationException | LinkageError e) {
            // Clearing active makes parts return an empty list even if some earlier handles in the
            // block were bound.
            active = null;
            LogUtils.getLogger().warn(
                    "Model Injuries: physical ragdoll combat API unavailable", e);
        }
    }

    public static List<Part> parts(Player p) {
        if (!(p.level() instanceof ServerLevel level)) return List.of();
        // Skips binding, and the warning it would log, when the mod is not loaded; attempted stays
        // false so a later call can still bind.
        if (!ModList.get().isLoaded("sable")) return List.of();
        bind();
        if (active == null) return List.of();
        try {
            Object root = active.invoke(level, p.getUUID());
            if (root == null) return List.of();
            // The root's own UUID keys the map of linked parts, whose keys are part enum constants
            // and whose values are sub-level UUIDs.
            Map<?, ?> all = (Map<?, ?>) linked.invoke((UUID) id.invoke(root));
            Object c = container.invoke(level);
            ArrayList<Part> result = new ArrayList<>();
            for (Map.Entry<?, ?> entry : all.entrySet()) {
                if (entry.getKey() instanceof Enum<?> name
                        && entry.getValue() instanceof UUID uuid) {
                    Object part = lookup.invoke(c, uuid);
                    ContactGeometry.Contact contact = RagdollGeometry.contact(name.name());
                    // Parts whose sub-level is gone or whose name has no contact region are
                    // skipped.
                    if (part != null && contact != null) {
                        AABB box = physicalBounds(level, part);
                        // getSize averages the three edge lengths, so a box 0.5 by 1 by 0.5 has
                        // size about 0.67 and passes; boxes of size 0 and any averaging 8 or more
                        // are dropped.
                        if (box.getSize() > 0 && box.getSize() < 8) {
                            result.add(new Part(box, contact));
                        }
                    }
                }
            }
            // Returned as an immutable copy; a failure in any reflective call yields an empty list
            // rather than a partial one.
            return List.copyOf(result);
        } catch (VirtualMachineError | ThreadDeath e) {
            throw e;
        } catch (Throwable e) {
            return List.of();
        }
    }

    /**
     * World-space bounds of the part's ragdoll block collision shapes, falling
     * back to the sub-level's own bounding box when none are found.
     */
    private static AABB physicalBounds(ServerLevel level, Object part)
            throws Throwable {
        AABB result = null;
        Object transform = pose.invoke(part);
        Object partPlot = plot.invoke(part);
        // Without a plot there are no block entities to measure, so the sub-level's bounding box
        // is used.
        if (partPlot == null) return (AABB) toMojang.invoke(bounds.invoke(part));
        for (Object actor : (Iterable<?>) actors.invoke(partPlot)) {
            // Only block entities whose class name ends with RagdollPartBlockEntity contribute
            // shapes.
            if (!(actor instanceof BlockEntity be)
                    || !be.getClass().getName().endsWith("RagdollPartBlockEntity")) continue;
            BlockState state = be.getBlockState();
            VoxelShape collision = (VoxelShape) shape.invoke(
                    state.getBlock(), (BlockGetter) level, state);
            if (collision.isEmpty()) continue;
            // Shape bounds are block-local, so moving by the block position puts them in the
            // sub-level's own coordinates before the pose maps them to the world.
            AABB local = collision.bounds().move(be.getBlockPos());
            // Bits 0, 1 and 2 of i pick min or max for x, y and z; i = 5 (binary 101) gives (maxX,
            // minY, maxZ), so all eight corners are visited.
            for (int i = 0; i < 8; i++) {
                Vec3 v = new Vec3((i & 1) == 0 ? local.minX : local.maxX,
                        (i & 2) == 0 ? local.minY : local.maxY,
                        (i & 4) == 0 ? local.minZ : local.maxZ);
                Vec3 world = (Vec3) toWorld.invoke(transform, v);
                AABB point = new AABB(world, world);
                // Transforming all eight corners and growing a box around them keeps the result
                // covering a rotated shape.
                result = result == null ? point : result.minmax(point);
            }
        }
        return result == null ? (AABB) toMojang.invoke(bounds.invoke(part)) : result;
    }

    private RagdollTargets() {}
}
