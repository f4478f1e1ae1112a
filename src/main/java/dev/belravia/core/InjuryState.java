/*
 * Simulates a body's injuries in three keyed tables (one Injury per body region, one Injury per
 * axial bone, one OrganInjury per organ), together with medicine timers, blood volume, oxygen
 * reserve, consciousness, hearing and gas exposure. Damage enters through hit, hitWeighted,
 * contactHit, the organHit overloads, hardLanding, blastPressure, internalBlast and gasExposure,
 * all of which write into those records. tickSecond must be called once per simulated second to
 * advance bleeding, healing, infection, medicine countdowns and advancePhysiology. Queries such as
 * pain, perfusion, lungLoss, the limb losses and the mobility predicates recompute from the
 * records on every call, so they reflect a hit at once. canTreat gates treat, and clear returns
 * everything to the state the constructor builds.
 */
package dev.belravia.core;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleSupplier;

public final class InjuryState {
    /**
     * Kind decides how a hit is routed. BLUNT and BLAST count as compression in hitWeighted. CUT,
     * PUNCTURE and BLAST open wounds and can reach deep vessels. BURN is excluded from organ
     * trauma, support disturbance and fractures.
     */
    public enum Kind { BLUNT, CUT, PUNCTURE, BURN, BLAST }
    /**
     * Each constant pairs display text with an eligibility case in canTreat and a timer that treat
     * sets on the chosen region.
     */
    public enum Treatment {
        DRESSING("Wound dressing", "Controls external bleeding"), SPLINT("Splint", "Supports fractures"),
        BURN_DRESSING("Burn dressing", "Supports burn recovery"), PRESSURE_DRESSING("Pressure dressing", "Controls heavier external bleeding"),
        WOUND_CLEANSER("Wound cleanser", "Reduces infection risk; does not close wounds"), SUTURE_KIT("Closure kit", "Supports cleaned, dressed noninternal wounds"),
        COMPRESSION_WRAP("Compression wrap", "Supports mild strains and swelling"), COLD_PACK("Cold pack", "Temporarily eases swelling and soft-tissue pain"),
        JOINT_BRACE("Joint brace", "Stabilizes injured ligaments/dislocations; relocation needs trauma support and rest"),
        TENDON_SUPPORT("Tendon support", "Protects an injured tendon during recovery"), REHAB_BAND("Rehabilitation band", "Supports gentle rebuilding after stabilization");
        public final String label, hint;
        Treatment(String label, String hint){this.label=label;this.hint=hint;}
        /**
         * Uses the ROOT locale so the key does not depend on the default locale; for example
         * PRESSURE_DRESSING gives "pressure_dressing".
         */
        public String key(){return name().toLowerCase(Locale.ROOT);}
    }
    /**
     * amputate and restoreLimb replace entries with new Injury objects rather than editing them,
     * so an Injury fetched earlier through get() no longer belongs to this state after either
     * call.
     */
    private final EnumMap<Region, Injury> injuries = new EnumMap<>(Region.class);
    /**
     * Holds only axial bones; bone() sends every other bone to its region's Injury, so limb
     * fractures share the limb's record.
     */
    private final EnumMap<Bone,Injury> axialBones = new EnumMap<>(Bone.class);
    private final EnumMap<Organ, OrganInjury> organs = new EnumMap<>(Organ.class);
    /**
     * Seconds left per medicine. Zero means inactive, and setMedicineSeconds keeps each value
     * within 0..m.seconds.
     */
    private final EnumMap<Medicine, Integer> medicines = new EnumMap<>(Medicine.class);
    public boolean crawlPoseOwned, handPreferenceOwned, preferredLeftHand, paralysisRagdollRequested;
    /**
     * The three values fall each tickSecond by .006, .012 and .003, floored at zero; gasExposure
     * caps gasIrritation at .85.
     */
    public float acousticTrauma, gasIrritation, gasBurden;
    public int ringingSeconds;
    /**
     * blood runs on a 0..100 scale and starts full. Status and ability thresholds compare it
     * directly, for example below 45 reads as severe blood loss and 35 is the minimum for
     * sprinting.
     */
    public float infection, blood = 100;
    public final SurvivalNeeds needs = new SurvivalNeeds();
    public final PainMedication painMedication = new PainMedication();
    /** Seconds of boosted recovery left after a completed night's rest. */
    public int wellRestedSeconds;
    /** Day of the most recent night's rest counted by this state. */
    public long lastRestedDay = Long.MIN_VALUE;

    /** Applies a night's rest once per day; fainted or already-counted nights give no bonus. */
    public boolean finishNight(long day) {
        // Any first day passes against the Long.MIN_VALUE start, while repeated or earlier days
        // are refused. A fainted call returns before the day is recorded, so the same day can
        // still count once after waking.
        if (day <= lastRestedDay || fainted()) return false;
        lastRestedDay = day;
        // tickSecond spends these seconds as a healing multiplier: 1.4 while resting, 1.15
        // otherwise.
        wellRestedSeconds = 300;
        exertionFatigue = Math.max(0, exertionFatigue - 0.25f);
        // Each region loses .15 muscle fatigue, floored at zero; for example .1 becomes 0, not
        // -.05.
        for (Region r : Region.values()) get(r).muscleFatigue = Math.max(0, get(r).muscleFatigue - 0.15f);
        return true;
    }

    /** The strongest active pain reduction applies; the underlying injuries are unchanged. */
    public float painMultiplier() {
        // Taking the minimum keeps only the stronger reduction instead of stacking both. For
        // example, a medication multiplier of .7 with pain relief active gives .55.
        return Math.min(painMedication.multiplier(), this.active(Medicine.PAIN_RELIEF) ? 0.55f : 1f);
    }
    /**
     * Region pain is the worst of the region's own pain and the pain of any axial bone assigned to
     * that region. That worst value is scaled by painMultiplier and clamped to 0..1.
     */
    public float regionPain(Region r){float pain=get(r).painSeverity();
        for(Bone b:Bone.values()) if(b.axial() && b.region==r) pain=Math.max(pain,bone(b).painSeverity());
        return Injury.clamp(pain*painMultiplier(),0,1);
    }
    /**
     * Movement and action penalties share one PainLimits curve, scaled by .5 and .7 respectively.
     */
    public float painMovementLoss(){return PainLimits.loss(pain())*.5f;}
    public float painActionLoss(){return PainLimits.loss(pain())*.7f;}
    /**
     * Overall pain is the single worst region rather than a sum, so many mild injuries do not add
     * up to severe pain.
     */
    public float pain(){float n=0;for(Region r:Region.values())n=Math.max(n,regionPain(r));return n;}
    /**
     * The .7 and .35 bounds are inclusive and the .02 bound is exclusive, so exactly .35 reads
     * "moderate".
     */
    public static String painGrade(float pain){return pain>=.7f?"severe":pain>=.35f?"moderate":pain>.02f?"mild":"none";}
    /**
     * The grade uses the raw value and the percent is rounded, so a pain of .347 reads "mild
     * (35%)".
     */
    public String painStatus(){return "Pain: "+painGrade(pain())+" ("+Math.round(pain()*100)+"%)";}
    /** 0..1 share of body area, weighted by burn severity. */
    public float burnBurden(){float n=0,area=0;for(Region r:Region.values()){float cellArea=r.width*r.height;area+=cellArea;if(!get(r).amputated||get(r).stump) n+=cellArea*Injury.clamp(get(r).burn/3,0,1);}return n/area;}
    /**
     * The bands are inclusive at .65, .3 and .15.
     */
    public String infectionStatus(){return infection>=.65f?"Severe infection / fever":infection>=.3f?"Infection / fatigue":infection>=.15f?"Early infection":"No established infection";}
    /**
     * Active pain medication takes priority over the pain-relief medicine. An empty string means
     * neither is running.
     */
    public String medicationStatus(){return painMedication.busy()?painMedication.status():this.active(Medicine.PAIN_RELIEF)?"Pain relief active: "+medicineSeconds(Medicine.PAIN_RELIEF)+"s":"";}

    /**
     * Within this class these are only set by clear; -1 is the reset value of selected and
     * careTargetId.
     */
    public int selected=-1, treatmentTicks, treatmentHand;
    public final InjuryJournal journal=new InjuryJournal();
    public final RecoveryTimeline recovery=new RecoveryTimeline();
    /** Seconds of injury simulation since the last clear. */
    public int runtimeSeconds;
    /** Monotonic physiological/structural change count; treatment-only interaction does not advance it. */
    public int damageRevision;
    public int careTargetId=-1;
    /**
     * oxygenReserve stays in 0..1 and drifts toward a target in advancePhysiology. impactFocus
     * drops to zero when impactFocusSeconds runs out.
     */
    public float oxygenReserve = 1f, impactFocus; public int faintSeconds, faintCooldown, impactFocusSeconds;
    /**
     * advancePhysiology sets this back to NONE once the character is awake and waking has
     * finished.
     */
    public BlackoutStatus.Cause blackoutCause=BlackoutStatus.Cause.NONE;
    /** Sum of recent head-impact loads; it decays each second and can trigger a blackout. */
    public float headImpactAccumulation;
    /**
     * pendingConcussionDelay counts down one per second. When it reaches zero,
     * pendingConcussionSeconds becomes the active concussion time. breathlessSeconds lowers the
     * oxygen target while it lasts.
     */
    public int concussionSeconds, wakingSeconds, breathlessSeconds, pendingConcussionDelay, pendingConcussionSeconds;
    /**
     * The three activity values are per-second peaks that tickSecond reads and then zeroes. A
     * rescueLoad of .5 or more disables hands, and any nonzero rescueLoad forbids jumping.
     */
    public float exertionFatigue, rescueLoad, legActivity, leftArmActivity, rightArmActivity;

    /**
     * Filling every table up front means get, bone, organ and medicineSeconds always find an entry
     * for their keys.
     */
    public InjuryState(){for(Region r:Region.values())injuries.put(r,new Injury());
        for(Bone b:Bone.values())if(b.axial())axialBones.put(b,new Injury());
        for(Organ o:Organ.values())organs.put(o,new OrganInjury());
        for(Medicine m:Medicine.values())medicines.put(m,0);}
    public Injury get(Region r){return injuries.get(r);}
    public Injury bone(Bone b){return b.axial() ? axialBones.get(b) : get(b.region);}
    /**
     * Amputated limbs report the region description. Fractured axial bones point to trauma support
     * and rest, while limb fractures show splinted or unsupported from splintSeconds. Spinal
     * levels add nerve text when nerveDamage exceeds .02.
     */
    public String boneStatus(Bone b){if(!b.axial()&&get(b.region).amputated)return get(b.region).description();Injury i=bone(b);return i.effectiveFracture().label+(i.fracture>.02f?(b.axial()?"; trauma support and rest":i.splintSeconds>0?"; splinted":"; unsupported"):"")+(b.spine()&&i.nerveDamage>.02f?"; "+i.nerveDescription():"");}

