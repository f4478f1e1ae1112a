/*
 * Turns damage taken by a server player into changes on that player's InjuryState, and sets health
 * to zero only through kill. apply drops hits that cannot count, such as a dead, creative or
 * spectator target or a non-finite or non-positive amount. It then routes the rest: void and
 * generic-kill sources kill at once, and bleeding only checks for a fatal state. Other damage
 * passes through resistance and absorption and becomes gas exposure, oxygen loss, a starvation
 * note or a full localized impact. That impact is classified, split across contact regions and
 * armor slots, reduced by armor and enchantments, then applied to regions and organs. Each path
 * that survives to the end records combat damage, updates attributes, syncs the client and kills
 * if the state is fatal.
 */
package dev.belravia;

import dev.belravia.compat.BallisticArmor;
import dev.belravia.compat.DamageProtection;
import dev.belravia.compat.ExpertArmor;
import dev.belravia.compat.ExternalDamageContext;
import dev.belravia.compat.GasExposure;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.ModernCombatProfiles;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.compat.RagdollContacts;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.ArmorResponse;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.FallGeometry;
import dev.belravia.core.InjuryJournal;
import dev.belravia.core.InjuryState;
import dev.belravia.core.LayeredImpact;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import dev.belravia.core.ScreenSymptoms;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.ArmorUtils;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class InjuryOnlyDamage {
    /**
     * Only reads the config flag; apply never consults it, so the decision to route damage here
     * lies with the caller.
     */
    public static boolean enabled() { return InjuryConfig.INJURY_ONLY.get(); }

    public static void apply(ServerPlayer p, DamageSource source, float incoming) {
        if (!p.isAlive() || p.isCreative() || p.isSpectator() || !Float.isFinite(incoming) || incoming <= 0) return;
        // Fall damage is skipped while the player is ragdolled.
        if (source.is(DamageTypes.FALL) && PlayerCompatibility.ragdolled(p)) return;
        var s = p.getData(InjuryData.STATE);
        // The revision bump and treatment cancel run before every later early return, so a hit
        // that is bleeding-only or fully absorbed still counts as new damage.
        s.damageRevision++;
        InjuryEvents.cancelTreatment(p);
        // These sources bypass armor, injuries and the combat tracker entirely.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL)) { kill(p, source); return; }
        // Bleeding damage adds no wound and skips the tracker, attribute update and sync; it can
        // only finish off a state that is already fatal.
        if (source.is(InjuryEvents.BLEEDING)) {
            if (s.fatalInjury()) kill(p, source);
            return;
        }
        var mitigation = ExternalDamageContext.protectionSource(p, source);
        float dose = DamageProtection.resistance(p, mitigation, incoming);
        // Absorption is spent first: with 4 absorption and a dose of 6, absorption becomes 0 and
        // the dose 2; with 10 absorption, absorption becomes 4 and the dose 0.
        float absorb = Math.min(p.getAbsorptionAmount(), dose);
        p.setAbsorptionAmount(p.getAbsorptionAmount() - absorb); dose -= absorb;
        // A fully absorbed hit returns here, before the combat tracker, exhaustion and sync below.
        if (dose <= 0) return;
        // A true result means the gas handler applied the dose itself, so only a zero-valued
        // journal entry is added.
        if (GasExposure.damage(p, source, dose)) {
            s.journal.add(new InjuryJournal.Entry(source.type().msgId(),
                    "Inhaled exposure; " + s.symptomCause() + ". Blood/O2 and organ findings appear in inspection.", 0, 0));
        }
        // Non-localized damage: oxygen/energy state, never a superficial wound.
        else if (source.is(DamageTypes.DROWN)) {
            // The reserve drops by 2.5% of the dose and is clamped at zero; a dose of 8 removes
            // 0.2.
            s.oxygenReserve = Math.max(0, s.oxygenReserve - dose * .025F);
            s.journal.add(new InjuryJournal.Entry("drowning", "Oxygen reserve reduced by drowning; no surface wound.", 0, 0));
        }
        else if (source.is(DamageTypes.STARVE)) {
            s.journal.add(new InjuryJournal.Entry("starvation", "Food depletion; no impact wound. Check nutrition and organ findings.", 0, 0));
        }
        else {
            // Both snapshots are compared after the hit, by the journal record and by the
            // new-fracture flag sent to the client.
            var journalBefore = InjuryJournal.capture(s);
            float fracturesBefore = ScreenSymptoms.fractures(s);
            var kind = ExternalDamageContext.kind(p, source);
            // Precedence is external context, direct projectile, explosion, fire or freeze,
            // indirect projectile, then blunt; an explosion that also burns is therefore BLAST.
            if (kind == null) kind = ImpactContacts.directProjectileHit(source) ? InjuryState.Kind.PUNCTURE : source.is(DamageTypeTags.IS_EXPLOSION) ? InjuryState.Kind.BLAST : (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypes.FREEZE)) ? InjuryState.Kind.BURN
                    : ImpactContacts.projectileSource(source) ? InjuryState.Kind.PUNCTURE : InjuryState.Kind.BLUNT;
            // Keeps the dose before any puncture multiplier for the ballistic armor resolver.
            float ballisticPower = dose;
            if (kind == InjuryState.Kind.PUNCTURE) {
                dose *= InjuryConfig.PROJECTILE_TRAUMA.get().floatValue();
                String messageId = source.type().msgId().toLowerCase(Locale.ROOT);
                // The gun factor stacks on the projectile factor; with factors 1.5 and 2 a dose of
                // 10 becomes 30.
                if (messageId.contains("bullet") || messageId.contains("gunshot") || source.getDirectEntity() != null && (source.getDirectEntity().getClass().getName().equals("com.tacz.guns.entity.EntityKineticBullet") || ModernCombatProfiles.gun(source.getDirectEntity()))) {
                    dose *= InjuryConfig.GUN_IMPACT.get().floatValue();
                }
            }
            if (kind == InjuryState.Kind.BLAST) {
                dose *= InjuryConfig.BLAST_TRAUMA.get().floatValue();
                // Blast pressure and internal blast use the scaled, enchantment-reduced dose
                // before any per-region armor.
                s.blastPressure(DamageProtection.enchantments(p, mitigation, dose));
                s.internalBlast(ImpactContacts.internalBurst(p, source), DamageProtection.enchantments(p, mitigation, dose));
            }
            // Only BLUNT is upgraded to CUT, so a puncture or blast from a sword holder keeps its
            // kind.
            if (kind == InjuryState.Kind.BLUNT && source.getDirectEntity() instanceof LivingEntity le &&
                    (le.getMainHandItem().getItem() instanceof SwordItem || le.getMainHandItem().getItem() instanceof AxeItem)) kind = InjuryState.Kind.CUT;
            // Vanilla contact injuries define geometry even without attacker data
            if (source.is(DamageTypes.CACTUS) || source.is(DamageTypes.SWEET_BERRY_BUSH)) kind = InjuryState.Kind.CUT;
            var contact = ImpactContacts.resolve(p, source);
            if (contact == null || contact.empty()) {
                var common = new Region[]{Region.CHEST, Region.ABDOMEN, Region.LEFT_UPPER_ARM, Region.RIGHT_UPPER_ARM, Region.LEFT_THIGH, Region.RIGHT_THIGH};
                // The random index is drawn even for falls, where the pick is then unused.
                var unknown = source.is(DamageTypes.FALL) ? Region.LEFT_FOOT : common[p.getRandom().nextInt(common.length)];
                // Falls land on the feet; other unknown sources pick a random common region
                contact = source.is(DamageTypes.FALL) ? FallGeometry.contact(1, 0, 0) : kind == InjuryState.Kind.BLAST ? new ContactGeometry.Contact(Map.of(Region.CHEST, .4, Region.ABDOMEN, .25, Region.HEAD, .15, Region.LEFT_THIGH, .1, Region.RIGHT_THIGH, .1), Map.of()) : new ContactGeometry.Contact(Map.of(unknown, 1.0), Map.of());
            }
            // Ballistic armor applies per geometry region; legacy armor splits by player-model part.
            boolean ballistic = kind == InjuryState.Kind.PUNCTURE && InjuryConfig.BALLISTIC_ARMOR.get();
            // An external armor mod may resolve the armor response itself.
            var expertArmor = kind == InjuryState.Kind.PUNCTURE ? ExpertArmor.resolve(p, source) : null;
            // Region weights split the dose and regions sharing a slot are summed: a dose of 10
            // with weights .4 and .25 in one slot gives that slot 6.5.
            var dosePerSlot = new EnumMap<EquipmentSlot, Float>(EquipmentSlot.class);
            for (var e : contact.regions().entrySet()) {
                var armorSlot = ballistic ? BallisticArmor.slot(e.getKey()) : EnumPlayerPart.valueOf(e.getKey().firstAidPart).slot;
                dosePerSlot.merge(armorSlot, (float) (dose * e.getValue()), Float::sum);
            }
            var finalArmorDose = new EnumMap<EquipmentSlot, Float>(EquipmentSlot.class);
            var forwarded = new EnumMap<EquipmentSlot, Float>(EquipmentSlot.class);
            // Armor stacks as worn before this impact.
            var stackInstances = new EnumMap<EquipmentSlot, ItemStack>(EquipmentSlot.class);
            for (var e : dosePerSlot.entrySet()) {
                var armorSlot = e.getKey();
                var stack = p.getItemBySlot(armorSlot);
                // The copy is taken before applyArmor, so the ballistic resolver below sees the
                // piece as it was at impact.
                stackInstances.put(armorSlot, stack.copy());
                float coveredDose = e.getValue();
                if (ballistic) {
                    // Only regions the worn piece covers go through armor; the rest is added back
                    // unprotected below, e.g. a slot dose of 10 with 6 covered sends 6 through
                    // armor and 4 past it.
                    coveredDose = 0f;
                    boolean facialThreat = contact.organs().containsKey(Organ.LEFT_EYE) || contact.organs().containsKey(Organ.RIGHT_EYE);
                    for (var part : contact.regions().entrySet()) {
                        if (BallisticArmor.slot(part.getKey()) == armorSlot && BallisticArmor.covered(part.getKey(), stack, facialThreat))
                            coveredDose += (float) (dose * part.getValue());
                    }
                }
                // With an external armor result the covered dose passes unchanged; otherwise First
                // Aid's armor reduction runs only when some dose is covered.
                float armored = expertArmor != null ? coveredDose : coveredDose > 0f ? ArmorUtils.applyArmor(p, stack, mitigation, coveredDose, armorSlot) : 0f;
                armored += e.getValue() - coveredDose; // exposed part of this slot
                forwarded.put(armorSlot, armored);
                // forwarded keeps the dose after armor but before enchantments, for ArmorResponse;
                // finalArmorDose includes enchantments.
                finalArmorDose.put(armorSlot, DamageProtection.enchantments(p, mitigation, armored));
            }
            float transmittedBruising = 0f;
            for (var e : contact.regions().entrySet()) {
                var r = e.getKey();
                var armorSlot = ballistic ? BallisticArmor.slot(r) : EnumPlayerPart.valueOf(r.firstAidPart).slot;
                // Both lookups are present because every region's slot was filled by the same
                // mapping in the first loop.
                float before = dosePerSlot.get(armorSlot), after = finalArmorDose.get(armorSlot);
                // Scale the slot's protected dose by this region's share.
                float mitigated = after * (float) (dose * e.getValue() / Math.max(.001f, before));
                var response = ArmorResponse.from(kind, before, forwarded.get(armorSlot));
                // Reset per hit so an outcome from an earlier impact does not linger.
                s.get(r).lastArmor = ArmorBallistics.Outcome.NONE;
                if (expertArmor != null) {
                    // One external result governs every region this projectile covered.
                    response = expertArmor.response();
                    s.get(r).lastArmor = expertArmor.outcome();
                } else if (ballistic) {
                    // Ballistic plates resolve through their own defeat ladder.
                    boolean facialThreat = contact.organs().containsKey(Organ.LEFT_EYE) || contact.organs().containsKey(Organ.RIGHT_EYE);
                    var attempt = BallisticArmor.resolve(p, source, r, stackInstances.get(armorSlot), (float) (dose * e.getValue()), ballisticPower, forwarded.get(armorSlot), before, facialThreat);
                    response = attempt.response();
                    // For ballistic armor the amount that passed the plate, after enchantments,
                    // replaces the proportional share.
                    mitigated = DamageProtection.enchantments(p, mitigation, attempt.passed());
                    s.get(r).lastArmor = attempt.outcome();
                }
                // Non-ballistic contusion is scaled to the region's share of its slot; ballistic
                // contusion is already per region.
                transmittedBruising += Math.max(0, mitigated) + response.contusion() * (ballistic ? 1 : (float) (dose * e.getValue() / Math.max(.001f, before)));
                float pathWeight = e.getValue().floatValue();
                boolean layeredProjectile = kind == InjuryState.Kind.PUNCTURE && response.kind() == InjuryState.Kind.PUNCTURE;
                // A layered projectile's dose is scaled back up to the full path: 2 over a weight
                // of .25 gives 8, and the weight goes in separately.
                float pathDose = layeredProjectile ? mitigated / Math.max(.000001f, pathWeight) : mitigated;
                if (layeredProjectile) s.hitWeighted(r, response.kind(), pathDose, pathWeight, p.getRandom().nextFloat(), InjuryConfig.FRACTURE_THRESHOLD.get().floatValue(), response.depthCap(), contact.paths().get(r));
                else s.hit(r, response.kind(), mitigated, p.getRandom().nextFloat(), InjuryConfig.FRACTURE_THRESHOLD.get().floatValue(), response.depthCap(), contact.paths().get(r));
                // Records a projectile that reached the internal layer of this region.
                if (layeredProjectile && s.get(r).lastLayer == LayeredImpact.Layer.INTERNAL) ImpactContacts.recordInternal(p, source, r);
                // Armor deformation/pressure creates non-penetrating contusion in addition to any layered bullet trauma
                if (InjuryConfig.ARMOR_CONTUSIONS.get()) s.get(r).contusion(response.contusion() * (ballistic ? 1 : (float) (dose * e.getValue() / Math.max(.001f, before))));
                var organTargets = new EnumMap<Organ, Double>(Organ.class);
                // Only organs in the current region are targeted, and their weights are normalized
                // among themselves.
                contact.organs().forEach((organ, weight) -> { if (organ.region == r) organTargets.put(organ, weight); });
                for (var organ : ContactGeometry.normalize(organTargets).entrySet())
                    s.organContactHit(organ.getKey(), response.kind(), pathDose, layeredProjectile ? -1 : p.getRandom().nextFloat(), response.depthCap(), contact.paths().get(r), layeredProjectile ? 1 : organ.getValue().floatValue());
                // Without organ geometry, fall back to a region-level organ roll.
                if (organTargets.isEmpty() && (contact.paths().isEmpty() || response.kind() == InjuryState.Kind.BLUNT || response.kind() == InjuryState.Kind.BLAST))
                    s.organHit(r, response.kind(), mitigated, p.getRandom().nextFloat(), p.getRandom().nextFloat(), response.depthCap());
            }
            // Symptoms use the bruising summed across all regions of this impact.
            s.impactSymptoms(kind, contact, transmittedBruising);
            // Ragdoll contacts count as landings even without a fall damage type
            if (source.is(DamageTypes.FALL) || RagdollContacts.contact(p, source) != null) s.hardLanding(contact, finalArmorDose.values().stream().reduce(0f, Float::sum) * InjuryConfig.FALL_IMPACT_SCALE.get().floatValue());
            // The journal label is the damage id, plus the direct entity's registry id when there
            // is one.
            journalBefore.record(s, source.type().msgId() + (source.getDirectEntity()==null?"":" / " + BuiltInRegistries.ENTITY_TYPE.getKey(source.getDirectEntity().getType())), kind, contact.regions().keySet());
            // The ordinal of the heaviest-weighted region, or -1 when the contact has no regions.
            int dominantRegion = contact.regions().entrySet().stream().max(Map.Entry.comparingByValue())
                .map(primary -> primary.getKey().ordinal()).orElse(-1);
            // The flag is set only when total fractures rose by more than .001 during this hit.
            InjuryNetwork.impact(p, ScreenSymptoms.impactKind(kind, contact.regions(), s), dose, dominantRegion,
                ScreenSymptoms.fractures(s) > fracturesBefore + .001f);
        }
        // For impacts this dose includes the puncture or blast multipliers but not armor; for gas,
        // drowning and starvation it is the value left after resistance and absorption.
        p.getCombatTracker().recordDamage(source, dose); // preserves death-message/killing-blow behavior after avatar mitigation
        p.causeFoodExhaustion(source.getFoodExhaustion());
        InjuryEvents.updateAttributes(p, s); InjuryNetwork.sync(p);
        // Checked after the sync so the client receives the final state before death.
        if (s.fatalInjury()) kill(p, source);
    }

    public static void kill(ServerPlayer p, DamageSource source) {
        // Health is zeroed with First Aid's setHealth interception bypassed, and die then runs
        // with the original source.
        CommonUtils.runWithoutSetHealthInterception(() -> p.setHealth(0));
        p.die(source);
    }
    /**
     * Static-only holder; no instances.
     */
    private InjuryOnlyDamage() {}
}
