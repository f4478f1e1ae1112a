package dev.belravia.core;

import java.util.Arrays;
import java.util.function.Predicate;

/** Contacts for the physical ragdoll's body parts, built from the union of their region boxes. */
public final class RagdollGeometry {
    /**
     * HEAD covers head and neck, TORSO chest to pelvis, an arm its four regions and a leg thigh to
     * foot. Null for a null or unknown part name.
     */
    public static ContactGeometry.Contact contact(String part) {
        if (part == null) return null;
        Predicate<Region> member = switch (part) {
            case "HEAD" -> r -> r.firstAidPart.equals("HEAD");
            case "TORSO" -> r -> r.firstAidPart.equals("BODY");
            case "LEFT_ARM", "RIGHT_ARM" -> r -> r.firstAidPart.equals(part);
            case "LEFT_LEG", "RIGHT_LEG" -> r -> r.leg() && r.left() == part.startsWith("LEFT");
            default -> null;
        };
        if (member == null) return null;
        // Neighbouring parts only touch this box along a face, so overlap gives them no weight.
        ContactGeometry.Box box = Arrays.stream(Region.values()).filter(member).map(ContactGeometry::body)
                .reduce((a, b) -> new ContactGeometry.Box(Math.min(a.x0(), b.x0()), Math.min(a.y0(), b.y0()),
                        Math.min(a.z0(), b.z0()), Math.max(a.x1(), b.x1()), Math.max(a.y1(), b.y1()),
                        Math.max(a.z1(), b.z1())))
                .orElseThrow();
        return ContactGeometry.overlap(box);
    }

    private RagdollGeometry() {}
}