    /**
     * Works on the ratio of load to the bone's loadScale; a ratio below 5 is ignored. From 5 to 11
     * gives STABLE, 11 to 18 DISPLACED, and 18 or more COMMINUTED. Example: loadScale 2 and load
     * 24 give ratio 12, so DISPLACED, and fracture becomes max(old, min(3, .5+12*.09)) = 1.58.
     */
    private void fractureBone(Bone b,float load){if(!Float.isFinite(load)||load<5*b.loadScale)return;Injury i=bone(b);float ratio=load/b.loadScale;
        FractureType type=ratio>=18?FractureType.COMMINUTED:ratio>=11?FractureType.DISPLACED:FractureType.STABLE;
        // The type only ever upgrades. Every qualifying load still resets the splint timer and
        // integrity, so an existing splint must be reapplied.
        i.fracture=Math.max(i.fracture,Math.min(3f,.5f+ratio*.09f));if(type.ordinal()>i.effectiveFracture().ordinal())i.fractureType=type;i.splintSeconds=0;i.splintIntegrity=0;
        // High-ratio spine, rib and pelvic fractures extend to nerves, lungs or pelvic vessels.
        if(b.spine()&&ratio>=14)injureSpinalNerves(b,Math.min(.95f,(ratio-14)*.025f),false);
        // At ratio 18 the rib break is comminuted: the lung on the same side takes min(.35,
        // 4*.012) = .048 damage and, because the break is comminuted, also a .12 collapse.
        if((b==Bone.LEFT_RIBS||b==Bone.RIGHT_RIBS)&&ratio>=14){Organ lung=b==Bone.LEFT_RIBS?Organ.LEFT_LUNG:Organ.RIGHT_LUNG;organ(lung).damage(lung,Math.min(.35f,(ratio-14)*.012f),type==FractureType.COMMINUTED);if(type==FractureType.COMMINUTED)organ(lung).collapseLung(.12f);}
        // Adds .08 vein damage and .025 artery damage to the PELVIS region, each capped at 1,
        // which raises that region's bleeding.
        if(b==Bone.PELVIC_RING&&ratio>=18){Injury pelvis=get(Region.PELVIS);pelvis.veinDamage=Math.min(1,pelvis.veinDamage+.08f);pelvis.arteryDamage=Math.min(1,pelvis.arteryDamage+.025f);}}

    /**
     * A severed level always counts as 1, whatever its nerveDamage value.
     */
    public float spinalSeverity(Bone b){return bone(b).nerveSevered?1:bone(b).nerveDamage;}
    // Any complete cervical loss blocks arms as well as legs.
    public boolean armsParalyzed(){return spinalSeverity(Bone.CERVICAL_SPINE)>=.98f;}
    /**
     * Any spinal level, or spinal-cord organ severity, at .98 or more blocks the legs; cervical
     * loss implies leg loss too.
     */
    public boolean legsParalyzed(){return armsParalyzed()||spinalSeverity(Bone.THORACIC_SPINE)>=.98f||spinalSeverity(Bone.LUMBAR_SPINE)>=.98f||organ(Organ.SPINAL_CORD).severity>=.98f;}

    // First structural reason that blocks use of a limb segment; empty when there is none.
    private String limbBlock(Injury i){if(i.amputated)return"amputated limb";if(i.dislocated)return"dislocated joint";if(i.tissuePressure>=.85f)return"critical tissue pressure";if(i.nerveSevered||i.nerveDamage>=.85f)return"nerve signal loss";if(i.effectiveFracture().ordinal()>=FractureType.STABLE.ordinal())return"fracture";if(i.muscleTear>=.75f||i.tendonDamage>=.75f||i.ligamentDamage>=.85f)return"severe muscle / tendon / joint injury";if(i.ischemia>=.8f)return"circulation failure";return"";}
    /** Non-empty string identifies the actual blocking structure shown on the character model. */
    public String armBlockReason(boolean left){if(fainted())return"fainted";if(armsParalyzed())return"neck / spinal nerve damage";for(Region r:Region.values())if(r.arm()&&r.left()==left){String reason=limbBlock(get(r));if(!reason.isEmpty())return r.label+": "+reason;if(regionPain(r)>=.90f)return r.label+": overwhelming pain";}return"";}
    /**
     * Besides a clear block reason, the hand needs rescueLoad below .5.
     */
    public boolean handUsable(boolean left){return rescueLoad<.5f&&armBlockReason(left).isEmpty();}
    /**
     * Applies the same structural and .90 pain tests as the arms to each leg region on one side,
     * but returns only a yes or no.
     */
    public boolean legUsable(boolean left){if(fainted()||legsParalyzed())return false;for(Region r:Region.values())if(r.leg()&&r.left()==left&&(!limbBlock(get(r)).isEmpty()||regionPain(r)>=.90f))return false;return true;}
    // Displaced or worse fractures of the spine or pelvic ring block movement.
    public boolean unstableAxial(){for(Bone b:new Bone[]{Bone.CERVICAL_SPINE,Bone.THORACIC_SPINE,Bone.LUMBAR_SPINE,Bone.PELVIC_RING})if(bone(b).effectiveFracture().ordinal()>=FractureType.DISPLACED.ordinal())return true;return false;}
    // Any fracture of an axial bone other than the skull.
    public boolean axialFracture(){for(Bone b:Bone.values())if(b.axial()&&b!=Bone.SKULL&&bone(b).fracture>.02f)return true;return false;}
    public boolean canUseArms(){return handUsable(true)||handUsable(false);}
    public boolean bothArmsUsable(){return handUsable(true)&&handUsable(false);}
    public boolean fullParalysis(){return armsParalyzed()&&legsParalyzed();}
    /**
     * Losing either foot forces crawling even when the other leg is sound.
     */
    public boolean needsCrawl(){return unstableAxial()||legsParalyzed()||(!legUsable(true)&&!legUsable(false))||get(Region.LEFT_FOOT).amputated||get(Region.RIGHT_FOOT).amputated;}
    /**
     * At least one usable arm is required. Because unstableAxial also forces needsCrawl, an
     * unstable spine or pelvis leaves the character needing to crawl but unable to.
     */
    public boolean canCrawl(){return needsCrawl()&&canUseArms()&&!unstableAxial()&&!fainted();}
    /**
     * When crawling is not needed, needsCrawl has already shown that at least one leg is usable.
     */
    public boolean canMove(){return !fainted()&&!unstableAxial()&&(needsCrawl()?canCrawl():(legUsable(true)||legUsable(false)));}
    /**
     * Requires rescueLoad exactly 0, both legs usable, no non-skull axial fracture and pain below
     * .65.
     */
    public boolean canJump(){return rescueLoad==0&&!needsCrawl()&&legUsable(true)&&legUsable(false)&&!axialFracture()&&pain()<.65f&&!fainted();}
    /**
     * Builds on canJump and adds limits on pain, infection, breath, waking, awareness, needs,
     * oxygen, running loss, chest, heart and blood. A blood value of exactly 35 still allows
     * sprinting.
     */
    public boolean canSprint(){return canJump()&&pain()<.55f&&infection<.65f&&breathlessSeconds==0&&wakingSeconds==0&&awarenessLoss()<.35f&&!needs.sprintLimited()&&oxygenLoss()<=.65f&&runningLoss()<=.4f&&chestLoss()<=.6f&&heartLoss()<=.65f&&blood>=35;}
    /**
     * Base speed is .18 with both arms or .09 with one, reduced by the smaller of the two arm
     * losses, with the reduction capped at 70%. Example: both arms usable with losses .2 and .5
     * give .18*(1-.2) = .144.
     */
    public float crawlSpeed(){return canCrawl()?(bothArmsUsable()?.18f:.09f)*(1-Math.min(.7f,Math.min(armLoss(true),armLoss(false)))):0;}

    /**
     * Only splintable regions can be amputated, and a region that is already amputated returns
     * false.
     */
    public boolean amputate(Region site){
        if(!site.canSplint()||get(site).amputated)return false;
        // Every limb segment supplied through the site goes missing with it.
        for(Region r:Region.values()) if(r.canSplint()&&Arrays.asList(VascularPath.supply(r)).contains(site)) { Injury missing=new Injury(); missing.amputated=true; injuries.put(r, missing);
        }
        // The stump gets a maximal internal wound, fully damaged vessels and a severed nerve, so
        // it bleeds and scars until treated. damageRevision advances so observers notice the
        // change.
        Injury i=get(site);i.stump=true;i.wound=3;i.woundDepth=TissueDepth.INTERNAL;i.arteryDamage=1;i.veinDamage=1;i.nerveDamage=1;i.nerveSevered=true;i.pendingScar=1;damageRevision++;return true;
    }

    /** Reattach only through this state's vascular model: it cannot graft over a blocked proximal segment,
    * and a fully detached limb/lower assembly enters as one coherent replacement. */
    public boolean restoreLimb(Region site) {
        // Only a splintable region that is currently amputated can be restored.
        if (!site.canSplint() || !get(site).amputated) return false;
        // Refuses while any upstream segment on the site's supply path is still missing, so a hand
        // cannot be restored onto a missing forearm.
        for (Region upstream : VascularPath.supply(site)) if (upstream != site && get(upstream).amputated) return false;
        // The site and everything downstream get fresh Injury records, so the restored limb starts
        // with no injuries.
        for (Region r : Region.values()) if (r.canSplint() && Arrays.asList(VascularPath.supply(r)).contains(site)) injuries.put(r, new Injury());
        damageRevision++;
        return true;
    }
    // A cervical lesion cancels most volitional movement below the injury even without shattering the spine.
    public float spineArmLoss(){return Math.max(organ(Organ.SPINAL_CORD).severity*.35f, spinalSeverity(Bone.CERVICAL_SPINE)*.85f);}
    /**
     * The worst spinal level weighs .9 and cord severity .65, and the larger of the two is taken.
     * Pelvic bone loss adds .15 of its value, and the total is capped at .95. Example: thoracic .6
     * with nothing else gives .54.
     */
    public float spineLegLoss(){return Math.min(.95f,bone(Bone.PELVIC_RING).boneLoss()*.15f+Math.max(organ(Organ.SPINAL_CORD).severity*.65f,Math.max(spinalSeverity(Bone.CERVICAL_SPINE),Math.max(spinalSeverity(Bone.THORACIC_SPINE),spinalSeverity(Bone.LUMBAR_SPINE)))*.9f));}

