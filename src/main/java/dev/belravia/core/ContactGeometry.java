/*
 * Turns a swept segment or an overlap box into contact weights over body regions, organs and
 * bones, using fixed axis-aligned boxes where positive x is the left side. trace inflates each box
 * by the sweep radius and weights it by the share of the segment that lies inside it, while
 * overlap weights each box by the volume it shares with the contact box. Both normalize the region
 * weights but leave the organ weights raw.
 */
package dev.belravia.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps line traces and overlap boxes onto body regions, organs and bones. Organ boxes are
 * weighted along the traced path; bones crossed by the path are listed per contacted region.
 */
public final class ContactGeometry {
    public record Point(double x, double y, double z) {}
    public record Box(double x0, double y0, double z0, double x1, double y1, double z1) {
        /**
         * Grows each side by r, so the segment test on the inflated box also catches paths that
         * pass within r of the original box.
         */
        public Box inflate(Point r) {
            return new Box(x0-r.x, y0-r.y, z0-r.z, x1+r.x, y1+r.y, z1+r.z);
        }
        /**
         * Slab test that clips the segment's parameter range [0,1] on each axis. A run from x=-1
         * to x=1 through [-.25,.25] keeps .375 to .625, so its weight is .25. A touch that leaves
         * zero length still returns 1e-6, so callers count it as a hit.
         */
        public double pathWeight(Point a, Point b) {
            double[] p={a.x,a.y,a.z}, d={b.x-a.x,b.y-a.y,b.z-a.z}, lo={x0,y0,z0}, hi={x1,y1,z1};
            double enter=0, exit=1;
            for (int i=0;i<3;i++) if (Math.abs(d[i])<1e-10) { if(p[i]<lo[i]||p[i]>hi[i]) return 0; }
            else { double t0=(lo[i]-p[i])/d[i], t1=(hi[i]-p[i])/d[i]; enter=Math.max(enter,Math.min(t0,t1)); exit=Math.min(exit,Math.max(t0,t1)); if(exit<enter) return 0; }
            return Math.max(1e-6, exit-enter);
        }
        public double overlap(Box b) {
            return Math.max(0,Math.min(x1,b.x1)-Math.max(x0,b.x0))
                 * Math.max(0,Math.min(y1,b.y1)-Math.max(y0,b.y0))
                 * Math.max(0,Math.min(z1,b.z1)-Math.max(z0,b.z0));
        }
    }
    public record LayerPath(float thickness, List<Bone> bones) {}
    /**
     * empty() looks only at regions, and the two-argument constructor leaves paths empty.
     */
    public record Contact(Map<Region, Double> regions, Map<Organ, Double> organs, Map<Region, LayerPath> paths) {
        public Contact(Map<Region,Double> r, Map<Organ,Double> o) { this(r,o,Map.of()); }
        public boolean empty() { return regions.isEmpty(); }
    }

    /**
     * Limb bones are slabs centred on the region's x midpoint, with half-width .045 for thighs,
     * .06 for hands and feet, and .035 otherwise.
     */
    public static Box bone(Bone b) {
        Region r=b.region; Box o=body(r);
        // Skull, ribs and pelvic ring use fixed boxes, while spine bones span the full height of
        // their region.
        if (b==Bone.SKULL) return box(-.21,.83,-.36,.21,.995,.30);
        if (b.spine()) return box(-.035,o.y0,-.34,.035,o.y1,-.26);
        if (b==Bone.LEFT_RIBS) return box(.08,.60,-.27,.23,.745,.27);
        if (b==Bone.RIGHT_RIBS) return box(-.23,.60,-.27,-.08,.745,.27);
        if (b==Bone.PELVIC_RING) return box(-.22,.435,-.26,.22,.478,.25);
        double c=(o.x0+o.x1)*.5; double w=r.name().endsWith("THIGH")?.045:(r.name().endsWith("HAND")||r.name().endsWith("FOOT"))?.06:.035;
        return box(c-w,o.y0,-.065,c+w,o.y1,.065);
    }

