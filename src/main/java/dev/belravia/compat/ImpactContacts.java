/*
 * Works out where on a player's body a hit lands, as a Contact on the player's combat box, built
 * from a projectile path, a melee look ray or an overlap of bounding boxes. Callers bracket a hit
 * with begin and end, which push and pop an Impact on a per-thread stack. resolve, incidence,
 * activeProjectile, recordInternal and internalBurst read only the top entry and match it by
 * identity against the damaged player, the damage source or its direct entity. A lowest-priority
 * impact listener also keeps, per player, the last projectile seen hitting them with its game
 * tick, and resolve falls back to it within that tick. Frame converts between world coordinates
 * and a body-relative unit space.
 */
package dev.belravia.compat;

import dev.belravia.core.ContactGeometry;
import dev.belravia.core.ContactGeometry.Box;
import dev.belravia.core.ContactGeometry.Contact;
import dev.belravia.core.ContactGeometry.Point;
import dev.belravia.core.Region;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import org.joml.Quaterniondc;
import org.joml.Vector3d;

public final class ImpactContacts {
    /**
     * Per-thread stack, so nested begin/end pairs leave the outer impact on top again once the
     * inner one ends.
     */
    private static final ThreadLocal<ArrayDeque<Impact>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Weakly keyed by player, with one entry per player; each newer recorded hit replaces the last
     * one.
     */
    private static final Map<Player, Observed> OBSERVED = new WeakHashMap<>();

    public static void begin(Entity projectile, Entity target, Vec3 start, Vec3 end) {
        begin(projectile, target, start, end, null);
    }
    public static void begin(Entity projectile, Entity target, Vec3 start, Vec3 end, DamageSource source) {
        // A radius of -1 makes trace derive the radius from the projectile's bounding box instead.
        begin(projectile, target, start, end, source, -1.0);
    }
    public static void begin(Entity projectile, Entity target, Vec3 start, Vec3 end, DamageSource source, double radius) {
        // The penetrated set starts empty and is filled by recordInternal only while this impact
        // is on top.
        ACTIVE.get().push(new Impact(projectile, target, start, end, source, radius, EnumSet.noneOf(Region.class)));
    }
    /**
     * Compares identities against the top entry only, so an outer impact further down the stack
     * never matches here.
     */
    public static boolean activeHit(Entity projectile, Entity target) {
        var h = ACTIVE.get().peek();
        return h != null && h.projectile == projectile && h.target == target;
    }
    /**
     * Every begin needs a matching end, or a stale impact stays on top and keeps matching later
     * damage on this thread.
     */
    public static void end() {
        var stack = ACTIVE.get();
        // Calling end with nothing pushed does nothing.
        if (!stack.isEmpty()) stack.pop();
        // Dropping the ThreadLocal once the stack is empty means the thread holds no deque between
        // hits; the next ACTIVE.get() creates a fresh one.
        if (stack.isEmpty()) ACTIVE.remove();
    }

    /**
     * Runs at lowest priority, after other listeners, and records only server-side entity hits on
     * players. The stored game tick lets resolve use the entry only in the same tick. The stored
     * impact names no target, so the entry does not keep its own weak key alive.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void projectile(ProjectileImpactEvent event) {
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof Player player)
                || player.level().isClientSide) return;
        Entity projectile = event.getProjectile();
        // The entry is replaced even if an older one from the same tick exists.
        OBSERVED.put(player, new Observed(
                new Impact(projectile, null, projectile.position(), hit.getLocation(), null, -1,
                        EnumSet.noneOf(Region.class)),
                player.level().getGameTime()));
    }
    /**
     * Matches on any one test: the projectile damage tag, a Projectile as direct entity, or a
     * substring of the lower-cased message id, so an id such as "Bullet_Hit" becomes "bullet_hit"
     * and matches.
     */
    public static boolean projectileSource(DamageSource source) {
        var direct = source.getDirectEntity();
        var name = source.type().msgId().toLowerCase(Locale.ROOT);
        return source.is(DamageTypeTags.IS_PROJECTILE)
                || direct instanceof Projectile
                || name.contains("bullet") || name.contains("gunshot")
                || name.contains("cannon_projectile") || name.contains("shrapnel")
                || name.contains("grapeshot");
    }