    /** Adds nerve damage at one spinal level; a severing injury makes the loss complete. */
    public void injureSpinalNerves(Bone b,float amount,boolean severed){if(!b.spine()||!Float.isFinite(amount)||amount<=0)return;Injury i=bone(b);i.nerveDamage=Math.min(1,i.nerveDamage+amount);if(severed){i.nerveSevered=true;i.nerveDamage=1;}}
    /** Inspector text names the structure most responsible for an impairment instead of implying a neural lesion. */
    public String linkedEffect(Region r){if(get(r).amputated)return get(r).description();if(r.leg()&&legsParalyzed())return"Movement blocked by spinal signal loss.";if(r.arm()&&armsParalyzed())return"Arm use blocked by cervical signal loss.";if((r.arm()||r.leg())&&perfusion(r)<.5f)return"Upstream vessel / circulation injury limits this tissue.";if(r==Region.CHEST&&lungLoss()>.2f)return"Ribs, lungs, airway and spinal nerves affect breathing.";if(oxygenDelivery()<.5f)return"Poor oxygen / circulation slows tissue recovery.";return"Function depends on bones, nerves, muscles and circulation.";}
    /**
     * Reports complete impairment when the paralysis thresholds are met, and incomplete impairment
     * once spineLegLoss exceeds .2.
     */
    public String neuralStatus(){return armsParalyzed()?"Complete cervical impairment: arms and legs":legsParalyzed()?"Complete lower spinal impairment: legs":spineLegLoss()>.2f?"Incomplete spinal impairment":"Spinal function preserved";}

    /**
     * The spinal cord reports the worst of its organ severity and all three spinal levels; lungs
     * report breathingLoss instead of raw severity.
     */
    public float organSeverity(Organ o){return o==Organ.SPINAL_CORD?Math.max(organ(o).severity,Math.max(spinalSeverity(Bone.CERVICAL_SPINE),Math.max(spinalSeverity(Bone.THORACIC_SPINE),spinalSeverity(Bone.LUMBAR_SPINE)))):o==Organ.LEFT_LUNG||o==Organ.RIGHT_LUNG?organ(o).breathingLoss():organ(o).severity;}
    public String organDescription(Organ o){return o==Organ.SPINAL_CORD?neuralStatus()+"; inspect Nerves for injury level.":organ(o).description();}
    /**
     * The spinal cord uses three fixed colours split at severities .7 and .02; other organs use
     * their own color().
     */
    public int organColor(Organ o){return o==Organ.SPINAL_CORD?(organSeverity(o)>.7f?0xff374d96:organSeverity(o)>.02f?0xff67b9d1:0xff68bba8):organ(o).color();}

    public OrganInjury organ(Organ o){return organs.get(o);}
    public int medicineSeconds(Medicine m){return medicines.get(m);}
    /**
     * Math.clamp keeps stored seconds within 0..m.seconds, so the countdown in tickSecond never
     * goes negative.
     */
    public void setMedicineSeconds(Medicine m,int seconds){medicines.put(m,Math.clamp(seconds,0,m.seconds));}
    public boolean active(Medicine m){return medicineSeconds(m)>0;}
    /**
     * An active medicine cannot be restarted or extended. Pain relief is also refused while pain
     * medication is busy. On success the full duration is set.
     */
    public boolean takeMedicine(Medicine m){if(active(m)||m==Medicine.PAIN_RELIEF&&painMedication.busy())return false;medicines.put(m,m.seconds);return true;}

    public void organHit(Region region,Kind kind,float magnitude,float chanceRoll,float selectionRoll){organHit(region,kind,magnitude,chanceRoll,selectionRoll,TissueDepth.INTERNAL);}
    /**
     * Picks one organ from the region in enum order by scaling selectionRoll; the clamp makes a
     * roll of 1.0 choose the last organ. Example: 3 organs and a roll of .5 give index 1. Regions
     * without organs do nothing.
     */
    public void organHit(Region region,Kind kind,float magnitude,float chanceRoll,float selectionRoll,TissueDepth cap){Organ[] choices=Arrays.stream(Organ.values()).filter(o->o.region==region).toArray(Organ[]::new);if(choices.length==0)return;Organ o=choices[Math.clamp((int)(selectionRoll*choices.length),0,choices.length-1)];organHit(o,kind,magnitude,chanceRoll,cap);}
    public void organHit(Organ o,Kind kind,float magnitude,float chanceRoll){organHit(o,kind,magnitude,chanceRoll,TissueDepth.INTERNAL);}

    public void organHit(Organ o,Kind kind,float magnitude,float chanceRoll,TissueDepth cap){organContactHit(o,kind,magnitude,chanceRoll,cap,null,1);}
    public void organContactHit(Organ o,Kind kind,float magnitude,float chanceRoll,TissueDepth cap,ContactGeometry.LayerPath path,float weight){
        // Non-finite or non-positive magnitudes and weights are ignored, and weights above 1 are
        // treated as 1.
        if(!Float.isFinite(magnitude)||magnitude<=0||!Float.isFinite(weight)||weight<=0)return;weight=Math.min(1,weight);
        // Light or depth-capped hits to an eye cause at most minor damage.
        if(o.eye()&&(magnitude<3||cap!=TissueDepth.INTERNAL)){if(kind!=Kind.BURN&&chanceRoll<.25f&&!organ(o).destroyed&&organ(o).severity<.25f)organ(o).severity=Math.min(.25f,organ(o).severity+magnitude*weight*.025f);return;}
        // With no contact path, the organ is assumed to lie behind bone.
        boolean boneContact=path==null||!path.bones().isEmpty();
        LayeredImpact.Result impact=LayeredImpact.resolve(LayeredImpact.organProfile(o,boneContact),kind,magnitude,cap,path==null?1:path.thickness());
        // Only loads that resolve to internal depth reach the organ, scaled by the organ's weight.
        if(impact.depth()==TissueDepth.INTERNAL) organHitReached(o,kind,impact.internal()*weight,chanceRoll);
    }
    private void organHitReached(Organ o,Kind kind,float magnitude,float chanceRoll){
        // Cuts count as piercing only from magnitude 3 upward.
        boolean piercing=kind==Kind.PUNCTURE||kind==Kind.BLAST||(kind==Kind.CUT&&magnitude>=3);
        if(kind==Kind.BURN||magnitude<(piercing?.25f:1.5f))return;
        // Example: a puncture of magnitude 2 passes the .25 floor; its chance is min(.85, .22+.12)
        // = .34, so a roll of .3 does damage and a roll of .4 does not.
        float chance=Math.min(.85f,(piercing?.22f:.08f)+magnitude*.06f);if(chanceRoll>=chance)return;
        // Continuing that example, trauma = min(1, 2*.11) = .22.
        float trauma=Math.min(1,magnitude*(piercing?.11f:.065f));organ(o).damage(o,trauma,piercing);
        // Lungs collapse on any piercing hit, or on blunt trauma of .30 or more, by 35% of the
        // trauma.
        if((o==Organ.LEFT_LUNG||o==Organ.RIGHT_LUNG)&&(piercing||trauma>=.30f))organ(o).collapseLung(trauma*.35f);
        // Spinal-cord hits also injure the thoracic level. Severing requires a piercing magnitude
        // of 12 or more and an organ severity of .95 or more after the damage just applied.
        if(o==Organ.SPINAL_CORD)injureSpinalNerves(Bone.THORACIC_SPINE,trauma,piercing&&magnitude>=12&&organ(o).severity>=.95f);
        // Blunt hits of 5 or more make these organs bleed internally; the spleen gains .4 of the
        // trauma and the others .2.
        if(kind==Kind.BLUNT&&magnitude>=5)switch(o){
            case LIVER,SPLEEN,LEFT_KIDNEY,RIGHT_KIDNEY,LEFT_LUNG,RIGHT_LUNG->{organ(o).internalBleeding=Math.min(1,organ(o).internalBleeding+trauma*(o==Organ.SPLEEN?.4f:.2f));}default->{}
        }
    }
    public boolean contactHit(String family,ContactGeometry.Contact contact,Kind kind,float magnitude,DoubleSupplier random,float fractureThreshold){return contactHit(family,contact,kind,magnitude,random,fractureThreshold,TissueDepth.INTERNAL);}
    /**
     * Keeps only contact regions whose firstAidPart matches family, and returns false when none
     * match. The remaining weights are normalized, so the shares sum to the full magnitude.
     */
    public boolean contactHit(String family,ContactGeometry.Contact contact,Kind kind,float magnitude,DoubleSupplier random,float fractureThreshold,TissueDepth cap){
        EnumMap<Region,Double> regional=new EnumMap<>(Region.class);
        contact.regions().forEach((r,w)->{if(r.firstAidPart.equals(family))regional.put(r,w);});
        if(regional.isEmpty())return false;
        ContactGeometry.normalize(regional).forEach((r,w)->{
            // Each region receives its own random fracture roll and its own contact path.
            float dose=(float)(magnitude*w); hit(r,kind,dose,(float)random.getAsDouble(),fractureThreshold,cap,contact.paths().get(r));
            EnumMap<Organ,Double> targets=new EnumMap<>(Organ.class);contact.organs().forEach((o,ow)->{if(o.region==r)targets.put(o,ow);});
            // Organ weights are normalized within each region. Every organ receives the whole
            // regional dose, scaled inside organContactHit by its weight, and draws a separate
            // random roll.
            ContactGeometry.normalize(targets).forEach((o,ow)->organContactHit(o,kind,dose,(float)random.getAsDouble(),cap,contact.paths().get(r),ow.floatValue()));
        }); return true;
    }