    /** Cosine between the line and the normal of the face it enters, with the direction scaled per axis. */
    public static float incidence(Box box, Point start, Point end) {
        double[] p={start.x,start.y,start.z}, d={end.x-start.x,end.y-start.y,end.z-start.z};
        double[] lo={box.x0,box.y0,box.z0}, hi={box.x1,box.y1,box.z1};
        double enter=0; int axis=-1;
        // The entering face lies on the axis with the latest positive entry time; if there is
        // none, as when the start is already inside, the result is 1.
        for(int i=0;i<3;i++) if(Math.abs(d[i])>1e-10){double t=Math.min((lo[i]-p[i])/d[i],(hi[i]-p[i])/d[i]); if(t>enter){enter=t;axis=i;}}
        if(axis<0)return 1f;
        // Vertical motion counts 1.8 times and depth motion .6 times, so direction (1,1,0)
        // entering an x face gives 1/√4.24 ≈ .49.
        double[] direction={d[0],d[1]*1.8,d[2]*.6};
        double total=Math.sqrt(direction[0]*direction[0]+direction[1]*direction[1]+direction[2]*direction[2]);
        return (float)(Math.abs(direction[axis])/Math.max(1e-10,total));
    }

    private static float thickness(Box box, Point start, Point end) {
        // Clamped to [1,3]: a square-on hit gives 1 and the .49 case gives about 2.06; the .001
        // floor avoids division by zero.
        return Math.max(1f, Math.min(3f, 1f / Math.max(.001f, incidence(box, start, end))));
    }

    private static Box box(double x0,double y0,double z0,double x1,double y1,double z1){return new Box(x0,y0,z0,x1,y1,z1);} 

    public static Box body(Region r){ return switch(r){
        case HEAD->box(-.25,.80,-.42,.25,1,.42); case NECK->box(-.12,.76,-.25,.12,.80,.25);
        case CHEST->box(-.25,.59,-.35,.25,.76,.35); case ABDOMEN->box(-.25,.48,-.35,.25,.59,.35);
        // Arms sit at |x| from .25 to .50 and legs from 0 to .25, with height bands chosen by name
        // suffix; a limb region that matches none of the suffixes falls to the lowest band.
        case PELVIS->box(-.25,.43,-.35,.25,.48,.35); default->{ boolean left=r.left(); double x0=left?0:-.25,x1=left?.25:0,y0,y1; if(r.arm()){x0=left?.25:-.50;x1=left?.50:-.25; if(r.name().endsWith("UPPER_ARM")){y0=.65;y1=.76;}else if(r.name().endsWith("ELBOW")){y0=.59;y1=.65;}else if(r.name().endsWith("FOREARM")){y0=.48;y1=.59;}else{y0=.43;y1=.48;}} else {if(r.name().endsWith("THIGH")){y0=.27;y1=.43;}else if(r.name().endsWith("KNEE")){y0=.22;y1=.27;}else if(r.name().endsWith("SHIN")){y0=.07;y1=.22;}else{y0=.00;y1=.07;}} yield box(x0,y0,-.30,x1,y1,.30);} }; }

