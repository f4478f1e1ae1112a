// Plain stand-in for Sable (physics sub-levels): only what model_injuries calls.
package dev.ryanhcode.sable.sublevel.system;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.SubLevelMotion;

/**
 * A level's sub-level physics, stepped once a tick. A moving body (one sub-level, or several
 * linked by one motion) turns by its spin about its centre and moves by its velocity. A body with
 * gravity falls, stops along each axis where one of its sub-levels would strike a block of the
 * level (that sub-level records the speed it lost) and slides to rest on what it landed on. The
 * entities tracked on a sub-level are carried along with it.
 */
public final class SubLevelPhysicsSystem {
    private static final double STEP = 0.05, GRAVITY = 9.81;
    private static final Map<Level, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private final Level level;
    private final Map<SubLevel, SubLevelMotion> motions = new LinkedHashMap<>();
    private final Map<SubLevel, Double> impacts = new HashMap<>();

    private SubLevelPhysicsSystem(Level level) {
        this.level = level;
    }

    public static SubLevelPhysicsSystem get(Level level) {
        return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new);
    }

    public void setMotion(SubLevel sub, SubLevelMotion motion) {
        motions.put(sub, motion);
    }

    /** How the sub-level moves; null when it stands still. */
    public SubLevelMotion getMotion(SubLevel sub) {
        return motions.get(sub);
    }

    /** The speed the sub-level lost against the level's blocks in the last step. */
    public double getImpact(SubLevel sub) {
        return impacts.getOrDefault(sub, 0.0);
    }

    public void tick() {
        motions.keySet().removeIf(SubLevel::isRemoved);
        impacts.clear();
        Map<SubLevelMotion, List<SubLevel>> bodies = new LinkedHashMap<>();
        motions.forEach((sub, motion) -> bodies.computeIfAbsent(motion, m -> new ArrayList<>()).add(sub));
        bodies.forEach(this::step);
    }

    private void step(SubLevelMotion motion, List<SubLevel> members) {
        Map<SubLevel, Pose3d> before = new HashMap<>();
        for (SubLevel sub : members) before.put(sub, copy(sub.logicalPose()));
        if (motion.spin.lengthSquared() > 0) {
            AABB all = null;
            for (SubLevel sub : members) all = all == null ? box(sub) : all.minmax(box(sub));
            Vector3d centre = new Vector3d(all.getCenter().x, all.getCenter().y, all.getCenter().z);
            Quaterniond turn = new Quaterniond().fromAxisAngleRad(new Vector3d(motion.spin).normalize(), motion.spin.length() * STEP);
            for (SubLevel sub : members) {
                Pose3d pose = sub.logicalPose();
                pose.orientation().premul(turn);
                turn.transform(pose.position().sub(centre)).add(centre);
            }
        }
        if (motion.gravity) motion.velocity.y -= GRAVITY * STEP;
        Map<SubLevel, AABB> boxes = new HashMap<>();
        for (SubLevel sub : members) boxes.put(sub, box(sub));
        Vector3d offset = new Vector3d();
        Map<SubLevel, Double> lost = new HashMap<>();
        boolean landed = false;
        for (int axis : new int[] {1, 0, 2}) {
            double speed = motion.velocity.get(axis);
            Vector3d moved = new Vector3d(offset).setComponent(axis, speed * STEP);
            List<SubLevel> struck = new ArrayList<>();
            if (motion.gravity && speed != 0)
                for (SubLevel sub : members) if (!level.noCollision(null, boxes.get(sub).move(moved.x, moved.y, moved.z))) struck.add(sub);
            if (struck.isEmpty()) {
                offset.set(moved);
                continue;
            }
            for (SubLevel sub : struck) lost.merge(sub, speed * speed, Double::sum);
            landed |= axis == 1 && speed < 0;
            motion.velocity.setComponent(axis, 0);
        }
        if (landed) {
            motion.velocity.mul(0.5);
            motion.spin.mul(0.5);
            if (motion.atRest()) motion.velocity.zero();
        }
        for (SubLevel sub : members) sub.logicalPose().position().add(offset);
        lost.forEach((sub, squared) -> impacts.put(sub, Math.sqrt(squared)));
        for (Map.Entry<Entity, SubLevel> carried : Sable.HELPER.tracking.entrySet()) {
            Pose3d from = before.get(carried.getValue());
            if (from != null) carried.getKey().setPos(carried.getValue().logicalPose().transformPosition(from.transformPositionInverse(carried.getKey().position())));
        }
    }

    private static AABB box(SubLevel sub) {
        return sub.boundingBox().toMojang();
    }

    private static Pose3d copy(Pose3d pose) {
        Pose3d copy = new Pose3d();
        copy.position().set(pose.position());
        copy.orientation().set(pose.orientation());
        return copy;
    }
}
