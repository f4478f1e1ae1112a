/*
 * Simulates one test shot against the body model and reports what it did. A diagram point becomes
 * a region Target, and armor is resolved once for the scaled weapon and shell. Each pellet is then
 * fanned around the aim point and traced through the body box to find the bones and organs it
 * crosses. The armor's passed power and response are applied to a fresh InjuryState. Explosive
 * shells add blast, and some add burn. The bone and organ contacts are sorted by where the path
 * enters them, the mannequin is turned into effect lines, and Result formats everything as text.
 */
package dev.belravia.core;

import dev.belravia.core.ContactGeometry.Box;
import dev.belravia.core.ContactGeometry.Contact;
import dev.belravia.core.ContactGeometry.Point;
import dev.belravia.core.InjuryState.Kind;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/** Full shared simulation for armor and range tests with human-readable injury summaries. */
public final class ArmorRangeSimulation {
    /**
     * An aim point inside one region, with u and v as fractions of that region's diagram
     * rectangle. The constructor clamps both to [.001, .999] and turns NaN or infinity into the
     * centre .5, so pellet offsets that stray past an edge still stay inside the region.
     */
    public record Target(Region region, float u, float v) {
        public Target {
            Objects.requireNonNull(region);
            u = Float.isFinite(u) ? Injury.clamp(u, .001F, .999F) : .5F;
            v = Float.isFinite(v) ? Injury.clamp(v, .001F, .999F) : .5F;
        }
        /**
         * Maps the fraction back to diagram units, for example region.x 10, width 20 and u .5 give
         * 20.
         */
        public double diagramX() { return region.x + u * region.width; }
        public double diagramY() { return region.y + v * region.height; }
        /**
         * u runs left to right across the body box, while v counts down from the top edge y1, so v
         * .25 lies a quarter of the height below the top; z is the front face z1.
         */
        public Point point() {
            var b = ContactGeometry.body(region);
            return new Point(b.x0() + (b.x1() - b.x0()) * u,
                    b.y1() - (b.y1() - b.y0()) * v, b.z1());
        }
    }

    /**
     * One bone or organ a pellet path entered; simulate fills exactly one of bone or organ, and
     * order is the entry fraction along the traced path, used for sorting.
     */
    public record Hit(String label, Bone bone, Organ organ, boolean reached,
                      float damage, String effect, double order) {}
    public record Result(Target target, ArmorRangeWeapons.Weapon weapon,
                         ArmorRangeWeapons.Shell shell, boolean known, float equivalent,
                         ArmorBallistics.Result armor, LayeredImpact.Result tissue,
                         InjuryState mannequin, List<Hit> hits, List<String> effects,
                         List<Target> impacts, boolean detonated) {
        public Result { hits = List.copyOf(hits); effects = List.copyOf(effects); impacts = List.copyOf(impacts); }
        public boolean penetrated() { return known && armor.passed() > 0F; }

        /**
         * Checks in priority order: amputation, wound, burn, bruise, then any bone or organ hit.
         * Each threshold is .02, and a percentage is the value divided by 3, so a wound of 1.5
         * reads 50%. Only the bruise figure is capped at 100; it counts pending bruising and adds
         * "developing" when the pending part exceeds the current bruise.
         */
        public String injurySummary() {
            if (!known) return "Injury prediction unavailable";
            Injury i = mannequin.get(target.region());
            if (i.amputated) return "Severe injury: limb lost";
            if (i.wound > .02f) return "Wound: " + i.woundDepth.name().toLowerCase(Locale.ROOT)
                    + " (" + Math.round(i.wound / 3f * 100f) + "%)";
            if (i.burn > .02f) return "Burn injury: " + Math.round(i.burn / 3f * 100f) + "%";
            if (i.bruise + i.pendingBruise > .02f) return "Bruising" + (i.pendingBruise > i.bruise
                    ? " developing" : "") + ": " + Math.min(100, Math.round((i.bruise + i.pendingBruise) / 3f * 100f)) + "%";
            if (hits.stream().anyMatch(h -> h.damage() > .02f)) return "Bone / internal injury";
            return "No detectable injury";
        }
        public String painSummary() {
            return "Pain: " + InjuryState.painGrade(mannequin.regionPain(target.region()))
                    + " (" + Math.round(mannequin.regionPain(target.region()) * 100f) + "%)";
        }
        public String functionSummary() {
            return "Region function: " + Math.round((1f - mannequin.regionFunctionLoss(target.region())) * 100f) + "% retained";
        }
        public String bleedingSummary() {
            // totalBleeding is printed unscaled with two decimals, unlike the other summaries,
            // which multiply by 100.
            return String.format(Locale.ROOT, "Blood loss: %.2f%% / second", mannequin.totalBleeding());
        }
        public String outcome() {
            if (!known) return "UNKNOWN PROTECTION";
            return switch (armor.outcome()) {
                case NONE -> "UNARMORED PATH";
                case STOPPED -> "NO PENETRATION";
                case DEFLECTED -> "RICOCHET";
                case PARTIAL -> "PARTIAL PENETRATION";
                case PENETRATED -> "PENETRATION";
            };
        }
    }