    /**
     * Adds .035 of each organ's internalBleeding to the per-second loss.
     */
    public float internalBleeding(){float n=0;for(OrganInjury o:organs.values())n+=o.internalBleeding*.035f;return n;}
    public LayeredImpact.Result hit(Region region,Kind kind,float magnitude,float fractureRoll,float fractureThreshold){return hit(region,kind,magnitude,fractureRoll,fractureThreshold,TissueDepth.INTERNAL);}
    public LayeredImpact.Result hit(Region region,Kind kind,float magnitude,float fractureRoll,float fractureThreshold,TissueDepth cap){return hit(region,kind,magnitude,fractureRoll,fractureThreshold,cap,null);}
    public LayeredImpact.Result hit(Region region,Kind kind,float magnitude,float fractureRoll,float fractureThreshold,TissueDepth cap,ContactGeometry.LayerPath path){return hitWeighted(region,kind,magnitude,1,fractureRoll,fractureThreshold,cap,path);}
    /** Applies one share of a dose to a region's tissue layers and bones. */
    public LayeredImpact.Result hitWeighted(Region region,Kind kind,float magnitude,float share,float fractureRoll,float fractureThreshold,TissueDepth cap,ContactGeometry.LayerPath path){
        // Shares are clamped to 0..1, and BLUNT and BLAST count as compression.
        share=Injury.clamp(share,0,1);boolean compression=kind==Kind.BLUNT||kind==Kind.BLAST;
        LayeredImpact.Profile profile=LayeredImpact.profile(region);
        // Sharp hits whose contact path misses bone leave the bone layer out.
        if(path!=null&&path.bones().isEmpty()&&!compression)profile=profile.withoutBone();
        LayeredImpact.Result layers=LayeredImpact.resolve(profile,kind,magnitude,cap,path==null?1:path.thickness());
        // Scale every layer's load by this region's share of the dose.
        layers=new LayeredImpact.Result(layers.skin()*share,layers.fat()*share,layers.muscle()*share,layers.bone()*share,layers.internal()*share,layers.depth(),layers.deepest(),layers.boneContact());
        magnitude*=share;
        // Invalid doses and already-amputated regions return a zero-magnitude resolution and
        // change nothing.
        if(!Float.isFinite(magnitude)||magnitude<=0||get(region).amputated)return LayeredImpact.resolve(region,kind,0,cap);
        // A traumatic amputation needs a splintable region, no depth cap, a CUT or BLAST, a shared
        // magnitude of 32 or more and a roll below .12. It returns straight away without the other
        // tissue effects.
        if(region.canSplint()&&cap==TissueDepth.INTERNAL&&(kind==Kind.CUT||kind==Kind.BLAST)&&magnitude>=32&&fractureRoll<.12f){amputate(region);return layers;}
        // Resetting the exam timers makes pulseFinding and vesselFinding report unexamined again
        // after any new hit.
        Injury i=get(region);i.recoverySeconds=0;i.scanExamSeconds=0;i.pulseExamSeconds=0;
        // Non-thermal loads disturb applied supports.
        if(kind!=Kind.BURN)i.disturbSupports(magnitude);
        // The dose grows .3 per unit of magnitude and stops at 2.5, which it reaches at magnitude
        // of about 8.3.
        float dose=Math.min(2.5f,magnitude*.30f);TissueDepth depth=layers.depth();i.lastLayer=layers.deepest();
        i.fatTrauma=Math.min(3,i.fatTrauma+layers.fat()*.07f);
        float muscleLoad=layers.muscle(),boneLoad=layers.bone();
        // Every chance check in this method reuses the same fractureRoll, so a low roll favours
        // dislocation, vessel damage and fracture together. Dislocation chance is min(.35,
        // .012*magnitude); magnitude 10 gives .12.
        if(compression&&magnitude>=8&&joint(region)&&fractureRoll<Math.min(.35f,magnitude*.012f))dislocate(region);
        if(compression&&region==Region.HEAD)headImpact(boneLoad*.65f+layers.internal()*.35f);
        // Breathless time is the rounded value of twice the muscle load, capped at 20 seconds; a
        // load of 4 gives 8 seconds. It never shortens an existing value.
        if(compression&&region==Region.CHEST&&muscleLoad>=3)breathlessSeconds=Math.max(breathlessSeconds,Math.min(20,Math.round(muscleLoad*2)));
        i.pendingSwelling=Math.min(1,i.pendingSwelling+dose*.12f);
        if((kind==Kind.CUT||kind==Kind.PUNCTURE||kind==Kind.BLAST)&&depth.ordinal()>=TissueDepth.DEEP.ordinal()){
            // Example: a muscle load of 3 gives a vein chance of .235. Artery damage then also
            // needs a load of at least 1.3 and a roll below .235*.45, about .106.
            float chance=Math.min(.75f,.10f+muscleLoad*.045f);
            if(fractureRoll<chance){
                i.veinDamage=Math.min(1,i.veinDamage+muscleLoad*.04f);
                if(muscleLoad>=1.3f&&fractureRoll<chance*.45f)i.arteryDamage=Math.min(1,i.arteryDamage+muscleLoad*.035f);
                // Vessel damage cancels the pressure dressing, so canTreat allows a new one.
                i.pressureSeconds=0;}
        }
        // Blunt or blast muscle loads of 2 or more strain the muscle, which is capped at 3.
        if((kind==Kind.BLUNT||kind==Kind.BLAST)&&muscleLoad>=2f)i.muscleStrain=Math.min(3,i.muscleStrain+muscleLoad*.10f);
        if((kind==Kind.PUNCTURE||kind==Kind.CUT||kind==Kind.BLAST)&&depth.ordinal()>=TissueDepth.DEEP.ordinal())
            i.muscleTear=Math.min(3,i.muscleTear+muscleLoad*.12f);
        // Tendons need a deep sharp or blast hit; joint ligaments take blunt or blast loads.
        if((region.arm()||region.leg())&&depth.ordinal()>=TissueDepth.DEEP.ordinal()&&magnitude>=3.5f&&(kind==Kind.CUT||kind==Kind.PUNCTURE||kind==Kind.BLAST))
            i.tendonDamage=Math.min(1,i.tendonDamage+muscleLoad*.06f);
        // Only regions listed by joint() build ligament damage, from blunt or blast magnitude 4
        // upward.
        if(joint(region)&&magnitude>=4&&(kind==Kind.BLUNT||kind==Kind.BLAST))i.ligamentDamage=Math.min(1,i.ligamentDamage+muscleLoad*.05f);
        // Deep non-blunt hits to limbs damage peripheral nerves, more so when they reach internal depth.
        if(region.canSplint()&&depth.ordinal()>=TissueDepth.DEEP.ordinal()&&magnitude>=2.5f&&kind!=Kind.BLUNT&&kind!=Kind.BURN)
            i.nerveDamage=Math.min(1,i.nerveDamage+muscleLoad*(depth==TissueDepth.INTERNAL?.06f:.03f));
        // Deep blunt blows to a limb add nerve damage from the bone-layer load rather than from
        // muscle.
        if(region.canSplint()&&kind==Kind.BLUNT&&magnitude>=5&&depth==TissueDepth.INTERNAL)
            i.nerveDamage=Math.min(1,i.nerveDamage+boneLoad*.02f);
        switch(kind){
            // A pure blunt hit only bruises: contusion at the full dose, with no open wound.
            case BLUNT -> i.contusion(dose);
            case CUT, PUNCTURE -> {
                i.tissueWeakness=Math.min(1,i.tissueWeakness+dose*.25f);
                i.wound=Math.min(3,i.wound+dose*(kind==Kind.PUNCTURE?1.15f:1.0f)); i.contusion(dose*.2f);
                // Any new cut or puncture cancels dressing, cleaning and closure, which sends
                // treatment back to the start. The recorded wound depth only ever deepens.
                i.dressingSeconds=0;i.cleanSeconds=0;i.closureSeconds=0;if(depth.ordinal()>i.woundDepth.ordinal())i.woundDepth=depth;i.woundStress=0;
            }
            // Burns reset only the burn dressing; wound dressings stay in place.
            case BURN -> { i.burn=Math.min(3,i.burn+dose); i.burnDressingSeconds=0; i.tissueWeakness=Math.min(1,i.tissueWeakness+dose*.15f); }
            case BLAST -> {
                i.tissueWeakness=Math.min(1,i.tissueWeakness+dose*.15f); i.contusion(dose); i.wound=Math.min(3,i.wound+dose*.45f);
                i.dressingSeconds=0;i.cleanSeconds=0;i.closureSeconds=0;if(depth.ordinal()>i.woundDepth.ordinal())i.woundDepth=depth;i.woundStress=0;
            }
        }
        // Scarring is scheduled only once wound or burn reaches .7 and never decreases; for
        // example a wound of 2 gives .5.
        i.pendingScar=Math.max(i.pendingScar,Math.max(i.wound>=.7f?i.wound*.25f:0,i.burn>=.7f?i.burn*.30f:0));
        // Axial fractures apply only to non-splintable regions with bone contact, a bone load at
        // or above the threshold, and a roll below .75.
        if(!region.canSplint()&&kind!=Kind.BURN&&layers.boneContact()&&boneLoad>=fractureThreshold&&fractureRoll<.75f){
            List<Bone> candidates=path!=null&&!path.bones().isEmpty()?path.bones():Arrays.stream(Bone.values()).filter(b->b.region==region).toList();
            // Candidate bones come from the contact path, or else from every bone in the region.
            // The roll is rescaled over 0..0.75 to pick one; three candidates and a roll of .4
            // give index 1. A puncture carrying a bone load of 6 or more also reaches the nerves
            // of a spinal level.
            if(!candidates.isEmpty()){Bone b=candidates.get(Math.min(candidates.size()-1,(int)(fractureRoll/.75f*candidates.size())));fractureBone(b,boneLoad);if(b.spine()&&kind==Kind.PUNCTURE&&boneLoad>=6)injureSpinalNerves(b,Math.min(1,boneLoad*.045f),boneLoad>=16&&fractureRoll<.12f);}
        }
        // The limb fracture threshold scales with the region's bone strength.
        float strength=Arrays.stream(Bone.values()).filter(b->b.region==region).findFirst().map(b->b.loadScale).orElse(1f);
        // Fracture chance starts at .35 and rises .15 per unit of load above the scaled threshold,
        // capped at .85.
        if(region.canSplint()&&(kind==Kind.BLUNT||kind==Kind.BLAST||kind==Kind.PUNCTURE)&&layers.boneContact()&&boneLoad>=fractureThreshold*strength
                &&fractureRoll<Math.min(.85f,.35f+(boneLoad-fractureThreshold*strength)*.15f)){
            i.fracture=Math.max(i.fracture,Math.min(2.5f,.85f+boneLoad*.12f));
            // Bands are multiples of the scaled threshold: 4x COMMINUTED, 2.5x DISPLACED, 1.5x
            // STABLE, otherwise CRACK. With threshold 5 and strength 1, a load of 13 is 2.6x, so
            // DISPLACED.
            FractureType type=boneLoad>=fractureThreshold*strength*4?FractureType.COMMINUTED:boneLoad>=fractureThreshold*strength*2.5f?FractureType.DISPLACED:boneLoad>=fractureThreshold*strength*1.5f?FractureType.STABLE:FractureType.CRACK;
            // The type upgrades, or is set if it was NONE, and the splint is cleared. A blunt blow
            // of 12 or more that leaves the fracture DISPLACED or worse also tears veins and
            // muscle.
            if(type.ordinal()>i.effectiveFracture().ordinal()||i.fractureType==FractureType.NONE)i.fractureType=type;i.splintSeconds=0;i.fractureStress=0;if(kind==Kind.BLUNT&&i.effectiveFracture().ordinal()>=FractureType.DISPLACED.ordinal()&&magnitude>=12){i.veinDamage=Math.min(1,i.veinDamage+.06f);i.muscleTear=Math.min(3,i.muscleTear+.12f);}
        }
        return layers;
    }