    /**
     * Tries each source of a contact in a fixed order and returns the first match; null means no
     * contact could be placed.
     */
    public static Contact resolve(Player player, DamageSource source) {
        var physical = RagdollContacts.contact(player, source);
        if (physical != null) return physical;
        // Fall damage always ends here, even when EnvironmentImpacts returns null.
        if (source.is(DamageTypes.FALL)) return EnvironmentImpacts.contact(player);

        var direct = source.getDirectEntity();
        var hit = ACTIVE.get().peek();
        // An exact source match on the top impact is traced even for explosions, because the
        // explosion check only comes after it.
        if (hit != null && hit.target == player && hit.source == source) return trace(player, hit);
        // Any other explosion damage gets no contact.
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return null;
        // The top impact also counts when the direct entity is its projectile, or when there is no
        // direct entity but the source still looks like a projectile.
        if (hit != null && hit.target == player
                && (direct == hit.projectile || (direct == null && projectileSource(source)))) {
            return trace(player, hit);
        }
        if (projectileSource(source) && direct != null) {
            var observed = OBSERVED.get(player);
            // The recorded hit is used only in the same game tick and only for the same projectile
            // entity.
            if (observed != null && observed.tick == player.level().getGameTime()
                    && observed.impact.projectile == direct) return trace(player, observed.impact);
            // Without a recorded hit, the path runs from the projectile's previous-tick position
            // to its current one.
            var end = direct.position();
            var start = new Vec3(direct.xo, direct.yo, direct.zo);
            // A projectile that has not moved (under 1e-4 blocks) gets a segment of one velocity
            // step back and one forward. Position (0,64,0) with delta (0,0,2) gives start
            // (0,64,-2) and end (0,64,2). With no velocity either, no path exists and the result
            // is null.
            if (start.distanceToSqr(end) < 1.0e-8) {
                var delta = direct.getDeltaMovement();
                if (delta.lengthSqr() < 1.0e-8) return null;
                start = end.subtract(delta);
                end = end.add(delta);
            }
            return trace(player, new Impact(direct, player, start, end, null, -1, EnumSet.noneOf(Region.class)));
        }

        // Melee: a ray from the attacker's eyes along its look direction, reaching the interaction
        // range plus one block for players and 6 blocks for anything else.
        if (direct instanceof LivingEntity attacker) {
            var start = attacker.getEyePosition();
            var distance = attacker instanceof Player attackerPlayer
                    ? attackerPlayer.entityInteractionRange() + 1.0 : 6.0;
            var end = start.add(attacker.getLookAngle().scale(distance));
            var body = BodyCombatBox.of(player);
            var entry = body.clip(start, end);
            if (entry.isPresent()) {
                // The clip point is pushed 0.015 further along the look direction before the
                // contact is placed, with radius 0.
                return body.contact(start, entry.get().add(attacker.getLookAngle().scale(0.015)), 0.0);
            }
        }

        // A non-living direct entity that overlaps the player gets a contact from the shared
        // region of both boxes, expressed in the body frame.
        if (direct != null && !(direct instanceof LivingEntity)
                && direct.getBoundingBox().intersects(player.getBoundingBox())) {
            var frame = new Frame(player);
            var intersection = direct.getBoundingBox().intersect(player.getBoundingBox());
            return ContactGeometry.overlap(frame.localBounds(intersection));
        }
        return null;
    }

    public static boolean directProjectileHit(DamageSource source) {
        var impact = ACTIVE.get().peek();
        return impact != null && impact.source == source;
    }

    /**
     * Needs the player as target and a source that is either the same object or has the impact's
     * projectile as direct entity.
     */
    public static Entity activeProjectile(Player player, DamageSource source) {
        var impact = ACTIVE.get().peek();
        return impact != null && impact.target == player
                && (impact.source == source || source.getDirectEntity() == impact.projectile)
                ? impact.projectile : null;
    }