    public static Box organ(Organ o){ return switch(o){
        case LEFT_EYE->box(.06,.88,.29,.17,.93,.42); case RIGHT_EYE->box(-.17,.88,.29,-.06,.93,.42);
        case BRAIN->box(-.18,.94,-.30,.18,.99,.28); case HEART->box(-.04,.60,-.12,.10,.67,.15);
        case LEFT_LUNG->box(.08,.61,-.23,.22,.74,.23); case RIGHT_LUNG->box(-.22,.61,-.23,-.08,.74,.23);
        case STOMACH->box(.05,.52,-.06,.21,.58,.25); case LIVER->box(-.22,.54,-.08,-.01,.59,.24);
        case LEFT_KIDNEY->box(.11,.49,-.29,.21,.54,-.12); case RIGHT_KIDNEY->box(-.21,.49,-.29,-.11,.54,-.12);
        case SPLEEN->box(.19,.55,-.15,.24,.59,.05); case PANCREAS->box(-.06,.52,-.16,.12,.55,-.07);
        case GALLBLADDER->box(-.15,.53,.08,-.09,.55,.18); case SMALL_INTESTINE->box(-.10,.48,-.05,.12,.52,.20);
        case LARGE_INTESTINE->box(-.24,.48,.04,-.13,.54,.24); case BLADDER->box(-.07,.44,.06,.07,.48,.23);
        case LEFT_INNER_EAR->box(.18,.88,-.05,.24,.93,.05); case RIGHT_INNER_EAR->box(-.24,.88,-.05,-.18,.93,.05);
        case SPINAL_CORD->box(-.025,.61,-.34,.025,.75,-.27); case DIAPHRAGM->box(-.22,.59,-.23,.22,.61,.23);
        case TRACHEA->box(-.035,.765,.05,.035,.795,.18); case ESOPHAGUS->box(-.025,.765,-.10,.025,.795,-.03);
        case THYROID->box(-.07,.765,.19,.07,.78,.24); case LEFT_ADRENAL->box(.12,.54,-.26,.18,.56,-.15);
        case RIGHT_ADRENAL->box(-.18,.54,-.26,-.12,.56,-.15); }; }

    public static Contact trace(Point a, Point b, Point radius) {
        // Non-finite points or a negative radius yield an empty contact.
        if(!finite(a)||!finite(b)||!finite(radius)||radius.x<0||radius.y<0||radius.z<0) return new Contact(Map.of(),Map.of());
        EnumMap<Region,Double> r=new EnumMap<>(Region.class); EnumMap<Organ,Double> o=new EnumMap<>(Organ.class);
        for(Region x:Region.values()){double w=body(x).inflate(radius).pathWeight(a,b); if(w>0)r.put(x,w);} 
        // An organ counts only when its owning region was also crossed.
        for(Organ x:Organ.values()){double w=organ(x).inflate(radius).pathWeight(a,b); if(w>0&&r.containsKey(x.region))o.put(x,w);} 
        EnumMap<Region,LayerPath> paths=new EnumMap<>(Region.class);
        for(Region region:r.keySet()) {
            List<Bone> bones=Arrays.stream(Bone.values()).filter(x->x.region==region&&bone(x).inflate(radius).pathWeight(a,b)>0).toList();
            // Layer thickness reuses the inflated region box that produced the region weight.
            paths.put(region, new LayerPath(thickness(body(region).inflate(radius), a, b), bones));
        }
        return new Contact(normalize(r),Map.copyOf(o),Map.copyOf(paths));
    }

    public static Contact overlap(Box contact) {
        EnumMap<Region,Double> r=new EnumMap<>(Region.class); EnumMap<Organ,Double> o=new EnumMap<>(Organ.class);
        for(Region x:Region.values()){double w=body(x).overlap(contact); if(w>0)r.put(x,w);} 
        // Unlike trace, there is no organ-to-region filter here and no layer paths are built.
        for(Organ x:Organ.values()){double w=organ(x).overlap(contact); if(w>0)o.put(x,w);} 
        return new Contact(normalize(r),Map.copyOf(o));
    }

    /**
     * Divides each weight by the total and keeps the input order, so {.2, .6} becomes {.25, .75};
     * a non-positive or non-finite total gives an empty map.
     */
    public static <E extends Enum<E>> Map<E,Double> normalize(Map<E,Double> weights) {
        double sum=weights.values().stream().mapToDouble(Double::doubleValue).sum();
        if(sum<=0||!Double.isFinite(sum))return Map.of(); LinkedHashMap<E,Double> result=new LinkedHashMap<>();
        weights.forEach((key,value)->result.put(key,value/sum)); return Collections.unmodifiableMap(result);
    }
    private static boolean finite(Point p){return Double.isFinite(p.x)&&Double.isFinite(p.y)&&Double.isFinite(p.z);}
    private ContactGeometry(){}
}