    /**
     * An active clotting agent cuts all external and internal bleeding to 35%.
     */
    public float totalBleeding(){float rate=internalBleeding();for(Injury i:injuries.values())rate+=i.bleedingRate();return rate*(active(Medicine.CLOTTING_AGENT)?.35f:1);}
    /** Advances bleeding, recovery, medicine and physiology by one second. */
    public void tickSecond(boolean resting,boolean fed,float healingSpeed,float bleedingMultiplier){tickSecond(resting,fed,healingSpeed,bleedingMultiplier,1,true);}
    /**
     * Sleeping implies resting, and an active nutrition pack counts as fed. Healing speed is
     * scaled by needs, then by 1.5 while sleeping, or 1.4/1.15 while well rested (resting/not
     * resting), then by 1.1 when resting on saline. Example: base 1, neutral needs, well rested
     * and resting with saline gives 1.54. Exertion from .65 upward adds fatigue, scaled up by
     * oxygen and circulation loss; lower exertion removes .012 per second at rest or .004
     * otherwise. Hard exertion extends concussion by one second, up to 180.
     */
    public void tickSecond(boolean resting,boolean fed,float healingSpeed,float bleedingMultiplier,float activityMultiplier,boolean canFaint){tickSecond(resting,fed,healingSpeed,bleedingMultiplier,activityMultiplier,canFaint,false);}    public void tickSecond(boolean resting,boolean fed,float healingSpeed,float bleedingMultiplier,float activityMultiplier,boolean canFaint,boolean lasting){tickSecond(resting,fed,healingSpeed,bleedingMultiplier,activityMultiplier,canFaint,lasting,false);}    public void tickSecond(boolean resting,boolean fed,float healingSpeed,float bleedingMultiplier,float activityMultiplier,boolean canFaint,boolean lasting,boolean sleeping){resting=resting||sleeping;fed=fed||active(Medicine.NUTRITION_PACK);recovery.observeConditions(resting,fed);recovery.sleeping=sleeping;healingSpeed*=needs.recoveryScale();healingSpeed*=sleeping?1.5f:wellRestedSeconds>0?(resting?1.4f:1.15f):1;wellRestedSeconds=Math.max(0,wellRestedSeconds-1);if(resting&&active(Medicine.SALINE_IV))healingSpeed*=1.1f;gasIrritation=Math.max(0,gasIrritation-.012f);gasBurden=Math.max(0,gasBurden-.003f);acousticTrauma=Math.max(0,acousticTrauma-.006f);ringingSeconds=Math.max(0,ringingSeconds-1);float exertion=Math.max(legActivity,Math.max(leftArmActivity,rightArmActivity));exertionFatigue=Injury.clamp(exertionFatigue+(exertion>=.65f?.005f*exertion*(1+oxygenLoss()*2+circulationLoss()*2):(resting?-.012f:-.004f)),0,1);if(concussionSeconds>0&&exertion>.65f)concussionSeconds=Math.min(180,concussionSeconds+1);
        // Legs use legActivity, arms their side's activity, and other upper-body regions 70% of
        // the peak. The activity fields are then zeroed, so callers must record activity again
        // before each tick.
        for(Region r:Region.values())if(!get(r).amputated){float load=r.leg()?legActivity:r.arm()?(r.left()?leftArmActivity:rightArmActivity):(r.upperBody()?exertion*.7f:0);get(r).exert(load,activityMultiplier);if(active(Medicine.SALINE_IV)&&load<.65f)get(r).muscleFatigue=Math.max(0,get(r).muscleFatigue-.003f);}rightArmActivity=0;leftArmActivity=0;legActivity=0;
        // Blood falls by the scaled bleeding rate. A blood IV refills .12 only while loss stays
        // under .001. Natural refill needs almost no loss and food, and scales with healing speed.
        float loss=totalBleeding()*bleedingMultiplier;blood=Injury.clamp(blood-loss,0,100);if(active(Medicine.BLOOD_IV)&&loss<.001f)blood=Math.min(100,blood+.12f);if(loss<.0001f&&fed)blood=Math.min(100,blood+(resting?.065f:.025f)*healingSpeed);
        // isolated, insufficiently perfused joints/extremities begin local tissue change; recovery clears only after circulation returns.
        for(Region r:Region.values()){Injury i=get(r);if(i.amputated&&!i.stump)continue;float flow=perfusion(r);i.ischemia=Injury.clamp(i.ischemia+(flow<.5f?(.5f-flow)*.004f:-.004f),0,1);if(i.ischemia>.65f)i.nerveDamage=Math.min(1,i.nerveDamage+.00015f*(1-flow));i.recoverOneSecond(resting,fed,healingSpeed*Math.max(.2f,flow),active(Medicine.TRAUMA_KIT),lasting);i.recoverVessels(resting,fed,healingSpeed,active(Medicine.TRAUMA_KIT));}
        // Stable axial fractures heal with food, faster at rest; displaced ones need a trauma kit.
        for(Bone b:Bone.values()) if(b.axial()){
            // Axial fractures below DISPLACED heal whenever fed; DISPLACED or worse need a trauma
            // kit, which also speeds healing from .00035 to .0012, and moving heals at 20% of the
            // resting rate. With a trauma kit, unsevered nerves recover, but lasting injury above
            // .7 stops at .15. Without one, exertion above .65 on a displaced spine raises nerve
            // damage up to .97. Fractures at .02 or below lose their type.
            Injury i=bone(b);boolean trauma=active(Medicine.TRAUMA_KIT);if(fed&&(i.effectiveFracture().ordinal()<FractureType.DISPLACED.ordinal()||trauma))i.fracture=Math.max(0,i.fracture-(trauma?.0012f:.00035f)*healingSpeed*(resting?1:.2f)); if(fed&&trauma&&!i.nerveSevered)i.nerveDamage=Math.max(lasting&&i.nerveDamage>.7f?.15f:0,i.nerveDamage-.00015f*healingSpeed);if(b.spine()&&!i.nerveSevered&&i.nerveDamage<.97f&&i.effectiveFracture().ordinal()>=FractureType.DISPLACED.ordinal()&&exertion>.65f&&!trauma)i.nerveDamage=Math.min(.97f,i.nerveDamage+(exertion-.65f)*.002f*activityMultiplier);if(i.fracture<=.02f)i.fractureType=FractureType.NONE;
        }float organPerfusion=Math.max(.15f,oxygenDelivery());for(Organ o:Organ.values())organ(o).recover(o,resting,fed,healingSpeed*organPerfusion,active(Medicine.TRAUMA_KIT),lasting);
        // Low oxygen reserve damages the brain, and blood below 25 damages both kidneys. Regional
        // infections combine as 1-(1-a)(1-b), so .2 and .3 give .44. Overall infection is the
        // larger of that and its own decayed value. A stimulant strains a heart that is already
        // above .1 severity, more so with adrenal injury.
        if(oxygenReserve<.2f)organ(Organ.BRAIN).damage(Organ.BRAIN,(0.2f-oxygenReserve)*.0004f,false);if(blood<25){float dose=(25-blood)*.000003f;organ(Organ.LEFT_KIDNEY).damage(Organ.LEFT_KIDNEY,dose,false);organ(Organ.RIGHT_KIDNEY).damage(Organ.RIGHT_KIDNEY,dose,false);}float localInfection=0;for(Region r:Region.values()){Injury i=get(r);i.infectionSecond(active(Medicine.ANTIBIOTIC),fed,organ(Organ.SPLEEN).severity);localInfection=1-(1-localInfection)*(1-i.woundInfection);}infection=Injury.clamp(Math.max(localInfection,infection-(active(Medicine.ANTIBIOTIC)?.0045f:fed?.0005f:.00015f)),0,1);if(active(Medicine.STIMULANT)&&organ(Organ.HEART).severity>.1f)organ(Organ.HEART).damage(Organ.HEART,.0007f*(1+(organ(Organ.LEFT_ADRENAL).severity+organ(Organ.RIGHT_ADRENAL).severity)*.5f),false);
        // Medicine countdowns go through setMedicineSeconds, which floors them at zero. Physiology
        // advances after healing, and recovery.second runs last so it sees this second's final
        // state.
        for(Medicine m:Medicine.values())setMedicineSeconds(m,medicineSeconds(m)-1);painMedication.tickSecond();advancePhysiology(exertion,canFaint);runtimeSeconds++;recovery.second(this);}

