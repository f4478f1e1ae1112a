/*
 * Presents a player's hit volume as an AABB whose own bounds are only an outer envelope. Each
 * instance holds either ragdoll part boxes from RagdollTargets.parts or, when there are none, the
 * body boxes of every non-amputated region, which the frame maps between local and world space.
 * Every overridden query (inflate, contains, clip, intersects, distanceToSqr) first checks for
 * physical parts and uses them; otherwise it tests the region boxes, inflated by radius, in local
 * space. The static factories build instances and candidates widens entity searches, while contact
 * turns a projectile path into region and organ weights limited to present regions.
 */
package dev.belravia.compat;

import dev.belravia.InjuryData;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The selected body surface for both actual AABB collision and authoritative ballistic geometry. */
public final class BodyCombatBox extends AABB {
    private final Player player;
    /**
     * Ragdoll part boxes; when non-empty, every overridden query uses them instead of region
     * geometry. The constructor does not take them, so each factory assigns them right after
     * construction, and the default is empty.
     */
    private List<RagdollTargets.Part> physical = List.of();
    private final ImpactContacts.Frame frame;
    private final Vec3 offset;
    /**
     * Extra inflation added to region boxes via frame.radius; inflate returns a new instance with
     * a larger value instead of changing this one.
     */
    private final double radius;
    /**
     * Regions that were not amputated when the box was built; later amputations are not reflected.
     */
    private final List<Region> present;

    private BodyCombatBox(Player player, ImpactContacts.Frame frame,
            Vec3 offset, double radius, List<Region> present, AABB envelope) {
        // The inherited min and max fields hold the envelope, so vanilla code that reads them
        // directly sees the outer box, not the per-part shapes.
        super(envelope.minX, envelope.minY, envelope.minZ,
                envelope.maxX, envelope.maxY, envelope.maxZ);
        this.player = player;
        this.frame = frame;
        this.offset = offset;
        this.radius = radius;
        this.present = present;
    }

    public static BodyCombatBox of(Player player) {
        return shifted(player, Vec3.ZERO);
    }

    /**
     * The offset moves region geometry in world space, both here and through local(), and the
     * envelope built from regions.
     */
    public static BodyCombatBox shifted(Player player, Vec3 offset) {
        ImpactContacts.Frame frame = new ImpactContacts.Frame(player);
        List<Region> present = java.util.Arrays.stream(Region.values())
                .filter(region -> !player.getData(InjuryData.STATE).get(region).amputated)
                .toList();
        List<RagdollTargets.Part> physical = RagdollTargets.parts(player);
        AABB envelope = null;
        for (RagdollTargets.Part part : physical) {
            envelope = envelope == null ? part.bounds() : envelope.minmax(part.bounds());
        }
        // Regions are used for the envelope only when no ragdoll parts exist.
        if (physical.isEmpty()) {
            for (Region region : present) {
                AABB bounds = frame.worldBounds(ContactGeometry.body(region)).move(offset);
                envelope = envelope == null ? bounds : envelope.minmax(bounds);
            }
        }
        // With no parts and every region amputated, the vanilla bounding box is the envelope.
        BodyCombatBox result = new BodyCombatBox(player, frame, offset, 0,
                present, envelope == null ? player.getBoundingBox() : envelope);
        result.physical = physical;
        return result;
    }

    public static AABB target(Entity entity, AABB ordinary) {
        return entity instanceof Player player ? of(player) : ordinary;
    }

    /**
     * The offset is the ordinary box's center minus the player's current box center. If the
     * ordinary box is centered one block east of the current one, the region body is shifted one
     * block east.
     */
    public static AABB laggedTarget(Entity entity, AABB ordinary) {
        return entity instanceof Player player
                ? shifted(player, ordinary.getCenter().subtract(player.getBoundingBox().getCenter()))
                : ordinary;
    }

    /**
     * Candidate selection must use the collision volume, not Minecraft's smaller vanilla hitbox.
     */
    public static List<Entity> candidates(Level level, Entity except,
            AABB query, Predicate<Entity> predicate, List<Entity> ordinary) {
        // The ordinary list is copied so the caller's list stays unchanged. A player is added only
        // if it is not the excluded entity, not already listed, passes the predicate and its
        // envelope meets the query.
        ArrayList<Entity> result = new ArrayList<>(ordinary);
        for (Player player : level.players()) {
            if (player != except && !result.contains(player) && predicate.test(player)
                    && of(player).envelope().intersects(query)) {
                result.add(player);
            }
        }
        return result;
    }