    /**
     * Because penetrated is a set, recording the same region twice has no effect.
     */
    public static void recordInternal(Player p, DamageSource source, Region region) {
        var impact = ACTIVE.get().peek();
        if (impact != null && impact.target == p && source.getDirectEntity() == impact.projectile)
            impact.penetrated.add(region);
    }

    /**
     * Returns the regions recorded so far when the hit counts as an internal burst, otherwise an
     * empty set.
     */
    public static Set<Region> internalBurst(Player p, DamageSource source) {
        var impact = ACTIVE.get().peek();
        if (impact != null && impact.target == p) {
            // burst: explosion damage dealt by the impact's own projectile, which must have
            // exactly the named runtime class.
            var burst = source.is(DamageTypeTags.IS_EXPLOSION)
                    && source.getDirectEntity() == impact.projectile
                    && impact.projectile.getClass().getName()
                    .equals("com.tacz.guns.entity.EntityKineticBullet");
            var origin = ExternalDamageContext.blastOrigin(p, source);
            // shell: an explosive-profile projectile whose blast origin lies within 0.25 blocks of
            // the body box (0.0625 is 0.25 squared).
            var shell = ModernCombatProfiles.explosive(impact.projectile) && origin != null
                    && BodyCombatBox.of(p).distanceToSqr(origin) <= 0.0625;
            // Returns a copy, so regions added after this call don't show up in the returned set.
            return burst || shell ? Set.copyOf(impact.penetrated) : Set.of();
        }
        return Set.of();
    }

    /**
     * Feeds the impact path, in body-frame coordinates, to ContactGeometry.incidence for the
     * region; 1 is returned when no matching impact is on top.
     */
    public static float incidence(Player player, DamageSource source, Region region) {
        var impact = ACTIVE.get().peek();
        if (impact != null && impact.target == player
                && (impact.source == source || source.getDirectEntity() == impact.projectile)) {
            var frame = new Frame(player);
            return ContactGeometry.incidence(
                    ContactGeometry.body(region), frame.local(impact.start), frame.local(impact.end));
        }
        return 1f;
    }

    private static Contact trace(Player player, Impact impact) {
        // A negative radius means half the projectile's larger box side: width 0.25 and height 0.5
        // give 0.25.
        double r = impact.radius >= 0 ? impact.radius
                : Math.max(impact.projectile.getBbWidth(), impact.projectile.getBbHeight()) * .5;
        if (!Double.isFinite(r)) return null;
        return BodyCombatBox.of(player).contact(impact.start, impact.end, r);
    }

    /**
     * penetrated is a mutable set shared by every holder of this record; target is null for
     * impacts recorded by the listener.
     */
    private record Impact(Entity projectile, Entity target, Vec3 start, Vec3 end,
                          DamageSource source, double radius, Set<Region> penetrated) {}
    private record Observed(Impact impact, long tick) {}

    /**
     * Body-relative frame: a base point plus left, up and front axes scaled by width, height and
     * depth, so local coordinates are fractions of the body's size.
     */
    public static final class Frame {
        private final Vec3 base;
        private final Vec3 left;
        private final Vec3 up;
        private final Vec3 front;
        private final double width;
        private final double height;
        private final double depth;

