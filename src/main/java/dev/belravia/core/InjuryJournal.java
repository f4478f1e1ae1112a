/*
 * Keeps up to twelve injury entries, newest first, and builds their text by comparing state before
 * and after a hit. A Snapshot stores each organ's severity plus lung collapse and each bone's
 * fracture plus nerve damage. Its record method, called afterward with the same state, lists only
 * the values that rose. Each entry carries a bitmask of contacted regions and an age counter.
 */
package dev.belravia.core;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** Bounded log of injury findings, newest first. */
public final class InjuryJournal {
    public static final int LIMIT=12;
    public record Entry(String source,String summary,int regions,int age){
        /**
         * Strips control characters except newlines, truncates source to 120 and summary to 1600
         * characters, drops mask bits beyond the region count, and clamps age to [0, 604800].
         */
        public Entry{source=clean(source,120);summary=clean(summary,1600);regions&=(1<<Region.values().length)-1;age=Math.clamp(age,0,604800);}
        public boolean includes(Region r){return (regions&(1<<r.ordinal()))!=0;}
    }
    private final ArrayDeque<Entry> entries=new ArrayDeque<>();
    public List<Entry> entries(){return List.copyOf(entries);} 
    /**
     * Blank summaries are ignored; past LIMIT, the oldest entries are dropped from the tail.
     */
    public void add(Entry entry){ if(entry.summary().isBlank())return; entries.addFirst(entry); while(entries.size()>LIMIT)entries.removeLast(); }
    /**
     * Records are immutable, so aging rebuilds every entry with its age one higher, capped at
     * 604800.
     */
    public void age(){List<Entry>copy=entries.stream().map(e->new Entry(e.source,e.summary,e.regions,Math.min(604800,e.age+1))).toList(); entries.clear(); entries.addAll(copy);}
    public void clear(){entries.clear();}
    private static String clean(String s,int limit){ if(s==null)return ""; return s.replaceAll("[\\p{Cntrl}&&[^\\n]]","").substring(0,Math.min(limit,s.replaceAll("[\\p{Cntrl}&&[^\\n]]","").length())); }

    public static Snapshot capture(InjuryState state){return new Snapshot(state);}
    public static final class Snapshot {
        private final EnumMap<Organ,Float> organs=new EnumMap<>(Organ.class);
        private final EnumMap<Bone,Float> bones=new EnumMap<>(Bone.class);
        Snapshot(InjuryState state){for(Organ o:Organ.values())organs.put(o,state.organ(o).severity+state.organ(o).lungCollapse);for(Bone b:Bone.values())bones.put(b,state.bone(b).fracture+state.bone(b).nerveDamage);}
        public void record(InjuryState state,String source,InjuryState.Kind kind,Collection<Region> struck){
            StringBuilder text=new StringBuilder(kind.name().toLowerCase(Locale.ROOT)+" impact; findings immediately after the hit");
            int mask=0;for(Region r:struck)mask|=1<<r.ordinal();
            text.append("\nContacted: ").append(struck.stream().map(r->r.label).collect(Collectors.joining(", ")));
            // The .0001 margin keeps float noise from listing an unchanged organ.
            for(Organ o:Organ.values())if(state.organ(o).severity+state.organ(o).lungCollapse>organs.get(o)+.0001f)text.append("\nOrgan affected: ").append(o.label).append(" — ").append(state.organDescription(o));
            for(Bone b:Bone.values())if(state.bone(b).fracture+state.bone(b).nerveDamage>bones.get(b)+.0001f)text.append("\nBone/nerve finding: ").append(b.label).append(" — ").append(state.boneStatus(b));
            for(Region r:struck){Injury i=state.get(r);text.append("\n").append(r.label).append(": armor ").append(i.lastArmor==ArmorBallistics.Outcome.NONE?"no recorded stop":i.lastArmor.name().toLowerCase(Locale.ROOT)).append("; ").append(i.lastImpactLayer()).append("; ").append(i.description());}
            // The new entry starts at age 0 and goes through the same add rules.
            state.journal.add(new Entry(source,text.toString(),mask,0));
        }
    }
}