    /**
     * Keeps the strongest activity within the current second, clamped to 0..1, until tickSecond
     * consumes it.
     */
    public void recordArmActivity(boolean left,float amount){if(left)leftArmActivity=Math.max(leftArmActivity,Injury.clamp(amount,0,1));else rightArmActivity=Math.max(rightArmActivity,Injury.clamp(amount,0,1));}
    // Flow through each vascular segment on the way to the region multiplies together.
    public float perfusion(Region r){if(get(r).amputated&&!get(r).stump)return 0;float flow=1-circulationLoss();for(Region segment:VascularPath.supply(r)){Injury i=get(segment);flow*=Math.max(.05f,1-i.arteryDamage*.8f-i.veinDamage*.12f-i.swelling*.12f-i.tissuePressure*.65f-(i.compressionSeconds>0?.06f:0));}return Injury.clamp(flow,0,1);}
    /**
     * Pulse Probe findings need an exam, which hitWeighted cancels; weak below .5, very weak below
     * .2.
     */
    public String pulseFinding(Region r){if(get(r).pulseExamSeconds==0)return"Pulse: unexamined (Pulse Probe)";float flow=perfusion(r);return flow<.2f?"Pulse: very weak; poor circulation":flow<.5f?"Pulse: weak; reduced circulation":"Pulse: detectable; circulation adequate";}
    /**
     * Ultrasound Scanner findings need an exam and grade the artery and vein separately, as severe
     * at .7 and injured above .02.
     */
    public String vesselFinding(Region r){if(get(r).scanExamSeconds==0)return"Vessels: unexamined (Ultrasound Scanner)";Injury i=get(r);return"Artery: "+(i.arteryDamage>=.7f?"severe injury":i.arteryDamage>.02f?"injured":"no injury detected")+"; vein: "+(i.veinDamage>=.7f?"severe injury":i.veinDamage>.02f?"injured":"no injury detected");}
    /**
     * Any one condition is fatal: blood at 1 or less, brain or heart at .98, or oxygen reserve at
     * .08 or less.
     */
    public boolean fatalInjury(){return blood<=1||organ(Organ.BRAIN).severity>=.98f||heartLoss()>=.98f||oxygenReserve<=.08f;}
    public void hardLanding(ContactGeometry.Contact contact,float impact){
        // Impacts below 5 are ignored. Systemic damage starts above 18 and is full at 70; an
        // impact of 44 gives .5.
        if(!Float.isFinite(impact)||impact<5)return;
        float systemic=Injury.clamp((impact-18)/52f,0,1);
        if(systemic>0){organ(Organ.BRAIN).damage(Organ.BRAIN,systemic,false);organ(Organ.HEART).damage(Organ.HEART,systemic*.7f,false);
            for(Organ lung:new Organ[]{Organ.LEFT_LUNG,Organ.RIGHT_LUNG}){organ(lung).damage(lung,systemic*.8f,false);if(systemic>.35f)organ(lung).collapseLung(systemic*.4f);}
            // The oxygen drop and the head impact apply only when there is systemic damage; the
            // head load is 18% of the impact.
            oxygenReserve=Math.max(0,oxygenReserve-systemic*.5f);headImpact(impact*.18f);}
        // Landing on the feet drives the load up into the lumbar spine and pelvis.
        if(impact>=18&&(contact.regions().containsKey(Region.LEFT_FOOT)||contact.regions().containsKey(Region.RIGHT_FOOT))){fractureBone(Bone.LUMBAR_SPINE,impact*.65f);fractureBone(Bone.PELVIC_RING,impact*.5f);}
        // Every region carrying at least .09 of the contact weight tests all of its bones against
        // the full impact, and fractureBone still ignores loads below five times a bone's
        // loadScale. Head or neck contact from 11 upward adds brain damage of .025 per unit.
        for(Map.Entry<Region,Double> e:contact.regions().entrySet())if(e.getValue()>=.09){Region r=e.getKey();
            for(Bone b:Bone.values())if(b.region==r)fractureBone(b,impact);
            if(impact>=11&&(r==Region.NECK||r==Region.HEAD))organ(Organ.BRAIN).damage(Organ.BRAIN,Math.min(1,impact*.025f),false);}
    }
    public void blastPressure(float magnitude){
        // Trauma reaches 1 at magnitude 32.
        if(!Float.isFinite(magnitude)||magnitude<=0)return;float trauma=Injury.clamp(magnitude/32f,0,1);
        // Lowers the ceiling on oxygen reserve without raising it; magnitude 16 gives trauma .5
        // and a ceiling of .765.
        oxygenReserve=Math.min(oxygenReserve,1-.94f*trauma*trauma);
        // Both lungs take the full trauma and .2 of it as internal bleeding, and collapse once
        // trauma exceeds .25.
        for(Organ lung:new Organ[]{Organ.LEFT_LUNG,Organ.RIGHT_LUNG}){organ(lung).damage(lung,trauma,false);if(trauma>.25f)organ(lung).collapseLung(trauma*.3f);organ(lung).internalBleeding=Math.min(1,organ(lung).internalBleeding+trauma*.2f);}
        for(Organ ear:new Organ[]{Organ.LEFT_INNER_EAR,Organ.RIGHT_INNER_EAR})organ(ear).damage(ear,trauma*.7f,false);
        // Bowel injury starts at magnitude 12.
        if(magnitude>=12){organ(Organ.SMALL_INTESTINE).damage(Organ.SMALL_INTESTINE,trauma*.45f,false);organ(Organ.SMALL_INTESTINE).internalBleeding=Math.min(1,organ(Organ.SMALL_INTESTINE).internalBleeding+trauma*.15f);}
    }
    public void internalBlast(Set<Region> penetrated,float dose){
        // Severity reaches 1 at a dose of 12.
        if(!Float.isFinite(dose)||dose<=0||penetrated.isEmpty())return;float severity=Injury.clamp(dose/12f,0,1);
        // A roll of 0 passes every chance check in hitWeighted, so each penetrated region takes
        // its full effects; a splintable region hit with a dose of 32 or more is amputated.
        for(Region r:penetrated){hit(r,Kind.BLAST,dose,0,5);hit(r,Kind.PUNCTURE,dose*.5f,0,5);
            if(r==Region.HEAD)organ(Organ.BRAIN).damage(Organ.BRAIN,severity,false);
            if(r==Region.CHEST){organ(Organ.HEART).damage(Organ.HEART,severity,false);for(Organ lung:new Organ[]{Organ.LEFT_LUNG,Organ.RIGHT_LUNG}){organ(lung).damage(lung,severity,false);organ(lung).collapseLung(severity*.3f);}oxygenReserve=Math.max(0,oxygenReserve-severity*.9f);}
            // Abdominal or pelvic penetration also removes up to 35 blood at once, in addition to
            // bleeding.
            if(r==Region.ABDOMEN||r==Region.PELVIS){organ(Organ.SMALL_INTESTINE).damage(Organ.SMALL_INTESTINE,severity,false);blood=Math.max(0,blood-severity*35);}}
    }

    /**
     * Blood 60 gives (100-60)*.0065 = .26, plus .35 of heart loss, clamped to 0..1.
     */
    public float circulationLoss(){return Injury.clamp((100-blood)*.0065f+heartLoss()*.35f,0,1);}
    public float oxygenLoss(){return 1-oxygenReserve;}
    /**
     * Lung and circulation losses multiply, and the floor of .05 keeps delivery above zero.
     */
    public float oxygenDelivery(){return Injury.clamp((1-lungLoss())*(1-circulationLoss()),.05f,1);}
    /**
     * Timers count down first. Oxygen reserve moves toward a target set by delivery, exertion,
     * breathlessness and the oxygen kit, falling at 3.5% of the gap per second and rising at 2%;
     * from 1 toward .6 it drops to .986 in one second. With canFaint false, fainting and waking
     * are cleared and blackout checks are skipped. Otherwise a critical cause starts 6 seconds of
     * blackout. Exertion fainting needs blood below 45, exertion above .65 and sampled pain above
     * .85, and it arms a 45-second cooldown. Waking lasts 30 seconds. startBlackout only lengthens
     * an existing blackout, caps it at 20 seconds, and records NONE or null as UNKNOWN.
     */
    public void advancePhysiology(float exertion,boolean canFaint){boolean wasFainted=fainted();impactFocusSeconds=Math.max(0,impactFocusSeconds-1);if(impactFocusSeconds==0)impactFocus=0;headImpactAccumulation=Math.max(0,headImpactAccumulation-1);concussionSeconds=Math.max(0,concussionSeconds-1);if(pendingConcussionDelay>0&&--pendingConcussionDelay==0){concussionSeconds=Math.max(concussionSeconds,pendingConcussionSeconds);pendingConcussionSeconds=0;}wakingSeconds=Math.max(0,wakingSeconds-1);breathlessSeconds=Math.max(0,breathlessSeconds-1);float demand=Injury.clamp(exertion,0,1)*.18f;float target=Injury.clamp(oxygenDelivery()-demand-(breathlessSeconds>0?.12f:0)+(active(Medicine.OXYGEN_KIT)?Math.max(0,1-lungLoss())*.12f:0),.05f,1);oxygenReserve=Injury.clamp(oxygenReserve+(target-oxygenReserve)*(target<oxygenReserve?.035f:.02f),0,1);faintSeconds=Math.max(0,faintSeconds-1);faintCooldown=Math.max(0,faintCooldown-1);if(!canFaint){wakingSeconds=0;faintSeconds=0;blackoutCause=BlackoutStatus.Cause.NONE;return;}BlackoutStatus.Cause critical=BlackoutStatus.criticalCause(this);if(critical!=BlackoutStatus.Cause.NONE)startBlackout(critical,6);if(!fainted()&&faintCooldown==0&&blood<45&&exertion>.65f&&ScreenSymptoms.sample(this).pain()>.85f){startBlackout(BlackoutStatus.Cause.EXERTION,4);faintCooldown=45;}if(wasFainted&&!fainted())wakingSeconds=30;if(!fainted()&&wakingSeconds==0)blackoutCause=BlackoutStatus.Cause.NONE;}    public void startBlackout(BlackoutStatus.Cause cause,int seconds){if(seconds<=0)return;faintSeconds=Math.max(faintSeconds,Math.min(20,seconds));blackoutCause=cause==null||cause==BlackoutStatus.Cause.NONE?BlackoutStatus.Cause.UNKNOWN:cause;}
    /** Spike-based concussion accumulation: a light impact is delayed, repeated impacts raise the active duration. */
    public void headImpact(float load){if(!Float.isFinite(load)||load<2)return;headImpactAccumulation=Math.min(20,headImpactAccumulation+load);int duration=Math.min(180,Math.round(load*12));if(load<8){pendingConcussionDelay=pendingConcussionDelay>0?Math.min(pendingConcussionDelay,10):10;pendingConcussionSeconds=Math.max(pendingConcussionSeconds,duration);}else concussionSeconds=Math.max(concussionSeconds,duration);acousticTrauma=Math.max(acousticTrauma,Math.min(.5f,load*.025f));
        // Loads below 2 are ignored. A load of 5 gives 60 seconds of concussion, delayed 10
        // seconds, unless accumulation has reached 12. A load of 10 gives 120 seconds at once and
        // a 10-second blackout. Accumulation is capped at 20 and falls by 1 per second.
        if(load>=8||headImpactAccumulation>=12){concussionSeconds=Math.max(concussionSeconds,duration);startBlackout(BlackoutStatus.Cause.HEAD_IMPACT,Math.round(Math.max(load,headImpactAccumulation*.7f)));}}
    /** Brief vision impulse from an impact; head/neck hits produce a stronger one for the same dose. */
    public void impactSymptoms(Kind kind,ContactGeometry.Contact contact,float dose){
        // Burns, empty or null contacts, and doses below 2 produce no symptom.
        if(!Float.isFinite(dose)||dose<2||contact==null||contact.empty()||kind==Kind.BURN)return;
        boolean head=contact.regions().containsKey(Region.HEAD)||contact.regions().containsKey(Region.NECK);
        // Head or neck contact reaches full effect twice as fast. A head dose of 6 gives (6-1)/10
        // = .5, and puncture or blast multiplies it by 1.2, capped at .9.
        float focus=Injury.clamp((dose-1)/(head?10:20),0,.9f);if(kind==Kind.PUNCTURE||kind==Kind.BLAST)focus=Math.min(.9f,focus*1.2f);
        // Duration is dose/3 rounded, kept within 2..8 seconds; a dose of 6 gives 2.
        impactFocus=Math.max(impactFocus,focus);impactFocusSeconds=Math.max(impactFocusSeconds,Math.min(8,Math.max(2,Math.round(dose/3f))));
    }
    /** Raw awareness loss from fainting, waking, low oxygen and blood loss; perceptual symptoms are derived by {@link ScreenSymptoms}. */
    public float awarenessLoss(){if(fainted())return 1;return Math.max(wakingSeconds/30f,Math.max(Injury.clamp((.45f-oxygenReserve)/.27f,0,1),Injury.clamp((35-blood)/25f,0,1)));}    public String consciousnessStatus(){return fainted()?"Unconscious":wakingSeconds>0?"Regaining awareness":awarenessLoss()>.25f?"Near fainting":concussionSeconds>0?"Concussion symptoms":pendingConcussionDelay>0?"Head symptoms developing":"Alert";}
    /**
     * Fainting is exactly faintSeconds above zero; startBlackout sets it and advancePhysiology
     * counts it down.
     */
    public boolean fainted(){return faintSeconds>0;}
    /**
     * Amputated regions accept nothing, except that stumps accept dressings, pressure dressings
     * and cleanser. Most treatments can be reapplied once their timer drops below 60 seconds.
     * Dressings can also be reapplied when wetness exceeds .6, and splints when integrity falls
     * below .7. Cold packs need their timer below 30. A closure kit needs a non-internal wound
     * that is already cleaned and dressed.
     */
    public boolean canTreat(Region r,Treatment t){Injury i=get(r); if(i.amputated&&(!i.stump||(t!=Treatment.DRESSING&&t!=Treatment.PRESSURE_DRESSING&&t!=Treatment.WOUND_CLEANSER)))return false;return switch(t){case DRESSING->i.wound>.02f&&(i.dressingSeconds<60||i.dressingWetness>.6f);case SPLINT->r.canSplint()&&(i.fracture>.02f||i.muscleStrain>.25f||i.muscleTear>.02f)&&(i.splintSeconds<60||i.splintIntegrity<.7f);case BURN_DRESSING->i.burn>.02f&&(i.burnDressingSeconds<60||i.dressingWetness>.6f);case PRESSURE_DRESSING->(i.wound>.5f||i.arteryDamage>.02f||i.veinDamage>.02f)&&i.pressureSeconds<60;case WOUND_CLEANSER->(i.wound>.02f||i.burn>.02f)&&i.cleanSeconds<60;case SUTURE_KIT->i.wound>.02f&&i.woundDepth!=TissueDepth.INTERNAL&&i.cleanSeconds>0&&i.dressingSeconds>0&&i.closureSeconds<60;case COMPRESSION_WRAP->(i.muscleStrain>.02f||i.swelling>.02f)&&i.bleedingRate()<.001f&&i.fracture<.02f&&i.compressionSeconds<60;case COLD_PACK->(i.swelling>.02f||i.bruise>.02f||i.fatTrauma>.02f||i.muscleStrain>.02f)&&i.coldSeconds<30;case JOINT_BRACE->joint(r)&&(i.dislocated||i.ligamentDamage>.02f)&&i.braceSeconds<60;case TENDON_SUPPORT->(r.arm()||r.leg())&&i.tendonDamage>.02f&&i.tendonSupportSeconds<60;case REHAB_BAND->i.bleedingRate()<.001f&&i.wound<.02f&&i.burn<.02f&&i.fracture<.02f&&i.muscleTear<.7f&&i.tendonDamage<.7f&&i.ligamentDamage<.7f&&(i.muscleStrain>.02f||i.muscleTear>.02f||i.tendonDamage>.02f||i.ligamentDamage>.02f||i.tissueWeakness>.02f)&&i.rehabSeconds<60;};}
    /**
     * Arrow cases do not fall through. A pressure dressing also sets the wound dressing for 1800
     * seconds and dries it, so both count as applied.
     */
    public boolean treat(Region r,Treatment t){if(!canTreat(r,t))return false; switch(t){case DRESSING->{get(r).dressingSeconds=1200;get(r).woundStress=0;get(r).dressingWetness=0;}case SPLINT->{get(r).splintSeconds=3600;get(r).fractureStress=0;get(r).splintIntegrity=1;}case BURN_DRESSING->{get(r).burnDressingSeconds=1200;get(r).dressingWetness=0;}case PRESSURE_DRESSING->{get(r).pressureSeconds=1800;get(r).dressingSeconds=1800;get(r).woundStress=0;get(r).dressingWetness=0;}case WOUND_CLEANSER->get(r).cleanSeconds=900;case SUTURE_KIT->get(r).closureSeconds=1200;case COMPRESSION_WRAP->get(r).compressionSeconds=600;case COLD_PACK->get(r).coldSeconds=180;case JOINT_BRACE->get(r).braceSeconds=1200;case TENDON_SUPPORT->get(r).tendonSupportSeconds=1200;case REHAB_BAND->get(r).rehabSeconds=600;} return true;}
    /**
     * Only joint regions that still exist can dislocate. Ligament damage is raised to at least .3
     * and pending swelling to at least .2.
     */
    public boolean dislocate(Region r){if(!joint(r)||get(r).amputated)return false;Injury i=get(r);i.dislocated=true;i.jointRecoverySeconds=0;i.ligamentDamage=Math.max(i.ligamentDamage,.3f);i.pendingSwelling=Math.max(i.pendingSwelling,.2f);damageRevision++;return true;}