        public Frame(Player player) {
            // tilt may be null, in which case rotate leaves every axis unchanged.
            this(player, PlayerCompatibility.orientation(player));
        }
        public Frame(Player player, Quaterniondc tilt) {
            double radians = Math.toRadians(player.yBodyRot);
            // left and forward are perpendicular horizontal unit vectors turned by the body yaw.
            var localLeft = new Vec3(Math.cos(radians), 0, Math.sin(radians));
            // Both axes are horizontal unit vectors turned by the body yaw, and their dot product
            // is zero, so they stay perpendicular.
            var forward = new Vec3(-Math.sin(radians), 0, Math.cos(radians));
            var worldUp = new Vec3(0, 1, 0);
            var box = player.getBoundingBox();
            // Width is the box width, at least 0.01, times 5/3; a width of 0.6 gives 1.0.
            width = Math.max(.01, player.getBbWidth()) * (5.0 / 3.0);
            // Swimming or gliding lays the body flat. up runs horizontally along forward and front
            // is world vertical. Height is the standing height, at least the width, and depth is
            // the current box height.
            if (player.isVisuallySwimming() || player.isFallFlying()) {
                height = Math.max(width, player.getDimensions(Pose.STANDING).height());
                depth = Math.max(.01, player.getBbHeight());
                left = rotate(localLeft, tilt);
                up = rotate(forward, tilt);
                front = rotate(worldUp, tilt);
                // Without a tilt, base is the box center moved back along up by half the height;
                // with a tilt it is the player position.
                base = tilt == null
                        ? box.getCenter().subtract(up.scale(height * .5)) : player.position();
            } else {
                height = Math.max(.01, player.getBbHeight());
                depth = Math.max(.01, player.getBbWidth());
                left = rotate(localLeft, tilt);
                up = rotate(new Vec3(0, 1, 0), tilt);
                front = rotate(forward, tilt);
                // Standing: base sits at the feet, centered horizontally on the player.
                base = tilt == null
                        ? new Vec3(player.getX(), box.minY, player.getZ()) : player.position();
            }
        }
        private static Vec3 rotate(Vec3 value, Quaterniondc tilt) {
            if (tilt == null) return value;
            var transformed = tilt.transform(new Vector3d(value.x, value.y, value.z));
            return new Vec3(transformed.x, transformed.y, transformed.z);
        }

        /**
         * Linear map from local to world: base + x·width·left + y·height·up + z·depth·front.
         * Standing with height 1.8, the point (0,0.5,0) lies 0.9 above base.
         */
        public Vec3 world(Point p) {
            return base.add(left.scale(p.x() * width))
                    .add(up.scale(p.y() * height))
                    .add(front.scale(p.z() * depth));
        }
        /**
         * Maps all eight corners, since tilted axes can turn the box; the result is the
         * axis-aligned box enclosing them.
         */
        public AABB worldBounds(Box box) {
            var low = new Vec3(Double.POSITIVE_INFINITY,
                    Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
            var high = new Vec3(Double.NEGATIVE_INFINITY,
                    Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            for (double x : new double[] { box.x0(), box.x1() })
                for (double y : new double[] { box.y0(), box.y1() })
                    for (double z : new double[] { box.z0(), box.z1() }) {
                        var value = world(new Point(x, y, z));
                        low = new Vec3(Math.min(low.x, value.x), Math.min(low.y, value.y),
                                Math.min(low.z, value.z));
                        high = new Vec3(Math.max(high.x, value.x), Math.max(high.y, value.y),
                                Math.max(high.z, value.z));
                    }
            return new AABB(low, high);
        }
        /**
         * Recovers the factors that world uses via dot products, which holds while the three axes
         * stay perpendicular unit vectors.
         */
        public Point local(Vec3 world) {
            var offset = world.subtract(base);
            return new Point(offset.dot(left) / width, offset.dot(up) / height,
                    offset.dot(front) / depth);
        }
        /**
         * One world distance expressed per axis: 0.25 with width 1.0, height 1.8 and depth 0.6
         * gives (0.25, about 0.139, about 0.417).
         */
        public Point radius(double radius) {
            return new Point(radius / width, radius / height, radius / depth);
        }
        /**
         * Maps all eight corners into local space and keeps the per-axis minimum and maximum.
         */
        public Box localBounds(AABB box) {
            double x0 = Double.POSITIVE_INFINITY, y0 = Double.POSITIVE_INFINITY, z0 = y0;
            double x1 = Double.NEGATIVE_INFINITY, y1 = x1, z1 = x1;
            for (double x : new double[] { box.minX, box.maxX })
                for (double y : new double[] { box.minY, box.maxY })
                    for (double z : new double[] { box.minZ, box.maxZ }) {
                        var p = local(new Vec3(x, y, z));
                        x0 = Math.min(x0, p.x()); y0 = Math.min(y0, p.y()); z0 = Math.min(z0, p.z());
                        x1 = Math.max(x1, p.x()); y1 = Math.max(y1, p.y()); z1 = Math.max(z1, p.z());
                    }
            return new Box(x0, y0, z0, x1, y1, z1);
        }
    }

    private ImpactContacts() {}
}