    /**
     * Returns a plain AABB so that calls on it use vanilla behavior instead of these overrides.
     */
    private AABB envelope() {
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private ContactGeometry.Box part(Region region) {
        return ContactGeometry.body(region).inflate(frame.radius(radius));
    }

    /**
     * Removes the offset before converting to local space, the reverse of
     * frame.world(...).add(offset).
     */
    private ContactGeometry.Point local(Vec3 value) {
        return frame.local(value.subtract(offset));
    }

    @Override
    public AABB inflate(double delta) {
        if (!physical.isEmpty()) {
            // Inflating a part box by a negative delta can shrink it, and radius is not clamped on
            // this path. Calling getFirst is safe because the list is non-empty here.
            List<RagdollTargets.Part> parts = physical.stream()
                    .map(part -> new RagdollTargets.Part(part.bounds().inflate(delta), part.contact()))
                    .toList();
            AABB box = parts.getFirst().bounds();
            for (RagdollTargets.Part part : parts) box = box.minmax(part.bounds());
            BodyCombatBox result = new BodyCombatBox(player, frame, offset, radius + delta, present, box);
            result.physical = parts;
            return result;
        }
        // On the region path the radius is clamped at zero: radius 0.1 with delta -0.3 gives 0,
        // not -0.2.
        double next = Math.max(0, radius + delta);
        AABB box = null;
        for (Region region : present) {
            AABB bounds = frame.worldBounds(ContactGeometry.body(region).inflate(frame.radius(next))).move(offset);
            box = box == null ? bounds : box.minmax(bounds);
        }
        // With no present regions, the current envelope is kept.
        if (box == null) box = envelope();
        return new BodyCombatBox(player, frame, offset, next, present, box);
    }

    @Override
    public AABB inflate(double x, double y, double z) {
        // A per-axis inflate collapses to the largest component: (0.1, 0.3, 0.2) becomes 0.3 on
        // every axis.
        return inflate(Math.max(x, Math.max(y, z)));
    }

    @Override
    public boolean contains(Vec3 value) {
        if (!physical.isEmpty()) return physical.stream()
                .anyMatch(part -> part.bounds().contains(value));
        ContactGeometry.Point point = local(value);
        for (Region region : present) {
            ContactGeometry.Box box = part(region);
            if (point.x() >= box.x0() && point.x() <= box.x1()
                    && point.y() >= box.y0() && point.y() <= box.y1()
                    && point.z() >= box.z0() && point.z() <= box.z1()) return true;
        }
        return false;
    }

    @Override
    public boolean contains(double x, double y, double z) {
        return contains(new Vec3(x, y, z));
    }

    @Override
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        // A start point inside a part counts as a hit at the start itself. Otherwise the entry
        // point nearest to the start, across all parts, wins.
        if (!physical.isEmpty()) return physical.stream()
                .map(part -> part.bounds().contains(start)
                        ? Optional.of(start) : part.bounds().clip(start, end))
                .flatMap(Optional::stream)
                .min(Comparator.comparingDouble(start::distanceToSqr));
        ContactGeometry.Point a = local(start);
        ContactGeometry.Point b = local(end);
        double best = Double.POSITIVE_INFINITY;
        for (Region region : present) {
            ContactGeometry.Box box = part(region);
            Optional<Vec3> entry = new AABB(box.x0(), box.y0(), box.z0(), box.x1(), box.y1(), box.z1())
                    .clip(new Vec3(a.x(), a.y(), a.z()), new Vec3(b.x(), b.y(), b.z()));
            // A start inside any region box gives distance 0 and stops the search.
            boolean inside = a.x() >= box.x0() && a.x() <= box.x1()
                    && a.y() >= box.y0() && a.y() <= box.y1()
                    && a.z() >= box.z0() && a.z() <= box.z1();
            if (inside) {
                best = 0;
                break;
            }
            if (entry.isPresent()) {
                Vec3 local = entry.get();
                // Each local entry point is mapped back to world space so that distances are
                // measured in world units.
                Vec3 world = frame.world(new ContactGeometry.Point(local.x, local.y, local.z)).add(offset);
                best = Math.min(best, start.distanceToSqr(world));
            }
        }
        if (!Double.isFinite(best)) return Optional.empty();
        double total = start.distanceTo(end);
        // The result lies on the world segment at the nearest entry distance. For a segment of
        // length 10 and a best squared distance of 9, it is 3/10 of the way along. A
        // near-zero-length segment returns the start.
        return Optional.of(total < 1.0e-10 ? start : start.add(end.subtract(start).scale(Math.sqrt(best) / total)));
    }