    /**
     * Conditions are checked in severity order and the first match wins, so paralysis text hides
     * pain text.
     */
    public String mobilityStatus(){return fainted()?"Unconscious":fullParalysis()?"Arms and legs paralyzed":legsParalyzed()?"Legs paralyzed":unstableAxial()?"Unstable spine / pelvis; movement blocked":needsCrawl()?(canCrawl()?"Cannot support your weight; crawling":"Cannot support your weight or crawl"):!legUsable(true)?"Left leg cannot support your weight":!legUsable(false)?"Right leg cannot support your weight":(handUsable(true)&&handUsable(false))?(pain()>=.65f?"Severe pain limits movement and actions":pain()>=.35f?"Pain limits movement and actions":"Movement available"):"Arm function impaired";}
    /**
     * Lists the regions that can dislocate, take ligament damage or accept a joint brace.
     */
    public static boolean joint(Region r){return switch(r){case LEFT_UPPER_ARM,RIGHT_UPPER_ARM,LEFT_ELBOW,RIGHT_ELBOW,LEFT_KNEE,RIGHT_KNEE,LEFT_HAND,RIGHT_HAND,LEFT_FOOT,RIGHT_FOOT->true;default->false;};}
    // Grip leans on hand/forearm health; power leans on the upper arm.
    public float gripLoss(boolean left){return weightedArm(left,true);} public float powerLoss(boolean left){return weightedArm(left,false);}
    /**
     * For grip, distal segments (hand and forearm) count in full and proximal ones at .45; for
     * power the weights swap to .5 and 1. Example: hand .4 and upper arm .6 give a grip loss of
     * max(.4, .27) = .4. Spinal arm loss is added and the total capped at .85.
     */
    private float weightedArm(boolean left,boolean grip){float loss=0;for(Region r:Region.values())if(r.arm()&&r.left()==left){boolean distal=r==Region.LEFT_HAND||r==Region.RIGHT_HAND||r==Region.LEFT_FOREARM||r==Region.RIGHT_FOREARM;loss=Math.max(loss,limbLoss(r)*(grip?(distal?1:.45f):(distal?.5f:1)));}return Math.min(.85f,loss+spineArmLoss());}
    // Jumping leans on thigh/knee health; running leans on the lower leg.
    public float jumpLoss(){return weightedLeg(true);} public float runningLoss(){return weightedLeg(false);}
    /**
     * The worst weighted loss on each side is found, the two sides are added and scaled by .55,
     * spinal leg loss is added, and the result is capped at .75.
     */
    private float weightedLeg(boolean jump){float left=0,right=0;for(Region r:Region.values())if(r.leg()){boolean upper=r==Region.LEFT_THIGH||r==Region.RIGHT_THIGH||r==Region.LEFT_KNEE||r==Region.RIGHT_KNEE;float loss=limbLoss(r)*(jump?(upper?1:.5f):(upper?.65f:1));if(r.left())left=Math.max(left,loss);else right=Math.max(right,loss);}return Math.min(.75f,(left+right)*.55f+spineLegLoss());}
    /**
     * Hints follow treatment order: vessels, then bleeding, wounds, burns, infection, fractures,
     * joints, pressure, soft tissue and finally fatigue.
     */
    public String recoveryHint(Region r){Injury i=get(r); if(i.arteryDamage>.02f||i.veinDamage>.02f)return"Pressure dressing controls vessel bleeding; severe injury needs trauma support."; if(i.bleedingRate()>.001f)return"Control bleeding with a dressing first."; if(i.wound>.02f)return i.cleanSeconds==0?"Clean the wound; keep it dressed.":(i.woundDepth==TissueDepth.INTERNAL?"Internal injury needs trauma support and time.":"Closure kit supports a cleaned, dressed wound."); if(i.burn>.02f)return i.burnDressingSeconds==0?"Burn dressing reduces pain and supports skin recovery; large burns carry infection risk.":"Burn dressed; rest, nutrition and sleep support recovery."; if(i.woundInfection>=.15f)return"Antibiotic reduces infection over time; cleansing and dry dressings limit renewed risk."; if(i.fracture>.02f)return"Splint the fracture; wait before rehabilitation."; if(i.dislocated)return"Joint brace, trauma support and two minutes of uninterrupted rest; ligament recovery continues afterward."; if(i.tissuePressure>.65f)return"Severe swelling pressure impairs nerves/circulation; rest, swelling care and trauma support."; if(i.tendonDamage>.02f||i.ligamentDamage>.02f)return"Tendon support / joint brace; severe damage needs trauma support."; if(i.muscleTear>=.7f)return"Rest and trauma support before rehabilitation."; if(i.muscleStrain>.02f||i.swelling>.02f)return"Cold pack or compression; ease strenuous use."; if(i.muscleTear>.02f||i.tissueWeakness>.02f)return"Rehabilitation supports gentle rebuilding."; if(i.muscleFatigue>.2f)return"Rest this region; no structural repair is needed."; return"No regional treatment needed.";}
    /**
     * Unweighted version of the leg loss: the worst region per side, with the sides summed at .55
     * plus spinal loss, capped at .75.
     */
    public float legLoss(){float left=0,right=0;for(Region r:Region.values())if(r.leg()){if(r.left())left=Math.max(left,limbLoss(r));else right=Math.max(right,limbLoss(r));}return Math.min(.75f,(left+right)*.55f+spineLegLoss());}
    /**
     * One side's worst region plus spinal leg loss, capped at .85.
     */
    public float sideLegLoss(boolean left){float loss=0;for(Region r:Region.values())if(r.leg()&&r.left()==left)loss=Math.max(loss,limbLoss(r));return Math.min(.85f,loss+spineLegLoss());}
    /** A region counts as submerged when the water rises above its vertical midpoint. */
    public void environmentSecond(float waterHeight,boolean rain,float wear){
        // The water surface is compared with the midpoint of each region's y0..y1 body span.
        for(Region r:Region.values())get(r).environmentSecond(waterHeight>(ContactGeometry.body(r).y0()+ContactGeometry.body(r).y1())/2,rain,wear);
    }
    /**
     * Reports the single most limiting cause, checking movement blocks before blood, breathing,
     * organs, pain and minor losses.
     */
    public String symptomCause(){if(fainted())return"Unconscious: head/brain injury or impaired circulation/oxygen";if(unstableAxial())return"Unstable spine / pelvis: locomotion blocked";if(legsParalyzed())return neuralStatus();if(!canUseArms())return"Both arms unusable: assistance needed";if(needsCrawl())return canCrawl()?"Leg support unavailable: crawling":"Legs and arms unavailable: immobilized";if(!handUsable(true))return"Left arm unusable: "+armBlockReason(true);if(!handUsable(false))return"Right arm unusable: "+armBlockReason(false);if(!legUsable(true)||!legUsable(false))return"One leg cannot support your weight: limited movement";if(blood<45)return"Weakness: blood loss";if(gasIrritation>.1f||gasBurden>.15f)return"Gas exposure: airway/organ stress";if(organ(Organ.TRACHEA).severity>.3f||organ(Organ.DIAPHRAGM).severity>.3f)return"Breathing: airway/diaphragm injury";if(lungLoss()>.3f)return"Breathing: lung injury";if(heartLoss()>.4f)return"Weakness: heart injury";if(infection>.3f)return"Fatigue: wound infection";if(oxygenLoss()>.5f)return"Dizziness: reduced oxygen delivery";if(coordinationLoss()>.3f)return"Coordination: brain/ear/spinal injury";if(digestionLoss()>.3f)return"Fatigue: digestive injury";if(pain()>.35f)return painStatus()+"; ease strenuous use";if(Math.max(armLoss(true),armLoss(false))>.15f)return"Weak grip: inspect injured arm";if(legLoss()>.15f)return"Limping: inspect injured leg";if(fatigue()>.15f)return"Fatigue: inspect internal organs";return"No limiting symptoms";}
    // A missing hand makes the arm fully unusable.
    public float armLoss(boolean left){if(get(left?Region.LEFT_HAND:Region.RIGHT_HAND).amputated)return 1;float loss=0;for(Region r:Region.values())if(r.arm()&&r.left()==left)loss=Math.max(loss,limbLoss(r));return Math.min(.85f,loss+spineArmLoss());}
    // Combines circulation, fatigue, structural damage and pain for one region.
    private float limbLoss(Region r){Injury i=get(r);float loss=(1-perfusion(r))*.25f+i.muscleFatigue*.12f+i.structuralLoss()+PainLimits.loss(regionPain(r));return Injury.clamp(loss,0,.85f);}
    /**
     * Amputated regions report total loss. Others add the arm or leg spinal loss to limbLoss,
     * which is itself capped at .85, and clamp the sum to 1.
     */
    public float regionFunctionLoss(Region r){ if(get(r).amputated)return 1; return Injury.clamp(limbLoss(r)+(r.arm()?spineArmLoss():r.leg()?spineLegLoss():0),0,1); }
    // Breathing loss from lungs, ribs, cervical nerves, gas irritation, airway and diaphragm.
    public float lungLoss(){
        // The two lungs are averaged, so one collapsed lung alone gives about half its loss.
        float n=(organ(Organ.LEFT_LUNG).breathingLoss()+organ(Organ.RIGHT_LUNG).breathingLoss())*.5f;
        // Rib fractures contribute .15 of their bone loss and cervical loss .65, and the largest
        // term is kept.
        n=Math.max(n,Math.max(bone(Bone.LEFT_RIBS).boneLoss(),bone(Bone.RIGHT_RIBS).boneLoss())*.15f);
        n=Math.max(n,spinalSeverity(Bone.CERVICAL_SPINE)*.65f);
        // The inhaler only eases moderate lung loss while neither lung is collapsed; airway and diaphragm injury stay unaffected.
        float lungs=this.active(Medicine.INHALER)&&n<.7f&&organ(Organ.LEFT_LUNG).lungCollapse==0&&organ(Organ.RIGHT_LUNG).lungCollapse==0?n*.7f:n;
        // Gas irritation weighs .65, the trachea counts in full and the diaphragm .85; the worst
        // single source sets breathing loss.
        return Math.max(gasIrritation*.65f,Math.max(lungs,Math.max(organ(Organ.TRACHEA).severity,organ(Organ.DIAPHRAGM).severity*.85f)));
    }

