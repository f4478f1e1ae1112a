/*
 * Converts an InjuryState to and from a CompoundTag, and registers it as a NeoForge data
 * attachment whose serializer only calls save and load. save writes the global fields, the pain
 * medication, every Organ, every Medicine, every Region, the axial Bones, the impact journal and
 * the recovery trends under fixed keys. load builds a fresh InjuryState and reads those keys back.
 * It clamps each number to a range, fills defaults for some absent keys and rebuilds fields
 * derived from others, so a partial or out-of-range tag still yields a state inside the ranges
 * used here.
 */
package dev.belravia;

import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.BlackoutStatus;
import dev.belravia.core.Bone;
import dev.belravia.core.FractureType;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.LayeredImpact;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.OrganInjury;
import dev.belravia.core.PainMedication;
import dev.belravia.core.Region;
import dev.belravia.core.TissueDepth;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class InjuryData {
    /**
     * Deferred register for attachment types under the model_injuries namespace. Entries such as
     * STATE only resolve once this register has been attached to the mod event bus during startup.
     */
    public static final DeferredRegister<AttachmentType<?>> TYPES =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "model_injuries");
    /**
     * Attachment holding the InjuryState. Holders without saved data get a new InjuryState from
     * the default constructor. Persistence goes through the anonymous serializer below.
     */
    public static final Supplier<AttachmentType<InjuryState>> STATE = TYPES.register(
        "injuries",
        () -> AttachmentType.builder(InjuryState::new)
            .serialize(new IAttachmentSerializer<CompoundTag, InjuryState>() {
                @Override
                public InjuryState read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                    // The holder and registry provider are not consulted, so the restored state
                    // depends only on the tag.
                    return load(tag);
                }

                @Override
                public CompoundTag write(InjuryState state, HolderLookup.Provider provider) {
                    return save(state);
                }
            })
            .build()
    );

    /**
     * Writes the fields into a fresh tag. Enum values are stored by name(), so load resolves them
     * by name and has to handle names it does not know. Each Region compound goes straight into
     * the root tag under that region's key, next to scalar keys such as Blood, rather than under a
     * nested compound.
     */
    public static CompoundTag save(InjuryState state) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Schema", 27);
        tag.putFloat("Blood", state.blood);
        tag.putInt("WellRestedSeconds", state.wellRestedSeconds);
        tag.putLong("LastRestedDay", state.lastRestedDay);
        tag.putInt("ImpactFocusSeconds", state.impactFocusSeconds);
        tag.putFloat("ImpactFocus", state.impactFocus);
        tag.putFloat("HeadImpactAccumulation", state.headImpactAccumulation);
        tag.putInt("Food", state.needs.food);
        tag.putInt("StarvingSeconds", state.needs.starvingSeconds);
        tag.putFloat("GasIrritation", state.gasIrritation);
        tag.putFloat("GasBurden", state.gasBurden);
        tag.putFloat("Infection", state.infection);
        tag.putFloat("AcousticTrauma", state.acousticTrauma);
        tag.putInt("RingingSeconds", state.ringingSeconds);
        tag.putFloat("OxygenReserve", state.oxygenReserve);
        tag.putInt("FaintSeconds", state.faintSeconds);
        tag.putInt("FaintCooldown", state.faintCooldown);
        // Only a blackout in progress, either fainted or still waking, keeps its cause. Otherwise
        // NONE is stored, which is the same rule load applies when it restores blackoutCause.
        tag.putString("BlackoutCause", !state.fainted() && state.wakingSeconds <= 0
            ? BlackoutStatus.Cause.NONE.name() : BlackoutStatus.cause(state).name());
        tag.putInt("ConcussionSeconds", state.concussionSeconds);
        tag.putInt("WakingSeconds", state.wakingSeconds);
        tag.putInt("BreathlessSeconds", state.breathlessSeconds);
        tag.putInt("PendingConcussionDelay", state.pendingConcussionDelay);
        tag.putInt("PendingConcussionSeconds", state.pendingConcussionSeconds);
        tag.putFloat("ExertionFatigue", state.exertionFatigue);
        CompoundTag analgesia = new CompoundTag();
        analgesia.putString("Dose", state.painMedication.dose.name());
        analgesia.putInt("Seconds", state.painMedication.seconds);
        analgesia.putInt("Delay", state.painMedication.delaySeconds);
        analgesia.putInt("Queued", state.painMedication.queuedSeconds);
        tag.put("PainMedication", analgesia);
        CompoundTag organs = new CompoundTag();
        CompoundTag medicines = new CompoundTag();
        for (Organ o : Organ.values()) {
            OrganInjury i = state.organ(o);
            CompoundTag p = new CompoundTag();
            p.putFloat("Severity", i.severity);
            p.putFloat("Bleeding", i.internalBleeding);
            p.putBoolean("Destroyed", i.destroyed);
            p.putFloat("ResidualImpairment", i.residualImpairment);
            p.putFloat("LungCollapse", i.lungCollapse);
            p.putBoolean("LungLeak", i.lungLeak);
            organs.put(o.key(), p);
        }
        // Every Medicine gets an entry from medicineSeconds, zero timers included.
        for (Medicine m : Medicine.values()) medicines.putInt(m.key(), state.medicineSeconds(m));
        tag.put("Organs", organs);
        tag.put("Medicines", medicines);
        for (Region r : Region.values()) {
            Injury i = state.get(r);
            CompoundTag p = new CompoundTag();
            p.putBoolean("Dislocated", i.dislocated);
            p.putInt("JointRecovery", i.jointRecoverySeconds);
            p.putFloat("TissuePressure", i.tissuePressure);
            p.putBoolean("Amputated", i.amputated);
            p.putBoolean("Stump", i.stump);
            p.putFloat("Artery", i.arteryDamage);
            p.putFloat("Vein", i.veinDamage);
            p.putFloat("Ischemia", i.ischemia);
            p.putInt("Pressure", i.pressureSeconds);
            p.putInt("PulseExam", i.pulseExamSeconds);
            p.putInt("ScanExam", i.scanExamSeconds);
            p.putFloat("FatTrauma", i.fatTrauma);
            p.putString("LastLayer", i.lastLayer.name());
            p.putString("LastArmor", i.lastArmor.name());
            p.putFloat("Bruise", i.bruise);
            p.putFloat("Wound", i.wound);
            p.putFloat("Burn", i.burn);
            p.putFloat("Fracture", i.fracture);
            p.putFloat("WoundInfection", i.woundInfection);
            p.putFloat("TendonDamage", i.tendonDamage);
            p.putFloat("LigamentDamage", i.ligamentDamage);
            p.putInt("Clean", i.cleanSeconds);
            p.putInt("Closure", i.closureSeconds);
            p.putInt("Compression", i.compressionSeconds);
            p.putInt("Cold", i.coldSeconds);
            p.putInt("Brace", i.braceSeconds);
            p.putInt("TendonSupport", i.tendonSupportSeconds);
            p.putInt("Rehab", i.rehabSeconds);
            p.putFloat("MuscleFatigue", i.muscleFatigue);
            p.putFloat("MuscleStrain", i.muscleStrain);
            p.putFloat("MuscleTear", i.muscleTear);
            p.putFloat("Scar", i.scar);
            p.putFloat("PendingScar", i.pendingScar);
            p.putFloat("ResidualWeakness", i.residualWeakness);
            p.putFloat("TissueWeakness", i.tissueWeakness);
            p.putFloat("DressingWetness", i.dressingWetness);
            p.putFloat("SplintIntegrity", i.splintIntegrity);
            p.putInt("RecoverySeconds", i.recoverySeconds);
            p.putFloat("NerveDamage", i.nerveDamage);
            p.putFloat("Swelling", i.swelling);
            p.putFloat("PendingSwelling", i.pendingSwelling);
            p.putFloat("PendingBruise", i.pendingBruise);
            p.putFloat("WoundStress", i.woundStress);
            p.putFloat("FractureStress", i.fractureStress);
            p.putString("WoundDepth", i.woundDepth.name());
            // effectiveFracture() is stored instead of the raw fractureType field, so the saved
            // type is whatever that method resolves for the current state.
            p.putString("FractureType", i.effectiveFracture().name());
            p.putInt("Dressing", i.dressingSeconds);
            p.putInt("Splint", i.splintSeconds);
            p.putInt("BurnDressing", i.burnDressingSeconds);
            tag.put(r.key(), p);
        }
        CompoundTag bones = new CompoundTag();
        for (Bone b : Bone.values()) {
            // Only axial bones get an entry, and load skips the same bones, so the others come
            // back exactly as a fresh InjuryState creates them.
            if (!b.axial()) continue;
            Injury i = state.bone(b);
            CompoundTag n = new CompoundTag();
            n.putFloat("Fracture", i.fracture);
            n.putString("Type", i.effectiveFracture().name());
            n.putFloat("Nerve", i.nerveDamage);
            // The severed flag carries data only for spine bones; for any other axial bone it is
            // written as false.
            n.putBoolean("Severed", b.spine() && i.nerveSevered);
            bones.put(b.key(), n);
        }
        tag.put("Bones", bones);

        // Journal entries are written in the order entries() returns them, one compound per entry
        // with its source, summary, region bits and age.
        ListTag history = new ListTag();
        for (InjuryJournal.Entry entry : state.journal.entries()) {
            CompoundTag item = new CompoundTag();
            item.putString("Source", entry.source());
            item.putString("Summary", entry.summary());
            item.putInt("Regions", entry.regions());
            item.putInt("Age", entry.age());
            history.add(item);
        }
        tag.put("ImpactHistory", history);
        CompoundTag trends = new CompoundTag();
        // Each Region's trend string is keyed by the region key, so load can restore trends region
        // by region.
        for (Region r : Region.values()) trends.putString(r.key(), state.recovery.trend(r));
        tag.put("RecoveryTrends", trends);
        ListTag timeline = new ListTag();
        for (String item : state.recovery.history()) timeline.add(StringTag.valueOf(item));
        tag.put("RecoveryHistory", timeline);
        return tag;
    }

    /**
     * Starts from a default InjuryState and overwrites fields from the tag. Missing numeric keys
     * read as zero and missing compounds as empty, so most fields fall back to zero. The fields
     * that must not default to zero test contains first: blood, food, oxygen reserve, splint
     * integrity and last rested day. Every number is clamped, so saved values cannot push the
     * state outside the ranges set here.
     */
    public static InjuryState load(CompoundTag tag) {
        InjuryState state = new InjuryState();
        state.wellRestedSeconds = Math.clamp(tag.getInt("WellRestedSeconds"), 0, 300);
        // Long.MIN_VALUE marks that no rest day has been recorded, which is distinct from a stored
        // day of zero.
        state.lastRestedDay = tag.contains("LastRestedDay") ? tag.getLong("LastRestedDay") : Long.MIN_VALUE;
        state.recovery.sleeping = tag.getBoolean("RecoverySleeping");
        // Conditions are replayed only when the tag says they were observed; otherwise
        // observeConditions is never called, instead of being called with two false defaults.
        if (tag.getBoolean("RecoveryConditionsObserved")) {
            state.recovery.observeConditions(
                tag.getBoolean("RecoveryResting"), tag.getBoolean("RecoveryFed"));
        }
        state.impactFocusSeconds = Math.clamp(tag.getInt("ImpactFocusSeconds"), 0, 8);
        // Focus strength only survives while its timer runs. For example, ImpactFocusSeconds 0
        // with ImpactFocus 0.6 loads as 0.0, and ImpactFocusSeconds 3 with 1.5 loads as 0.9.
        state.impactFocus = state.impactFocusSeconds > 0
            ? Injury.clamp(tag.getFloat("ImpactFocus"), 0.0F, 0.9F) : 0.0F;
        state.headImpactAccumulation = Injury.clamp(tag.getFloat("HeadImpactAccumulation"), 0.0F, 20.0F);
        ListTag history = tag.getList("ImpactHistory", Tag.TAG_COMPOUND);
        // Reads at most InjuryJournal.LIMIT entries, walking from the highest kept index down to
        // 0. With three stored entries and a larger limit, indexes 2, 1 and 0 are added in that
        // order. Stored entries at or past the limit are not read.
        for (int n = Math.min(history.size(), InjuryJournal.LIMIT) - 1; n >= 0; n--) {
            CompoundTag item = history.getCompound(n);
            state.journal.add(new InjuryJournal.Entry(
                item.getString("Source"), item.getString("Summary"),
                item.getInt("Regions"), item.getInt("Age")));
        }
        CompoundTag trends = tag.getCompound("RecoveryTrends");
        for (Region r : Region.values()) state.recovery.restoreTrend(r, trends.getString(r.key()));
        ListTag timeline = tag.getList("RecoveryHistory", Tag.TAG_STRING);
        // Only the first four history strings are restored; later ones in the list are ignored.
        for (int n = 0; n < Math.min(4, timeline.size()); n++) {
            state.recovery.restoreHistory(timeline.getString(n));
        }

        CompoundTag analgesia = tag.getCompound("PainMedication");
        // An unknown dose name is swallowed, leaving whatever dose the new InjuryState already
        // had.
        try {
            state.painMedication.dose = PainMedication.Dose.valueOf(analgesia.getString("Dose"));
        } catch (IllegalArgumentException ignored) {
        }
        state.painMedication.seconds = Math.clamp(analgesia.getInt("Seconds"), 0, 3_600);
        state.painMedication.delaySeconds = Math.clamp(analgesia.getInt("Delay"), 0, 300);
        state.painMedication.queuedSeconds = Math.clamp(analgesia.getInt("Queued"), 0, 3_600);
        // These steps keep the queue consistent. A delay and a queued duration are kept only as a
        // pair, and an active dose clears any queue. For example, Seconds 0, Delay 0, Queued 50
        // loads with Queued 0. Seconds 30, Delay 10, Queued 40 loads with both Delay and Queued at
        // 0.
        if (state.painMedication.delaySeconds == 0) state.painMedication.queuedSeconds = 0;
        if (state.painMedication.queuedSeconds == 0) state.painMedication.delaySeconds = 0;
        if (state.painMedication.seconds > 0) {
            state.painMedication.queuedSeconds = 0;
            state.painMedication.delaySeconds = 0;
        }
        // A missing Food key means full food, 20, rather than zero; a present key is clamped to
        // 0..20.
        state.needs.food = tag.contains("Food") ? Math.clamp(tag.getInt("Food"), 0, 20) : 20;
        state.needs.starvingSeconds = Math.clamp(tag.getInt("StarvingSeconds"), 0, 86_400);
        state.gasIrritation = Injury.clamp(tag.getFloat("GasIrritation"), 0.0F, 0.85F);
        state.gasBurden = Injury.clamp(tag.getFloat("GasBurden"), 0.0F, 1.0F);
        // A missing Blood key means a full 100, so a tag without it does not load as total blood
        // loss.
        state.blood = tag.contains("Blood") ? Injury.clamp(tag.getFloat("Blood"), 0.0F, 100.0F) : 100.0F;
        state.acousticTrauma = Injury.clamp(tag.getFloat("AcousticTrauma"), 0.0F, 0.85F);
        state.ringingSeconds = Math.clamp(tag.getInt("RingingSeconds"), 0, 90);
        state.infection = Injury.clamp(tag.getFloat("Infection"), 0.0F, 1.0F);
        state.oxygenReserve = tag.contains("OxygenReserve")
            ? Injury.clamp(tag.getFloat("OxygenReserve"), 0.0F, 1.0F) : 1.0F;
        state.faintSeconds = Math.clamp(tag.getInt("FaintSeconds"), 0, 20);
        state.faintCooldown = Math.clamp(tag.getInt("FaintCooldown"), 0, 60);
        state.concussionSeconds = Math.clamp(tag.getInt("ConcussionSeconds"), 0, 180);
        state.wakingSeconds = Math.clamp(tag.getInt("WakingSeconds"), 0, 30);
        state.breathlessSeconds = Math.clamp(tag.getInt("BreathlessSeconds"), 0, 20);
        // Uses the same rule as save: outside a faint or waking period the cause is NONE, whatever
        // the tag holds. It runs after wakingSeconds and the faint timers are restored because the
        // condition reads the restored state.
        state.blackoutCause = !state.fainted() && state.wakingSeconds <= 0
            ? BlackoutStatus.Cause.NONE : BlackoutStatus.Cause.fromSaved(tag.getString("BlackoutCause"));
        state.pendingConcussionDelay = Math.clamp(tag.getInt("PendingConcussionDelay"), 0, 30);
        // A pending concussion duration is only kept while its delay is positive. With delay 0 the
        // pending duration is reset to 0.
        state.pendingConcussionSeconds = state.pendingConcussionDelay > 0
            ? Math.clamp(tag.getInt("PendingConcussionSeconds"), 0, 180) : 0;
        state.exertionFatigue = Injury.clamp(tag.getFloat("ExertionFatigue"), 0.0F, 1.0F);
        CompoundTag organs = tag.getCompound("Organs");
        CompoundTag medicines = tag.getCompound("Medicines");
        for (Organ o : Organ.values()) {
            CompoundTag p = organs.getCompound(o.key());
            OrganInjury i = state.organ(o);
            i.severity = Injury.clamp(p.getFloat("Severity"), 0.0F, 1.0F);
            i.internalBleeding = Injury.clamp(p.getFloat("Bleeding"), 0.0F, 1.0F);
            i.residualImpairment = Injury.clamp(p.getFloat("ResidualImpairment"), 0.0F, 0.15F);
            // Lung collapse and leak are read only for the two lungs; other organs keep their
            // defaults.
            if (o == Organ.LEFT_LUNG || o == Organ.RIGHT_LUNG) {
                i.lungCollapse = Injury.clamp(p.getFloat("LungCollapse"), 0.0F, 1.0F);
                i.lungLeak = p.getBoolean("LungLeak");
            }
            // Only eye organs can be destroyed, and a destroyed eye is forced to full severity 1.0
            // whatever severity was saved.
            i.destroyed = o.eye() && p.getBoolean("Destroyed");
            if (i.destroyed) i.severity = 1.0F;
        }
        // Medicine timers go through setMedicineSeconds, which receives 0 for any medicine missing
        // from the tag.
        for (Medicine m : Medicine.values()) state.setMedicineSeconds(m, medicines.getInt(m.key()));
        for (Region r : Region.values()) {
            CompoundTag p = tag.getCompound(r.key());
            Injury i = state.get(r);
            // Structural flags are gated by region rules. A dislocation is kept only on regions
            // InjuryState.joint accepts, an amputation only on regions that canSplint, and a stump
            // only on an amputated region.
            i.dislocated = InjuryState.joint(r) && p.getBoolean("Dislocated");
            i.jointRecoverySeconds = Math.clamp(p.getInt("JointRecovery"), 0, 120);
            i.tissuePressure = Injury.clamp(p.getFloat("TissuePressure"), 0.0F, 1.0F);
            i.amputated = r.canSplint() && p.getBoolean("Amputated");
            i.stump = i.amputated && p.getBoolean("Stump");
            // nerveSevered is not saved for regions. It is rebuilt as true exactly when the region
            // is a stump.
            i.nerveSevered = i.stump;
            i.arteryDamage = Injury.clamp(p.getFloat("Artery"), 0.0F, 1.0F);
            i.veinDamage = Injury.clamp(p.getFloat("Vein"), 0.0F, 1.0F);
            i.ischemia = Injury.clamp(p.getFloat("Ischemia"), 0.0F, 1.0F);
            i.pressureSeconds = Math.clamp(p.getInt("Pressure"), 0, 1_800);
            i.pulseExamSeconds = Math.clamp(p.getInt("PulseExam"), 0, 60);
            i.scanExamSeconds = Math.clamp(p.getInt("ScanExam"), 0, 60);
            i.fatTrauma = Injury.clamp(p.getFloat("FatTrauma"), 0.0F, 3.0F);
            // Unknown armor or layer names fall back to NONE rather than failing the whole load.
            try {
                i.lastArmor = ArmorBallistics.Outcome.valueOf(p.getString("LastArmor"));
            } catch (IllegalArgumentException ignored) {
                i.lastArmor = ArmorBallistics.Outcome.NONE;
            }
            try {
                i.lastLayer = LayeredImpact.Layer.valueOf(p.getString("LastLayer"));
            } catch (IllegalArgumentException ignored) {
                i.lastLayer = LayeredImpact.Layer.NONE;
            }
            i.bruise = Injury.clamp(p.getFloat("Bruise"), 0.0F, 3.0F);
            i.wound = Injury.clamp(p.getFloat("Wound"), 0.0F, 3.0F);
            i.burn = Injury.clamp(p.getFloat("Burn"), 0.0F, 3.0F);
            i.woundInfection = Injury.clamp(p.getFloat("WoundInfection"), 0.0F, 1.0F);
            i.fracture = Injury.clamp(p.getFloat("Fracture"), 0.0F, 3.0F);
            i.tendonDamage = Injury.clamp(p.getFloat("TendonDamage"), 0.0F, 1.0F);
            i.ligamentDamage = Injury.clamp(p.getFloat("LigamentDamage"), 0.0F, 1.0F);
            i.cleanSeconds = Math.clamp(p.getInt("Clean"), 0, 900);
            i.closureSeconds = Math.clamp(p.getInt("Closure"), 0, 1_200);
            i.compressionSeconds = Math.clamp(p.getInt("Compression"), 0, 600);
            i.coldSeconds = Math.clamp(p.getInt("Cold"), 0, 180);
            i.braceSeconds = Math.clamp(p.getInt("Brace"), 0, 1_200);
            i.tendonSupportSeconds = Math.clamp(p.getInt("TendonSupport"), 0, 1_200);
            i.rehabSeconds = Math.clamp(p.getInt("Rehab"), 0, 600);
            i.muscleFatigue = Injury.clamp(p.getFloat("MuscleFatigue"), 0.0F, 1.0F);
            i.muscleStrain = Injury.clamp(p.getFloat("MuscleStrain"), 0.0F, 3.0F);
            i.muscleTear = Injury.clamp(p.getFloat("MuscleTear"), 0.0F, 3.0F);
            i.scar = Injury.clamp(p.getFloat("Scar"), 0.0F, 1.0F);
            i.pendingScar = Injury.clamp(p.getFloat("PendingScar"), 0.0F, 1.0F);
            i.residualWeakness = Injury.clamp(p.getFloat("ResidualWeakness"), 0.0F, 0.25F);
            i.tissueWeakness = Injury.clamp(p.getFloat("TissueWeakness"), 0.0F, 1.0F);
            i.dressingWetness = Injury.clamp(p.getFloat("DressingWetness"), 0.0F, 1.0F);
            // Missing splint integrity means an intact splint, 1.0, not a broken one.
            i.splintIntegrity = p.contains("SplintIntegrity")
                ? Injury.clamp(p.getFloat("SplintIntegrity"), 0.0F, 1.0F) : 1.0F;
            i.recoverySeconds = Math.clamp(p.getInt("RecoverySeconds"), 0, 86_400);
            i.nerveDamage = Injury.clamp(p.getFloat("NerveDamage"), 0.0F, 1.0F);
            i.swelling = Injury.clamp(p.getFloat("Swelling"), 0.0F, 1.0F);
            i.pendingSwelling = Injury.clamp(p.getFloat("PendingSwelling"), 0.0F, 1.0F);
            i.pendingBruise = Injury.clamp(p.getFloat("PendingBruise"), 0.0F, 3.0F);
            i.woundStress = Injury.clamp(p.getFloat("WoundStress"), 0.0F, 1.0F);
            i.fractureStress = Injury.clamp(p.getFloat("FractureStress"), 0.0F, 1.0F);
            // Wound depth is NONE unless wound exceeds 0.02. Above that, a missing key gives DEEP
            // and a parsed NONE is raised to SURFACE, so a real wound always has a depth. For
            // example, wound 0.5 with no WoundDepth key loads as DEEP, while wound 0.01 loads as
            // NONE whatever is stored.
            i.woundDepth = i.wound > 0.02F
                ? (p.contains("WoundDepth") ? TissueDepth.parse(p.getString("WoundDepth")) : TissueDepth.DEEP)
                : TissueDepth.NONE;
            if (i.wound > 0.02F && i.woundDepth == TissueDepth.NONE) i.woundDepth = TissueDepth.SURFACE;
            // Fracture type follows the same pattern, with STABLE as the fallback both for a
            // missing key and for a parsed NONE on a fracture above 0.02.
            i.fractureType = i.fracture > 0.02F
                ? (p.contains("FractureType") ? FractureType.parse(p.getString("FractureType")) : FractureType.STABLE)
                : FractureType.NONE;
            if (i.fracture > 0.02F && i.fractureType == FractureType.NONE) i.fractureType = FractureType.STABLE;
            i.dressingSeconds = Math.clamp(p.getInt("Dressing"), 0, 1_800);
            i.splintSeconds = Math.clamp(p.getInt("Splint"), 0, 3_600);
            i.burnDressingSeconds = Math.clamp(p.getInt("BurnDressing"), 0, 1_200);
        }
        CompoundTag bones = tag.getCompound("Bones");
        for (Bone b : Bone.values()) {
            if (!b.axial()) continue;
            CompoundTag n = bones.getCompound(b.key());
            Injury i = state.bone(b);
            i.fracture = Injury.clamp(n.getFloat("Fracture"), 0.0F, 3.0F);
            // Bone entries always carry Type from save, so there is no missing-key branch here. A
            // NONE result on a real fracture still becomes STABLE.
            i.fractureType = i.fracture > 0.02F ? FractureType.parse(n.getString("Type")) : FractureType.NONE;
            if (i.fracture > 0.02F && i.fractureType == FractureType.NONE) i.fractureType = FractureType.STABLE;
            // Nerve data is kept only for spine bones, and a severed spine bone is forced to full
            // nerve damage 1.0.
            i.nerveDamage = b.spine() ? Injury.clamp(n.getFloat("Nerve"), 0.0F, 1.0F) : 0.0F;
            i.nerveSevered = b.spine() && n.getBoolean("Severed");
            if (i.nerveSevered) i.nerveDamage = 1.0F;
        }
        // Combines the regional wound infections as independent chances: 1 minus the product of (1
        // - woundInfection). Regions at 0.5 and 0.2 give 1 - 0.5 * 0.8 = 0.6. The body infection
        // is raised to that value when the saved one is lower, so it never loads below what the
        // wounds imply.
        float localInfection = 0.0F;
        for (Region r : Region.values()) {
            localInfection = 1.0F - (1.0F - localInfection) * (1.0F - state.get(r).woundInfection);
        }
        state.infection = Math.max(state.infection, localInfection);
        return state;
    }
}
