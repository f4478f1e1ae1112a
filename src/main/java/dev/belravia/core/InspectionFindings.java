/*
 * Turns an InjuryState into View records for the inspection screen, one for each region, bone or
 * organ. Each View holds a title, one status line, an injured flag, detail lines and shorter hover
 * lines. region chooses its status, flag and extra lines by tab, so one region reads differently
 * on the body, muscle and nerve tabs. Views copy their lists, so later changes to the builders'
 * ArrayLists do not reach them.
 */
package dev.belravia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Builds the status, detail and hover text for inspected regions, bones and organs. */
public final class InspectionFindings {
  public enum Tab { BODY, MUSCLES, NERVES }
  public record View(String title, String status, boolean injured, List<String> details, List<String> hover) {
    /**
     * List.copyOf makes unmodifiable copies and throws on a null list or a null element.
     */
    public View { details = List.copyOf(details); hover = List.copyOf(hover); }
  }

  public static View region(InjuryState s, Region r, Tab tab, int page) {
    Injury i = s.get(r); ArrayList<String> lines = new ArrayList<>();
    // A region has internal injury if it holds an injured axial bone, or an organ above .02
    // severity or destroyed.
    boolean internal = Arrays.stream(Bone.values()).anyMatch(b -> b.axial() && b.region == r && s.bone(b).injured())
      || Arrays.stream(Organ.values()).anyMatch(o -> o.region == r && (s.organSeverity(o) > .02F || s.organ(o).destroyed));
    // On the body tab, a region with no surface injury but with internal findings gets a fixed
    // message instead of its own description.
    String status = tab == Tab.MUSCLES ? i.muscleDescription() : tab == Tab.NERVES ? i.nerveDescription()
      : i.injured() ? i.description() : internal ? "No surface injury; internal injury present" : i.description();
    // The flag follows the tab: muscle, tendon and ligament damage on MUSCLES, nerve damage or
    // paralysis of that limb on NERVES, and surface or internal injury on BODY.
    boolean injured = tab == Tab.MUSCLES ? i.muscleTear > .02F || i.muscleStrain > .02F || i.tendonDamage > .02F || i.ligamentDamage > .02F
      : tab == Tab.NERVES ? i.nerveDamage > .02F || i.nerveSevered || (r.arm() && s.armsParalyzed()) || (r.leg() && s.legsParalyzed())
      : i.injured() || internal;
    // Pain shows a grade and a rounded percent; a pain of .456 reads 46%.
    String pain = "Pain: " + InjuryState.painGrade(s.regionPain(r)) + " (" + Math.round(s.regionPain(r)*100) + "%)";
    // Function is the complement of loss; a loss of .25 reads "75% available".
    String function = "Function: " + Math.round((1F - s.regionFunctionLoss(r))*100) + "% available";
    lines.add(pain); lines.add(function); if (i.injured()) lines.add("Stage: " + i.stage().label);
    if (i.burn > .02F) lines.add("Burn: skin damaged; pain and tissue weakness limit use.");
    if (i.infectionRisk() > .02F || i.woundInfection > .02F) lines.add(i.infectionStatus() + " / local burden " + Math.round(i.woundInfection*100) + "%");
    if (s.active(Medicine.ANTIBIOTIC)) lines.add("Antibiotic active: " + s.medicineSeconds(Medicine.ANTIBIOTIC) + "s");
    lines.add(""); lines.add("LAST RECORDED HIT");
    // Only the first journal entry that includes this region is listed; if none does, the heading
    // stands alone.
    s.journal.entries().stream().filter(e -> e.includes(r)).findFirst().ifPresent(e -> lines.add(e.source() + " / " + e.age() + "s of simulation ago"));
    lines.add(i.lastImpactLayer());
    if (i.lastArmor != ArmorBallistics.Outcome.NONE) lines.add("Armor: " + i.lastArmor.name().toLowerCase(Locale.ROOT));
    if (tab == Tab.BODY) {
      lines.add(i.outerLayers());
      // Page 0 leaves out the extra inspection details, and higher pages add them.
      if (page > 0) lines.add(i.inspectionDetails(page));
      for (Bone b : Bone.values()) if (b.axial() && b.region == r && s.bone(b).injured()) lines.add(b.label + ": " + s.boneStatus(b));
      for (Organ o : Organ.values()) if (o.region == r && s.organSeverity(o) > .02F) lines.add(o.label + ": " + s.organDescription(o));
    }
    if (tab == Tab.MUSCLES) lines.add(BodyDiagram.muscleGroup(r));
    if (tab == Tab.NERVES) {
      for (Bone b : Bone.values()) if (b.spine() && b.region == r) lines.add(b.label + ": " + s.bone(b).nerveDescription());
      lines.add(s.neuralStatus());
    }
    // Pulse and vessel findings appear only while their exam timers are above zero.
    if (i.pulseExamSeconds > 0) lines.add(s.pulseFinding(r)); if (i.scanExamSeconds > 0) lines.add(s.vesselFinding(r));
    lines.add(""); lines.add("RECOVERY & CARE"); lines.add(s.recovery.trend(s, r)); lines.add(s.recoveryHint(r)); lines.add(s.recovery.conditions(s, r));
    if (s.recovery.sleeping) lines.add("Sleeping: 50% recovery boost."); if (s.wellRestedSeconds > 0) lines.add("Well rested: " + s.wellRestedSeconds + "s; 40% faster while resting, 15% while active.");
    if (!s.medicationStatus().isEmpty()) lines.add(s.medicationStatus());
    // Hover repeats status, pain and function, and adds infection status under the same .02 test
    // that the detail lines use.
    ArrayList<String> hover = new ArrayList<>(List.of(status, pain, function)); if (i.infectionRisk() > .02F || i.woundInfection > .02F) hover.add(i.infectionStatus());
    return new View(r.label, status, injured, lines, hover);
  }
  public static View bone(InjuryState s, Bone b) {
    Injury i = s.bone(b); String status = s.boneStatus(b);
    ArrayList<String> lines = new ArrayList<>(List.of("Pain: " + InjuryState.painGrade(s.regionPain(b.region)), s.linkedEffect(b.region),
        b.spine() ? "Vertebral fracture and nerve signal damage are separate findings." : b.axial() ? "Rest and trauma support help severe fractures recover." : "Splint support, rest and nutrition help fracture recovery.",
        "", s.recovery.trend(s, b.region), s.recovery.conditions(s, b.region)));
    // A bone counts as injured for fracture or nerve damage above .02, or for amputation.
    return new View(b.label, status, i.fracture > .02F || i.nerveDamage > .02F || i.amputated, lines,
        List.of(status, "Pain: " + InjuryState.painGrade(s.regionPain(b.region)), s.linkedEffect(b.region)));
  }
  public static View organ(InjuryState s, Organ o) {
    String status = s.organDescription(o); String effect = "Effect: " + o.effect();
    // An organ counts as injured above .02 severity or when destroyed, the same test the region
    // view uses for internal injury.
    return new View(o.label, status, s.organSeverity(o) > .02F || s.organ(o).destroyed,
      List.of(effect, "", s.recovery.trend(s, o.region), s.recovery.conditions(s, o.region), "Recovery also depends on blood and oxygen supply."),
      List.of(status, effect));
  }
  private InspectionFindings() {}
}