    /** Gas irritates airway and lungs; toxic gas also builds a burden that damages other organs. */
    public void gasExposure(GasProfile profile,float amount){
        // Each call applies at most .06, however large the amount.
        if(profile==null||!Float.isFinite(amount)||amount<=0)return;float dose=Math.min(.06f,amount);
        // Irritation rises four times the dose, so a full dose adds .24, capped at .85.
        gasIrritation=Injury.clamp(gasIrritation+dose*4,0,.85f);
        organ(Organ.TRACHEA).damage(Organ.TRACHEA,dose*.7f,false);organ(Organ.LEFT_LUNG).damage(Organ.LEFT_LUNG,dose*.6f,false);organ(Organ.RIGHT_LUNG).damage(Organ.RIGHT_LUNG,dose*.6f,false);
        if(profile==GasProfile.TOXIC){
            // Toxic burden rises 1.5 times the dose; beyond .2 it damages liver and kidneys, and
            // beyond .55 also heart and brain.
            gasBurden=Injury.clamp(gasBurden+dose*1.5f,0,1);
            if(gasBurden>.2f){organ(Organ.LIVER).damage(Organ.LIVER,dose*.18f,false);organ(Organ.LEFT_KIDNEY).damage(Organ.LEFT_KIDNEY,dose*.12f,false);organ(Organ.RIGHT_KIDNEY).damage(Organ.RIGHT_KIDNEY,dose*.12f,false);}
            if(gasBurden>.55f){organ(Organ.HEART).damage(Organ.HEART,dose*.15f,false);organ(Organ.BRAIN).damage(Organ.BRAIN,dose*.12f,false);}
        }
    }
    /**
     * Hearing loss is the worst of reduced awareness, acoustic trauma and inner-ear damage.
     */
    public float hearingLoss(){return Math.max(awarenessLoss()*.85f,Math.max(acousticTrauma,structuralHearingLoss()));}
    public float structuralHearingLoss(){return (organ(Organ.LEFT_INNER_EAR).severity+organ(Organ.RIGHT_INNER_EAR).severity)*.5f;}
    // Blast noise causes temporary hearing loss and ringing; ear protection reduces only this acoustic dose.
    public void blastHearing(float exposure,float protection){float dose=Injury.clamp(exposure,0,1)*(1-Injury.clamp(protection,0,1));if(dose<.12f)return;acousticTrauma=Math.max(acousticTrauma,Math.min(.85f,dose));ringingSeconds=Math.max(ringingSeconds,Math.min(90,Math.round(dose*90)));}
    /**
     * Concussion adds one unit per 180 seconds, capped at .5, so at most 90 seconds of concussion
     * counts; brain damage counts in full.
     */
    public float coordinationLoss(){return Math.max(awarenessLoss()*.7f,Math.max(Math.min(.5f,concussionSeconds/180f),Math.max(organ(Organ.BRAIN).severity,Math.max(structuralHearingLoss()*.65f,organ(Organ.SPINAL_CORD).severity*.8f))));}
    /**
     * A weighted sum of digestive organ severities, capped at 1; stomach weighs most at .4.
     */
    public float digestionLoss(){float n=organ(Organ.STOMACH).severity*.4f+organ(Organ.SMALL_INTESTINE).severity*.35f+organ(Organ.LARGE_INTESTINE).severity*.15f+organ(Organ.PANCREAS).severity*.25f+organ(Organ.GALLBLADDER).severity*.1f+organ(Organ.ESOPHAGUS).severity*.2f;return Math.min(1,n);}
    public float heartLoss(){return organ(Organ.HEART).severity;}
    /**
     * Organ, infection, burn and pain terms are summed and capped at 1 before adding oxygen,
     * circulation and exertion, and then capped again. An active stimulant scales the result to
     * 65%.
     */
    public float fatigue(){float n=heartLoss()*.4f+lungLoss()*.3f+infection*.45f+burnBurden()*.4f+pain()*.12f+organ(Organ.LIVER).severity*.1f+(organ(Organ.LEFT_KIDNEY).severity+organ(Organ.RIGHT_KIDNEY).severity)*.075f+organ(Organ.THYROID).severity*.2f+organ(Organ.BLADDER).severity*.1f+(organ(Organ.LEFT_ADRENAL).severity+organ(Organ.RIGHT_ADRENAL).severity)*.1f;n=Math.min(1,n+oxygenLoss()*.3f+circulationLoss()*.2f+exertionFatigue*.4f);return active(Medicine.STIMULANT)?n*.65f:n;}
    /**
     * Counts active medicines other than the trauma kit and recovery-only ones. Two or more apply
     * 25% of the worse of liver and mean kidney severity.
     */
    public float medicineBurden(){int n=0;for(Medicine m:Medicine.values())if(m!=Medicine.TRAUMA_KIT&&!m.recoveryOnly()&&this.active(m))n++;float impaired=Math.max(organ(Organ.LIVER).severity,(organ(Organ.LEFT_KIDNEY).severity+organ(Organ.RIGHT_KIDNEY).severity)*.5f);return n>=2?impaired*.25f:0;}
    /**
     * Chest loss is the worst of breathing loss, chest function loss and 70% of abdominal function
     * loss.
     */
    public float chestLoss(){return Math.max(lungLoss(),Math.max(limbLoss(Region.CHEST),limbLoss(Region.ABDOMEN)*.7f));}
    /**
     * Blood thresholds come first, so active bleeding above 70 blood reads only "Bleeding".
     */
    public String bloodCondition(){return blood<20?"Critical blood loss":blood<45?"Severe blood loss":blood<70?"Blood loss":totalBleeding()>.001f?"Bleeding":"Stable";}
    /** Removes all recoverable injury and treatment state. */
    public void clear(){damageRevision++;painMedication.clear();journal.clear();recovery.clear();
        for(Region r:Region.values())injuries.put(r,new Injury());
        for(Bone b:Bone.values())if(b.axial())axialBones.put(b,new Injury());
        for(Organ o:Organ.values())organs.put(o,new OrganInjury());
        for(Medicine m:Medicine.values())medicines.put(m,0);
        // crawlPoseOwned, handPreferenceOwned and preferredLeftHand keep their values; every other
        // scalar returns to its starting value.
        paralysisRagdollRequested=false;rescueLoad=0;infection=0;wellRestedSeconds=0;lastRestedDay=Long.MIN_VALUE;acousticTrauma=0;ringingSeconds=0;gasBurden=0;gasIrritation=0;headImpactAccumulation=0;impactFocus=0;impactFocusSeconds=0;oxygenReserve=1;pendingConcussionSeconds=0;pendingConcussionDelay=0;breathlessSeconds=0;wakingSeconds=0;concussionSeconds=0;faintCooldown=0;faintSeconds=0;blackoutCause=BlackoutStatus.Cause.NONE;exertionFatigue=0;rightArmActivity=leftArmActivity=legActivity=0;needs.clear();blood=100;selected=-1;careTargetId=-1;treatmentTicks=0;treatmentHand=0;runtimeSeconds=0;}}
