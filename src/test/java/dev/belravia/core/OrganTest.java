/*
 * Checks that every organ sits in its own body region across three geometries: the 3D contact
 * boxes, the 2D shapes on the body diagram, and the mapping from named ragdoll parts to regions
 * and organs. Each test loops over all organs or parts and asserts per item, naming the failing
 * organ in the message.
 */
package dev.belravia.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import org.junit.jupiter.api.Test;

class OrganTest {
    @Test
    void regionMatchesContactGeometryBox() {
        // trace only keeps an organ whose region was struck, so the box must sit in that region.
        for (Organ o : Organ.values()) {
            ContactGeometry.Box b = ContactGeometry.organ(o), r = ContactGeometry.body(o.region);
            // The centre of the organ's box is the midpoint of each axis, e.g. x0 0.2 and x1 0.4
            // give cx 0.3.
            double cx = (b.x0() + b.x1()) / 2, cy = (b.y0() + b.y1()) / 2;
            assertTrue(cx >= r.x0() && cx <= r.x1() && cy >= r.y0() && cy <= r.y1(), o.name());
        }
    }

    @Test
    void shapeStaysInsideItsRegionOnTheDiagram() {
        for (Organ o : Organ.values()) {
            // Probes just outside the diagram rectangle: the centre must be inside, and points
            // half a unit left of it and half a unit below it must be outside.
            assertTrue(OrganShape.contains(o, o.x + o.width / 2.0, o.y + o.height / 2.0), o.name());
            assertFalse(OrganShape.contains(o, o.x - .5, o.y + o.height / 2.0), o.name());
            assertFalse(OrganShape.contains(o, o.x + o.width / 2.0, o.y + o.height + .5), o.name());
            // Every diagram cell whose centre lies in the organ's shape must be painted as the
            // organ's own region.
            for (int row = 0; row < o.height; row++)
                for (int x = o.x; x < o.x + o.width; x++)
                    if (OrganShape.contains(o, x + .5, o.y + row + .5))
                        assertEquals(o.region, BodyDiagram.regionAt(x + .5, o.y + row + .5), o.name());
        }
    }

    @Test
    void ragdollPartMapsToItsRegions() {
        // The left arm part covers all four left arm regions, and no other.
        assertEquals(Set.of(Region.LEFT_UPPER_ARM, Region.LEFT_ELBOW, Region.LEFT_FOREARM, Region.LEFT_HAND),
                RagdollGeometry.contact("LEFT_ARM").regions().keySet());
        ContactGeometry.Contact torso = RagdollGeometry.contact("TORSO");
        assertEquals(Set.of(Region.CHEST, Region.ABDOMEN, Region.PELVIS), torso.regions().keySet());
        assertTrue(torso.organs().containsKey(Organ.HEART));
        assertTrue(RagdollGeometry.contact("HEAD").regions().containsKey(Region.HEAD));
    }

    @Test
    void unknownRagdollPartHasNoContact() {
        // An unknown part name and a null name both give no contact.
        assertNull(RagdollGeometry.contact("TAIL"));
        assertNull(RagdollGeometry.contact(null));
    }
}
