/*
 * Picks one of four fixed contact patterns from three dot-product values. upDot above .65 selects
 * the feet and lower legs, and below -.65 the head and neck with the brain. Otherwise a side
 * pattern applies when |leftDot| exceeds .45, and a torso pattern when it does not. The region
 * weights in each pattern sum to 1.
 */
package dev.belravia.core;

import java.util.EnumMap;
import java.util.Map;

/** Maps the body's orientation on landing to the regions and organs that take a fall. */
public final class FallGeometry {
    private FallGeometry() {}

    public static ContactGeometry.Contact contact(double upDot, double leftDot, double frontDot) {
        // Returns null, not an empty contact, when any input is non-finite.
        if(!Double.isFinite(upDot)||!Double.isFinite(leftDot)||!Double.isFinite(frontDot))return null;
        EnumMap<Region,Double>regions=new EnumMap<>(Region.class); EnumMap<Organ,Double>organs=new EnumMap<>(Organ.class);
        if(upDot>.65){regions.put(Region.LEFT_FOOT,.35);regions.put(Region.RIGHT_FOOT,.35);regions.put(Region.LEFT_SHIN,.10);regions.put(Region.RIGHT_SHIN,.10);regions.put(Region.LEFT_KNEE,.05);regions.put(Region.RIGHT_KNEE,.05);} 
        else if(upDot<-.65){regions.put(Region.HEAD,.8);regions.put(Region.NECK,.2);organs.put(Organ.BRAIN,1.0);}
        else if(Math.abs(leftDot)>.45){boolean left=leftDot<0;regions.put(left?Region.LEFT_UPPER_ARM:Region.RIGHT_UPPER_ARM,.35);regions.put(left?Region.LEFT_THIGH:Region.RIGHT_THIGH,.25);regions.put(Region.CHEST,.25);regions.put(Region.PELVIS,.15);organs.put(left?Organ.LEFT_LUNG:Organ.RIGHT_LUNG,1.0);} 
        else {regions.put(Region.CHEST,.4);regions.put(Region.ABDOMEN,.25);regions.put(Region.PELVIS,.2);regions.put(Region.HEAD,.15);if(frontDot>0)organs.put(Organ.SPINAL_CORD,1.0);} 
        return new ContactGeometry.Contact(Map.copyOf(regions),Map.copyOf(organs));
    }
}