    @Override
    public boolean intersects(AABB other) {
        if (!physical.isEmpty()) {
            return physical.stream().anyMatch(part -> part.bounds().intersects(other));
        }
        // A cheap rejection using the envelope comes before the exact tests.
        if (!envelope().intersects(other)) return false;
        Vec3[] corners = corners(other);
        for (Vec3 corner : corners) if (contains(corner)) return true;
        // Each edge joins corner i to corner i|bit where bit is unset in i. That gives each of the
        // 12 edges once out of 24 pairs, and each edge is clipped against the body.
        for (int i = 0; i < corners.length; i++) {
            for (int bit : new int[]{1, 2, 4}) {
                if ((i & bit) == 0 && clip(corners[i], corners[i | bit]).isPresent()) return true;
            }
        }

        // The reverse test: a region box's world corners inside the other box, or its edges
        // crossing it, catch overlaps where the other box's corners and edges miss the body.
        for (Region region : present) {
            ContactGeometry.Box box = part(region);
            Vec3[] worldCorners = new Vec3[8];
            for (int i = 0; i < 8; i++) {
                ContactGeometry.Point point = new ContactGeometry.Point(
                        (i & 1) == 0 ? box.x0() : box.x1(),
                        (i & 2) == 0 ? box.y0() : box.y1(),
                        (i & 4) == 0 ? box.z0() : box.z1());
                worldCorners[i] = frame.world(point).add(offset);
                if (other.contains(worldCorners[i])) return true;
            }
            for (int i = 0; i < worldCorners.length; i++) {
                for (int bit : new int[]{1, 2, 4}) {
                    if ((i & bit) == 0 && other.clip(worldCorners[i], worldCorners[i | bit]).isPresent()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Bit 0 of the index selects the x bound, bit 1 the y bound and bit 2 the z bound.
     */
    private static Vec3[] corners(AABB box) {
        Vec3[] result = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            result[i] = new Vec3(
                    (i & 1) == 0 ? box.minX : box.maxX,
                    (i & 2) == 0 ? box.minY : box.maxY,
                    (i & 4) == 0 ? box.minZ : box.maxZ);
        }
        return result;
    }

    @Override
    public double distanceToSqr(Vec3 value) {
        if (!physical.isEmpty()) {
            return physical.stream()
                    .mapToDouble(part -> part.bounds().distanceToSqr(value))
                    .min().orElse(Double.POSITIVE_INFINITY);
        }
        // For each region box, the local point is clamped into the box, mapped back to world space
        // and measured there. With no present regions the result is infinity.
        ContactGeometry.Point point = local(value);
        double best = Double.POSITIVE_INFINITY;
        for (Region region : present) {
            ContactGeometry.Box box = part(region);
            Vec3 nearest = frame.world(new ContactGeometry.Point(
                    Math.max(box.x0(), Math.min(box.x1(), point.x())),
                    Math.max(box.y0(), Math.min(box.y1(), point.y())),
                    Math.max(box.z0(), Math.min(box.z1(), point.z())))).add(offset);
            best = Math.min(best, value.distanceToSqr(nearest));
        }
        return best;
    }

    public ContactGeometry.Contact contact(Vec3 start, Vec3 end, double projectileRadius) {
        if (!physical.isEmpty()) {
            // Only one part is chosen: among parts whose projectile-inflated box holds the start
            // or crosses the segment, the one nearest the start. No match gives a contact with
            // empty maps.
            Optional<RagdollTargets.Part> hit = physical.stream()
                    .filter(part -> part.bounds().inflate(projectileRadius).contains(start)
                            || part.bounds().inflate(projectileRadius).clip(start, end).isPresent())
                    .min(Comparator.comparingDouble(part -> part.bounds().distanceToSqr(start)));
            return hit.map(RagdollTargets.Part::contact)
                    .orElse(new ContactGeometry.Contact(Map.of(), Map.of()));
        }
        ContactGeometry.Contact all = ContactGeometry.trace(local(start), local(end), frame.radius(projectileRadius));
        EnumMap<Region, Double> regions = new EnumMap<>(Region.class);
        EnumMap<Organ, Double> organs = new EnumMap<>(Organ.class);
        // Amputated regions are dropped. Organs and layer paths are kept only when their region
        // survived, and region weights go through ContactGeometry.normalize after filtering.
        all.regions().forEach((region, weight) -> {
            if (present.contains(region)) regions.put(region, weight);
        });
        all.organs().forEach((organ, weight) -> {
            if (regions.containsKey(organ.region)) organs.put(organ, weight);
        });
        EnumMap<Region, ContactGeometry.LayerPath> paths = new EnumMap<>(Region.class);
        all.paths().forEach((region, path) -> {
            if (regions.containsKey(region)) paths.put(region, path);
        });
        return new ContactGeometry.Contact(ContactGeometry.normalize(regions), Map.copyOf(organs), Map.copyOf(paths));
    }
}