    /**
     * Returns null when the diagram point lies in no region; otherwise x 125 in a region with x
     * 100 and width 50 gives u .5.
     */
    public static Target at(double x, double y) {
        Region r = BodyDiagram.regionAt(x, y);
        return r == null ? null : new Target(r, (float)((x - r.x) / r.width), (float)((y - r.y) / r.height));
    }

    /**
     * Only HEAD can hold an eye; the projected front point is tested against the x and y extents
     * of each eye box, ignoring depth.
     */
    public static boolean eyeAt(Target target) {
        if (target.region() != Region.HEAD) return false;
        Point p = target.point();
        for (Organ o : new Organ[]{Organ.LEFT_EYE, Organ.RIGHT_EYE}) {
            Box b = ContactGeometry.organ(o);
            if (p.x() >= b.x0() && p.x() <= b.x1() && p.y() >= b.y0() && p.y() <= b.y1()) return true;
        }
        return false;
    }

    /**
     * Throws if an argument is null or the shell is not in the weapon's list. Covered armor with
     * unknown protection returns at once with known false, null armor and tissue, an untouched
     * mannequin and the aim point as the only impact.
     */
    public static Result simulate(Target target, ArmorRangeWeapons.Weapon weapon, ArmorRangeWeapons.Shell shell,
                                  float rating, float condition, boolean covered, boolean known, int angle) {
        Objects.requireNonNull(target); Objects.requireNonNull(weapon); Objects.requireNonNull(shell);
        if (!weapon.shells().contains(shell)) throw new IllegalArgumentException("Incompatible test ammunition");
        InjuryState mannequin = new InjuryState();
        if (covered && !known) return new Result(target, weapon, shell, false, 0F, null, null, mannequin,
                List.of(), List.of("Hidden armor rules require a live impact."), List.of(target), false);
        // cosine clamps the angle to 0..80 degrees, and the shell scales multiply the weapon's
        // base dose and power.
        float cosine = ArmorTestBench.cosine(angle);
        float dose = weapon.dose() * shell.doseScale, power = weapon.power() * shell.powerScale;
        // Armor is resolved once, so every pellet carries the same passed power and response.
        ArmorBallistics.Result armor = ArmorBallistics.resolve(dose, power, rating, condition, cosine, covered, false);
        // Zero-power baseline; any pellet that reaches deeper replaces it below.
        LayeredImpact.Result tissue = LayeredImpact.resolve(target.region(), Kind.PUNCTURE, 0F, TissueDepth.NONE);
        EnumMap<Bone, Double> boneOrders = new EnumMap<>(Bone.class);
        EnumMap<Organ, Double> organOrders = new EnumMap<>(Organ.class);
        EnumSet<Bone> reachedBones = EnumSet.noneOf(Bone.class);
        EnumSet<Organ> reachedOrgans = EnumSet.noneOf(Organ.class);
        ArrayList<Target> impacts = new ArrayList<>();
        // The seed is built from weapon, shell, region, exact u and v bits and angle, so identical
        // inputs always draw the same random values and give the same result.
        long seed = Objects.hash(weapon.id(), shell.name(), target.region().name(), Float.floatToIntBits(target.u()),
                Float.floatToIntBits(target.v()), angle);
        Random random = new Random(seed);
        for (int n = 0; n < shell.pellets; n++) {
            // A golden-angle step with a square-root radius spreads pellets evenly over a disc,
            // with pellet 0 on the aim point. For buckshot (8 pellets, spread .065), pellet 1 sits
            // at about .025 and pellet 7 at .065.
            double spin = n * 2.399963229728653;
            float radius = n == 0 ? 0F : shell.spread * (float) Math.sqrt(n / (double) Math.max(1, shell.pellets - 1));
            Target hit = new Target(target.region(), target.u() + radius * (float) Math.cos(spin),
                    target.v() + radius * (float) Math.sin(spin));
            impacts.add(hit);
            var box = ContactGeometry.body(hit.region());
            Point p = hit.point();
            // The ray starts just in front of the front face and ends just behind the back. Its
            // exit x is shifted by depth times tan(angle), so a 45 degree shot drifts sideways by
            // the full box depth.
            Point start = new Point(p.x(), p.y(), box.z1() + .001), end = new Point(p.x() +
                    (box.z1() - box.z0()) * Math.tan(Math.toRadians(Math.max(0, Math.min(80, angle)))),
                    p.y(), box.z0() - .001);
            Contact traced = ContactGeometry.trace(start, end, new Point(0, 0, 0));
            // A region the trace missed falls back to an empty path of thickness 1.
            var path = traced.paths().getOrDefault(hit.region(), new ContactGeometry.LayerPath(1F, List.of()));
            // Keeps each bone's earliest entry over all pellets.
            for (Bone b : path.bones()) boneOrders.merge(b, entry(ContactGeometry.bone(b), start, end), Math::min);
            LayeredImpact.Result current = mannequin.hit(hit.region(), armor.response().kind(), armor.passed(),
                    random.nextFloat(), 5F, armor.response().depthCap(), path);
            // tissue ends as the pellet result with the deepest layer or the larger internal
            // value.
            if (current.deepest().ordinal() > tissue.deepest().ordinal() || current.internal() > tissue.internal()) tissue = current;
            // Bones count as reached only when this pellet's hit reports bone contact, and then
            // every bone on its path is marked.
            if (current.boneContact()) reachedBones.addAll(path.bones());
            EnumMap<Organ, Double> targets = new EnumMap<>(Organ.class);
            // Only organs of the hit region are kept; their trace weights are normalized before
            // each one is passed as the share of its contact.
            traced.organs().forEach((o, w) -> { if (o.region == hit.region()) targets.put(o, w); });
            for (var e : ContactGeometry.normalize(targets).entrySet()) {
                Organ o = e.getKey();
                organOrders.merge(o, entry(ContactGeometry.organ(o), start, end), Math::min);
                // Reach is resolved separately from the mannequin, with the organ profile told
                // whether bones lie on the path; only an INTERNAL depth marks the organ as
                // reached.
                var reach = LayeredImpact.resolve(LayeredImpact.organProfile(o, !path.bones().isEmpty()), armor.response().kind(),
                        armor.passed(), armor.response().depthCap(), path.thickness());
                if (reach.depth() == TissueDepth.INTERNAL) reachedOrgans.add(o);
                mannequin.organContactHit(o, armor.response().kind(), armor.passed(), random.nextFloat(),
                        armor.response().depthCap(), path, e.getValue().floatValue());
            }
            // Contusion is added once per pellet, so multi-pellet shells build it up.
            if (armor.response().contusion() > 0F) mannequin.get(hit.region()).contusion(armor.response().contusion());
        }
        boolean detonated = shell.explosive();
        // The surface blast uses 35% of the shell's blast, so HE at 12 applies 4.2. Internal blast
        // follows only when the deepest tissue result was already internal.
        if (detonated) {
            mannequin.blastPressure(shell.blast);
            mannequin.hit(target.region(), Kind.BLAST, shell.blast * .35F, random.nextFloat(), 5F, TissueDepth.SURFACE);
            if (tissue.depth() == TissueDepth.INTERNAL) mannequin.internalBlast(Set.of(target.region()), shell.blast);
            if (shell == ArmorRangeWeapons.Shell.HEI) mannequin.hit(target.region(), Kind.BURN, 3F, 1F, 5F, TissueDepth.SURFACE);
        }
        // Every bone and organ entered is listed whether or not it was reached, sorted by entry
        // and then by label for ties.
        ArrayList<Hit> hits = new ArrayList<>();
        boneOrders.forEach((b, order) -> hits.add(new Hit(b.label, b, null, reachedBones.contains(b),
                mannequin.bone(b).fracture, mannequin.boneStatus(b), order)));
        organOrders.forEach((o, order) -> hits.add(new Hit(o.label, null, o, reachedOrgans.contains(o),
                mannequin.organSeverity(o), mannequin.organDescription(o), order)));
        hits.sort(Comparator.comparingDouble(Hit::order).thenComparing(Hit::label));
        ArrayList<String> effects = new ArrayList<>();
        // Surface effects come from the target region only, while bleeding, organs, lungs, hands,
        // movement and fatality are checked across the whole body.
        Injury surface = mannequin.get(target.region());
        if (surface.wound > .02f) effects.add("Wound: " + surface.woundDepth.name().toLowerCase(Locale.ROOT));
        if (surface.bruise > .02f) effects.add("Blunt injury / bruising");
        if (surface.muscleTear > .02f || surface.muscleStrain > .02f) effects.add("Muscle injury");
        if (surface.nerveDamage > .02f) effects.add("Nerve function impaired");
        if (surface.burn > .02f) effects.add("Burn injury");
        if (mannequin.totalBleeding() > .001f) effects.add("Bleeding");
        // A fractured bone is listed only if it is axial or belongs to the target region.
        for (Bone b : Bone.values()) if (mannequin.bone(b).fracture > .02f && (b.axial() || b.region == target.region()))
            effects.add(b.label + ": " + mannequin.bone(b).effectiveFracture().label);
        for (Organ o : Organ.values()) if (mannequin.organSeverity(o) > .02f) effects.add(o.label + ": " + o.effect());
        if (mannequin.lungLoss() > .1f) effects.add("Breathing reduced");
        if (!mannequin.handUsable(true) || !mannequin.handUsable(false)) effects.add("Arm use limited");
        if (!mannequin.canMove()) effects.add("Movement blocked"); else if (!mannequin.canSprint()) effects.add("Sprint / jump limited");
        if (mannequin.fatalInjury()) effects.add("Fatal injury in this test");
        if (effects.isEmpty()) effects.add("No detectable injury in this test");
        // equivalent is the armor resistance only when the region is covered, and 0 otherwise.
        return new Result(target, weapon, shell, true,
                covered ? ArmorBallistics.resistance(rating, condition, cosine) : 0F,
                armor, tissue, mannequin, hits, effects, impacts, detonated);
    }

    /**
     * Slab entry test: for each axis with non-zero direction it takes the nearer plane crossing as
     * a fraction of the segment, then keeps the largest. Starting at 0 clamps boxes the ray starts
     * inside. For example, origin z 1, direction z -2 and box z 0 to .5 give crossings .5 and .25,
     * so the entry is .25.
     */
    private static double entry(Box box, Point a, Point b) {
        double near = 0;
        double[] origin = {a.x(), a.y(), a.z()}, vector = {b.x() - a.x(), b.y() - a.y(), b.z() - a.z()};
        double[] min = {box.x0(), box.y0(), box.z0()}, max = {box.x1(), box.y1(), box.z1()};
        for (int n = 0; n < 3; n++) if (Math.abs(vector[n]) > 1e-10)
            near = Math.max(near, Math.min((min[n] - origin[n]) / vector[n], (max[n] - origin[n]) / vector[n]));
        return near;
    }

    private ArmorRangeSimulation() {}
}
