/*
 * Turns game events into changes to a per-player injury state held as attached data, and turns
 * that state back into gameplay limits. The damage handler compares each body part's health before
 * and after a hit and records wounds, organ hits and armor contusions on body regions. The tick
 * handler tracks limb activity, crawling and item use every tick, and once a second runs healing,
 * bleeding and symptom effects. updateAttributes converts impairments into movement, attack and
 * jump modifiers. Treatment runs through startTreatment, then beginTreatment, then
 * finishTreatment, and cancelTreatment resets it; most changes end with InjuryNetwork.sync.
 */
package dev.belravia;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.belravia.compat.ArmorImpacts;
import dev.belravia.compat.FunctionalActions;
import dev.belravia.compat.GasExposure;
import dev.belravia.compat.ImpactContacts;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.compat.RagdollCollapse;
import dev.belravia.core.ContactGeometry;
import dev.belravia.core.InjuryState;
import dev.belravia.core.LastingInjuryMode;
import dev.belravia.core.Medicine;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;
import dev.belravia.core.ScreenSymptoms;
import dev.belravia.core.TreatmentFeedback;
import dev.belravia.item.MedicineItem;
import dev.belravia.item.TreatmentItem;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import ichttt.mods.firstaid.api.healing.ItemHealing;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class InjuryEvents {
    /**
     * Damage type used when the tick handler hurts a player for critical blood or organ loss;
     * damage already carrying this type is kept out of wound creation, so bleeding damage never
     * opens new wounds.
     */
    public static final ResourceKey<DamageType> BLEEDING = ResourceKey.create(
            net.minecraft.core.registries.Registries.DAMAGE_TYPE, BelraVia.id("bleeding"));

    /**
     * Runs at lowest priority so it reads the final per-part split, after other listeners have
     * changed the damage; wounds come only from the difference between before and after health.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(FirstAidLivingDamageEvent event) {
        // In injury-only damage mode this handler records nothing at all.
        if (InjuryOnlyDamage.enabled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()) return;
        DamageSource source = event.getSource();
        // Sums only drops in health per part, so a part that gained health adds nothing; e.g. head
        // 4 to 2 and body 6 to 6.5 gives healthLoss 2.
        float healthLoss = 0;
        for (EnumPlayerPart part : EnumPlayerPart.values())
            healthLoss += Math.max(0, event.getBeforeDamage().getFromEnum(part).currentHealth - event.getAfterDamage().getFromEnum(part).currentHealth);
        // GasExposure.damage is evaluated first, so it runs on every event that reaches this line;
        // for gas, bleeding or non-physical sources no wound is made, but a real drop in any part
        // still bumps damageRevision and cancels treatment once, then returns.
        if (GasExposure.damage(player, source, healthLoss) || source.is(BLEEDING) || noPhysicalInjury(source)) {
            for (EnumPlayerPart part : EnumPlayerPart.values()) {
                if (event.getBeforeDamage().getFromEnum(part).currentHealth > event.getAfterDamage().getFromEnum(part).currentHealth) {
                    player.getData(InjuryData.STATE).damageRevision++;
                    cancelTreatment(player);
                    break;
                }
            }
            return;
        }
        InjuryState state = player.getData(InjuryData.STATE);
        // Fracture count taken before any hit so the impact message can report whether this event
        // added a fracture.
        float fracturesBefore = ScreenSymptoms.fractures(state);
        InjuryState.Kind kind = kind(source);
        // The contact may be null or empty; both cases send every damaged part to the
        // random-region fallback below.
        ContactGeometry.Contact contact = ImpactContacts.resolve(player, source);
        boolean changed = false;
        for (EnumPlayerPart part : EnumPlayerPart.values()) {
            float loss = event.getBeforeDamage().getFromEnum(part).currentHealth - event.getAfterDamage().getFromEnum(part).currentHealth;
            // Skips parts that lost 0.001 or less, which also skips parts that gained health.
            if (loss <= 0.001F) continue;
            // Armor on the part's equipment slot can change the injury kind and caps how deep the
            // wound can go.
            var response = ArmorImpacts.response(player, source, part.slot, kind);
            // contactHit is tried first; the region hit and organ hit below run only when there is
            // no usable contact or contactHit returns false.
            if (contact == null || contact.empty() || !state.contactHit(part.name(), contact, response.kind(),
                    loss, () -> player.getRandom().nextFloat(), InjuryConfig.FRACTURE_THRESHOLD.get().floatValue(), response.depthCap())) {
                Region region = selectRegion(player, source, part.name());
                state.hit(region, response.kind(), loss, player.getRandom().nextFloat(), InjuryConfig.FRACTURE_THRESHOLD.get().floatValue(), response.depthCap());
                state.organHit(region, response.kind(), loss, player.getRandom().nextFloat(), player.getRandom().nextFloat(), response.depthCap());
            }
            // Set after either path, so any damaged part triggers the sync and attribute update at
            // the end.
            changed = true;
        }
        // Contusions model energy that armor absorbed; burns never produce them, and the config
        // switch turns them off entirely.
        if (InjuryConfig.ARMOR_CONTUSIONS.get() && kind != InjuryState.Kind.BURN) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                float energy = ArmorImpacts.response(player, source, slot, kind).contusion();
                if (energy <= 0) continue;
                EnumMap<Region, Double> weights = new EnumMap<>(Region.class);
                // First choice of weights: contact regions whose part sits under this armor slot,
                // keeping the contact's own weights.
                if (contact != null) contact.regions().forEach((region, weight) -> {
                    if (EnumPlayerPart.valueOf(region.firstAidPart).slot == slot) weights.put(region, weight);
                });
                // Second choice: the parts under this slot that lost health, weighted by their
                // health loss, each mapped to one region.
                if (weights.isEmpty()) for (EnumPlayerPart part : EnumPlayerPart.values()) if (part.slot == slot) {
                    float loss = event.getBeforeDamage().getFromEnum(part).currentHealth - event.getAfterDamage().getFromEnum(part).currentHealth;
                    if (loss > 0) weights.put(selectRegion(player, source, part.name()), (double) loss);
                }
                // Last choice: one fixed family per slot; legs and feet always pick a region on
                // the left side here.
                if (weights.isEmpty()) {
                    String family = switch (slot) {
                        case HEAD -> "HEAD";
                        case CHEST -> "BODY";
                        case LEGS -> "LEFT_LEG";
                        default -> "LEFT_FOOT";
                    };
                    weights.put(selectRegion(player, source, family), 1D);
                }
                // Each region gets the slot's contusion energy scaled by its normalized weight.
                ContactGeometry.normalize(weights).forEach((region, weight) -> state.get(region).contusion((float) (energy * weight)));
                changed = true;
            }
        }
        // Sync, attribute update and impact are done once per event, not once per part.
        if (changed) {
            state.damageRevision++;
            cancelTreatment(player);
            updateAttributes(player, state);
            InjuryNetwork.sync(player);
            // Dominant region is the ordinal of the contact region with the largest weight, or -1
            // when there is no contact.
            int dominant = contact == null ? -1 : contact.regions().entrySet().stream()
                    .max(java.util.Map.Entry.comparingByValue()).map(entry -> entry.getKey().ordinal()).orElse(-1);
            // A puncture that took no health is reported as blunt, and the impact strength never
            // drops below 0.1.
            InjuryNetwork.impact(player, healthLoss <= 0.001F && kind == InjuryState.Kind.PUNCTURE ? InjuryState.Kind.BLUNT : kind,
                    Math.max(0.1F, healthLoss), dominant,
                    ScreenSymptoms.fractures(state) > fracturesBefore + 0.001F);
        }
    }

    /**
     * Damage types that never create wounds; one entry is a third-party suffocation type matched
     * only by namespace and path.
     */
    private static boolean noPhysicalInjury(DamageSource source) {
        return source.is(DamageTypes.DROWN) || source.is(DamageTypes.STARVE)
                || source.is(DamageTypes.MAGIC)
                || source.is(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("create_submarine", "suffocation")))
                || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    /**
     * Checks run in order and the first match wins: a direct projectile hit is a puncture even if
     * it is also fire, but other projectile sources are checked after fire, so a fire-tagged one
     * becomes a burn.
     */
    private static InjuryState.Kind kind(DamageSource source) {
        if (ImpactContacts.directProjectileHit(source)) return InjuryState.Kind.PUNCTURE;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return InjuryState.Kind.BLAST;
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypes.FREEZE)) return InjuryState.Kind.BURN;
        if (ImpactContacts.projectileSource(source)) return InjuryState.Kind.PUNCTURE;
        if (source.is(DamageTypes.CACTUS) || source.is(DamageTypes.SWEET_BERRY_BUSH)) return InjuryState.Kind.CUT;
        // Anything left is a cut when the attacking living entity holds a sword or axe in its main
        // hand, and blunt otherwise, including when there is no attacker.
        return source.getEntity() instanceof LivingEntity attacker
                && (attacker.getMainHandItem().getItem() instanceof SwordItem || attacker.getMainHandItem().getItem() instanceof AxeItem)
                ? InjuryState.Kind.CUT : InjuryState.Kind.BLUNT;
    }

    /**
     * Picks one region from those whose firstAidPart equals family; a family with one region
     * returns it directly.
     */
    private static Region selectRegion(Player player, DamageSource source, String family) {
        List<Region> candidates = Arrays.stream(Region.values()).filter(region -> region.firstAidPart.equals(family)).toList();
        if (candidates.size() == 1) return candidates.getFirst();
        if (source.is(DamageTypeTags.IS_PROJECTILE) && source.getDirectEntity() != null) {
            // Height of the projectile above the player's feet as a share of body height, with
            // height floored at 0.1; e.g. 1.26 above feet on a 1.8 tall player gives 0.7.
            double ratio = (source.getDirectEntity().getY() - player.getY()) / Math.max(0.1, player.getBbHeight());
            if (family.equals("BODY")) {
                // With 0.7 a body hit lands on CHEST; 0.6 gives ABDOMEN and 0.5 gives PELVIS.
                return ratio > 0.65 ? Region.CHEST : ratio > 0.52 ? Region.ABDOMEN : Region.PELVIS;
            }
            if (family.endsWith("ARM")) {
                // Arm regions are indexed by height with index 0 for the highest hits, so arm
                // families need at least four candidates and leg families three or get throws.
                int segment = ratio > 0.70 ? 0 : ratio > 0.62 ? 1 : ratio > 0.48 ? 2 : 3;
                return candidates.get(segment);
            }
            if (family.endsWith("LEG")) return candidates.get(ratio > 0.32 ? 0 : ratio > 0.23 ? 1 : 2);
        }
        // Fall damage on a leg picks candidate 1 or 2 at random and never candidate 0.
        if (source.is(DamageTypes.FALL) && family.endsWith("LEG"))
            return candidates.get(player.getRandom().nextBoolean() ? 1 : 2);
        return candidates.get(player.getRandom().nextInt(candidates.size()));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Session ticks for rescue, team care and diagram care run first, even when the player is
        // dead.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        RescueSessions.tick(player);
        TeamCare.tick(player);
        DiagramCare.tick(player);
        InjuryState state = player.getData(InjuryData.STATE);
        FunctionalActions.refreshHand(player);
        // A dead player loses any treatment in progress and skips everything else this tick.
        if (!player.isAlive()) { cancelTreatment(player); return; }
        if (!player.isCreative() && !player.isSpectator() && !state.canSprint()) player.setSprinting(false);
        // A fainted player cannot sprint and cannot keep any treatment going.
        if (state.fainted() && !player.isCreative() && !player.isSpectator()) {
            player.setSprinting(false);
            cancelTreatment(player);
        }
        if (!player.isCreative() && !player.isSpectator() && !state.fainted()) {
            // Leg activity only rises here: sprinting sets at least 1, and walking faster than
            // 0.0004 squared blocks per tick sets at least 0.25; riding adds nothing.
            if (player.isSprinting() && !player.isPassenger()) state.legActivity = Math.max(state.legActivity, 1F);
            else if (player.getDeltaMovement().horizontalDistanceSqr() > 0.0004 && !player.isPassenger())
                state.legActivity = Math.max(state.legActivity, 0.25F);
            // The XOR yields true when the swing is on the left arm, matching attack, which passes
            // getMainArm() == LEFT; e.g. a right-handed player swinging the off hand gives false ^
            // true = true.
            if (player.swinging) state.recordArmActivity(player.getMainArm() == HumanoidArm.LEFT ^ player.swingingArm == InteractionHand.OFF_HAND, 0.8F);
            // Drawing a bow or crossbow counts as arm activity on the arm holding it, using the
            // same side rule.
            if (player.isUsingItem() && (player.getUseItem().getUseAnimation() == net.minecraft.world.item.UseAnim.BOW || player.getUseItem().getUseAnimation() == net.minecraft.world.item.UseAnim.CROSSBOW))
                state.recordArmActivity(player.getMainArm() == HumanoidArm.LEFT ^ player.getUsedItemHand() == InteractionHand.OFF_HAND, 0.7F);
        }
        // Only a positive count is an active treatment; the -1 marker from a healing item survives
        // here while the player is not using a treatment item.
        if (state.treatmentTicks > 0 && (!player.isUsingItem() || !(player.getUseItem().getItem() instanceof TreatmentItem))) cancelTreatment(player);
        if (!player.isCreative() && !player.isSpectator()) {
            if (state.needsCrawl()) player.setSprinting(false);
            // Crawling is suppressed while riding, downed or ragdolled, even when the state needs
            // it.
            boolean crawl = state.needsCrawl() && !player.isPassenger() && !PlayerCompatibility.downed(player) && !PlayerCompatibility.ragdolled(player);
            // crawlPoseOwned records that this code forced the swimming pose, so a pose forced by
            // something else is never overwritten or cleared.
            if (crawl && (player.getForcedPose() == null || state.crawlPoseOwned)) {
                player.setForcedPose(Pose.SWIMMING);
                state.crawlPoseOwned = true;
            } else if (state.crawlPoseOwned) {
                if (player.getForcedPose() == Pose.SWIMMING) player.setForcedPose(null);
                state.crawlPoseOwned = false;
            }
            // Moving while crawling sets leg activity to zero and puts the load on whichever hands
            // are usable.
            if (crawl && player.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
                state.legActivity = 0;
                if (state.handUsable(true)) state.recordArmActivity(true, 0.7F);
                if (state.handUsable(false)) state.recordArmActivity(false, 0.7F);
            }
            // Item use stops when the arms cannot be used at all or the item in use is not allowed
            // for that hand.
            if (!state.canUseArms() || player.isUsingItem() && !FunctionalActions.itemAllowed(player, player.getUsedItemHand())) {
                cancelTreatment(player);
                player.stopUsingItem();
            }
            RagdollCollapse.tick(player, state);
        }
        // Everything below runs once every 20 ticks, which the state treats as one second.
        if (player.tickCount % 20 != 0) return;
        // Creative and spectator players get their modifiers and crawl pose removed each second,
        // and nothing else.
        if (player.isCreative() || player.isSpectator()) { removeAttributes(player); return; }
        AbstractPlayerDamageModel damageModel = CommonUtils.getDamageModel(player);
        boolean compatibilityDowned = PlayerCompatibility.downed(player);
        if (compatibilityDowned || PlayerCompatibility.ragdolled(player)) cancelTreatment(player);
        // A -1 count means a healing item was chosen; once the damage model shows an active healer
        // on that part, the region is recorded as dressed and the selection is cleared.
        if (state.treatmentTicks == -1 && state.selected >= 0 && damageModel != null) {
            Region selected = Region.values()[state.selected];
            if (damageModel.getFromEnum(EnumPlayerPart.valueOf(selected.firstAidPart)).activeHealer != null) {
                state.treat(selected, InjuryState.Treatment.DRESSING);
                state.selected = -1;
                state.treatmentTicks = 0;
            }
        }
        if (!compatibilityDowned) {
            // Resting means not ragdolled and either sleeping, or not sprinting, nearly still and
            // with leg and arm activity all under 0.30.
            boolean resting = !PlayerCompatibility.ragdolled(player) && (player.isSleeping() || !player.isSprinting()
                    && player.getDeltaMovement().horizontalDistanceSqr() < 0.0004
                    && Math.max(state.legActivity, Math.max(state.leftArmActivity, state.rightArmActivity)) < 0.30F);
            NutritionEvents.second(player);
            // Food level 12 or more counts as fed for healing.
            boolean fed = player.getFoodData().getFoodLevel() >= 12;
            float healing = InjuryConfig.HEALING_SPEED.get().floatValue();
            // Water exposure is the submerged share of body height capped at 1; e.g. 0.9 blocks of
            // water on a 1.8 tall player gives 0.5.
            state.environmentSecond((float) Math.min(1, player.getFluidHeight(FluidTags.WATER) / Math.max(0.1, player.getBbHeight())),
                    player.level().isRainingAt(player.blockPosition()), 1);
            state.tickSecond(resting, fed, healing, InjuryConfig.BLEEDING_SPEED.get().floatValue(),
                    InjuryConfig.ACTIVITY_SPEED.get().floatValue(), InjuryConfig.FAINTING.get(),
                    InjuryConfig.LASTING_INJURIES.get() == LastingInjuryMode.LASTING_IMPAIRMENT,
                    player.isSleeping());
            // Extra part regeneration only happens when fed and bleeding is under 0.001, and never
            // in injury-only mode.
            if (!InjuryOnlyDamage.enabled() && damageModel != null && fed && state.totalBleeding() < 0.001F) {
                for (EnumPlayerPart part : EnumPlayerPart.values()) {
                    var damageablePart = damageModel.getFromEnum(part);
                    float impairment = 0;
                    // A part's impairment is the worst function loss among the regions that map to
                    // it.
                    for (Region region : Region.values())
                        if (region.firstAidPart.equals(part.name())) impairment = Math.max(impairment, state.get(region).functionLoss());
                    // Dead parts and parts with an active healer are skipped; e.g. healing speed
                    // 1, resting, impairment 0.2 heals 0.012 x 1.35 x 0.8 = 0.01296 per second.
                    if (damageablePart.currentHealth > 0F && damageablePart.currentHealth < damageablePart.getMaxHealth() && damageablePart.activeHealer == null)
                        damageablePart.heal(0.012F * healing * (resting ? 1.35F : 0.65F) * (1F - impairment), player, true);
                }
                damageModel.scheduleResync();
            }
            // Sprinting with low blood or chest damage costs extra food each second.
            if (state.blood < 45 && player.isSprinting()) player.causeFoodExhaustion(0.25F);
            if (state.chestLoss() > 0.15F && player.isSprinting()) player.causeFoodExhaustion(state.chestLoss() * 0.55F);
            if (!state.canSprint()) player.setSprinting(false);
            // Under water, damaged lungs drain air by lungLoss x 18 each second, never below -20;
            // e.g. lungLoss 0.5 removes 9.
            if (player.isUnderWater() && state.lungLoss() > 0.10F)
                player.setAirSupply(Math.max(-20, player.getAirSupply() - (int) (state.lungLoss() * 18F)));
            float digestionImpairment = state.digestionLoss();
            if (digestionImpairment > 0.20F) player.causeFoodExhaustion(digestionImpairment * 0.12F);
            if (state.active(Medicine.STIMULANT)) player.causeFoodExhaustion(0.20F);
            // The confusion effect lasts 100 ticks and is renewed each second while any trigger
            // holds, so it stays on without gaps.
            if (state.coordinationLoss() > 0.50F || state.digestionLoss() > 0.70F
                    || state.medicineBurden() > 0.10F)
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, false, false));
            if (state.infection > 0.65F) player.causeFoodExhaustion(0.10F);
            // Critical blood, heart, lung or oxygen loss deals 0.8 bleeding damage once every ten
            // seconds of runtime, when enabled.
            if (InjuryConfig.BLOOD_LOSS_DAMAGE.get() && (state.blood < 20F || state.heartLoss() > 0.9F
                    || state.lungLoss() > 0.9F || state.oxygenLoss() > 0.8F)
                    && state.runtimeSeconds % 10 == 0)
                player.hurt(new DamageSource(player.level().registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).getHolderOrThrow(BLEEDING)), 0.8F);
        }
        // In injury-only mode a fatal injury kills the player directly.
        if (InjuryOnlyDamage.enabled() && state.fatalInjury()) InjuryOnlyDamage.kill(player, player.damageSources().generic());
        updateAttributes(player, state);
        InjuryNetwork.sync(player);
    }

    /**
     * Every modifier uses ADD_MULTIPLIED_TOTAL, so -1 removes the attribute's value entirely and
     * -0.75 leaves a quarter of it.
     */
    public static void updateAttributes(ServerPlayer player, InjuryState state) {
        FunctionalActions.refreshHand(player);
        boolean leftHanded = player.getMainArm() == HumanoidArm.LEFT;
        float gripLoss = state.armLoss(leftHanded);
        // Blood under 70 adds (70 - blood) / 100 to systemic loss; e.g. blood 50 adds 0.2.
        float systemicLoss = (state.blood < 70F ? (70F - state.blood) / 100F : 0) + state.fatigue() + state.medicineBurden() + state.needs.fatigue();
        // Checks in order: cannot move gives -1, crawling gives crawlSpeed - 1 (e.g. 0.3 gives
        // -0.7), an unusable leg gives -0.75, otherwise the summed losses capped at -0.80.
        modifier(player, Attributes.MOVEMENT_SPEED, "movement", !state.canMove() ? -1 : state.needsCrawl() ? state.crawlSpeed() - 1F :
                (!state.legUsable(true) || !state.legUsable(false)) ? -0.75 :
                -Math.min(0.80, state.runningLoss() + systemicLoss * 0.35 + state.coordinationLoss() * 0.20
                        + state.rescueLoad * 0.45 + state.painMovementLoss()));
        // Attack speed and damage follow the main-hand side; an unusable main hand sets both to
        // -1.
        modifier(player, Attributes.ATTACK_SPEED, "attack_speed", !state.handUsable(leftHanded) ? -1 : state.fainted() ? -0.95 : -Math.min(0.70, gripLoss * 0.60
                + systemicLoss * 0.20 + state.coordinationLoss() * 0.20 + state.painActionLoss()));
        modifier(player, Attributes.ATTACK_DAMAGE, "attack_damage", !state.handUsable(leftHanded) ? -1 : -Math.min(0.80, state.powerLoss(leftHanded) * 0.45
                + state.painActionLoss() * 0.35));
        modifier(player, Attributes.JUMP_STRENGTH, "jump", !state.canJump() ? -1 : 0);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void slept(SleepFinishedTimeEvent event) {
        // Only sleeps that move time forward count; the day index is newTime / 24000 rounded down,
        // e.g. 30000 gives day 1.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getNewTime() <= level.getDayTime()) return;
        long day = Math.floorDiv(event.getNewTime(), 24000);
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isCreative() || player.isSpectator() || !player.isSleepingLongEnough()) continue;
            InjuryState state = player.getData(InjuryData.STATE);
            // Attributes are refreshed and the player told only when finishNight returns true.
            if (state.finishNight(day)) {
                updateAttributes(player, state);
                InjuryNetwork.sync(player);
                player.displayClientMessage(Component.literal("Well rested: recovery boost for 5 minutes."), true);
            }
        }
    }

    /**
     * Removes the old modifier under the same id before adding, so repeated calls replace rather
     * than stack; an amount of zero only removes it.
     */
    private static void modifier(Player player, net.minecraft.core.Holder<Attribute> attribute, String id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;
        ResourceLocation location = BelraVia.id(id);
        instance.removeModifier(location);
        if (amount != 0) instance.addTransientModifier(new AttributeModifier(location, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Clears every modifier this class adds and releases the crawl pose only if this code forced
     * it.
     */
    public static void removeAttributes(Player player) {
        InjuryState state = player.getData(InjuryData.STATE);
        if (state.crawlPoseOwned) {
            if (player.getForcedPose() == Pose.SWIMMING) player.setForcedPose(null);
            state.crawlPoseOwned = false;
        }
        modifier(player, Attributes.MOVEMENT_SPEED, "movement", 0);
        modifier(player, Attributes.ATTACK_SPEED, "attack_speed", 0);
        modifier(player, Attributes.ATTACK_DAMAGE, "attack_damage", 0);
        modifier(player, Attributes.JUMP_STRENGTH, "jump", 0);
    }

    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed event) {
        FunctionalActions.refreshHand(event.getEntity());
        InjuryState state = event.getEntity().getData(InjuryData.STATE);
        // An unusable main hand stops mining; otherwise speed is scaled by each loss, e.g.
        // gripLoss 0.4 with no other loss gives 0.7 of normal speed.
        if (!event.getEntity().isCreative()) event.setNewSpeed(!state.handUsable(event.getEntity().getMainArm() == HumanoidArm.LEFT) ? 0 :
                event.getNewSpeed() * (1F - state.gripLoss(event.getEntity().getMainArm() == HumanoidArm.LEFT) * 0.75F)
                        * (1F - state.coordinationLoss() * 0.30F) * (1F - state.painActionLoss()));
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        // Runs on both sides, but leg activity is recorded only on the server.
        if (!(event.getEntity() instanceof Player player) || player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        float loss = state.jumpLoss();
        if (player instanceof ServerPlayer && !state.fainted()) state.legActivity = 1F;
        var velocity = player.getDeltaMovement();
        // A player who cannot jump gets zero upward speed; otherwise it is scaled by 1 - 0.65 x
        // loss, e.g. loss 0.5 keeps 0.675 of it.
        player.setDeltaMovement(velocity.x, !state.canJump() ? 0 : velocity.y * (1 - loss * 0.65), velocity.z);
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Attacks are canceled when the main hand may not act; allowed attacks count as full arm
        // activity on the main arm.
        if (!(player instanceof ServerPlayer) || player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        if (!FunctionalActions.allowed(player, InteractionHand.MAIN_HAND, false)) {
            event.setCanceled(true);
            return;
        }
        state.recordArmActivity(player.getMainArm() == HumanoidArm.LEFT, 1F);
    }

    @SubscribeEvent
    public static void blockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Same rule as attacks, applied when a block is actually broken.
        if (!(player instanceof ServerPlayer) || player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        if (!FunctionalActions.allowed(player, InteractionHand.MAIN_HAND, false)) {
            event.setCanceled(true);
            return;
        }
        state.recordArmActivity(player.getMainArm() == HumanoidArm.LEFT, 1F);
    }

    @SubscribeEvent
    public static void blockLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        // Starting to hit a block is gated the same way and counts as slightly less arm activity.
        if (!(player instanceof ServerPlayer) || player.isCreative() || player.isSpectator()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        if (!FunctionalActions.allowed(player, InteractionHand.MAIN_HAND, false)) {
            event.setCanceled(true);
            return;
        }
        state.recordArmActivity(player.getMainArm() == HumanoidArm.LEFT, 0.8F);
    }

    @SubscribeEvent
    public static void itemUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // Right-clicks with a held item are canceled when that hand's item is not allowed.
        if (!player.isCreative() && !player.isSpectator() && !FunctionalActions.itemAllowed(player, event.getHand()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void blockRightClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!player.isCreative() && !player.isSpectator() && !FunctionalActions.itemAllowed(player, event.getHand()))
            event.setCanceled(true);
    }

    /**
     * Highest priority so the paralysis check runs before the normal-priority teammate handler on
     * the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void paralyzedSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        paralyzedInteract(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void paralyzedEntity(PlayerInteractEvent.EntityInteract event) {
        paralyzedInteract(event);
    }

    private static void paralyzedInteract(PlayerInteractEvent event) {
        Player player = event.getEntity();
        // Only events that can be canceled are canceled; others pass through unchanged.
        if (!player.isCreative() && !player.isSpectator()
                && !FunctionalActions.itemAllowed(player, event.getHand()) && event instanceof ICancellableEvent cancellable)
            cancellable.setCanceled(true);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            InjuryNetwork.sync(player);
            // orElseThrow fails the login handler if the mod id is not loaded.
            player.displayClientMessage(Component.literal("Model Injuries "
                    + ModList.get().getModContainerById("model_injuries").orElseThrow().getModInfo().getVersion()
                    + " loaded. Open Body Inspection to check version and care."), false);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Releases rescue sessions and restores the hand before the player leaves.
            RescueSessions.release(player);
            FunctionalActions.restoreHand(player);
            TeamCare.logout(player);
        }
    }

    @SubscribeEvent
    public static void teammate(PlayerInteractEvent.EntityInteract event) {
        // Using a care item on another player opens inspection of that player and consumes the
        // interaction.
        if (event.getEntity() instanceof ServerPlayer actor
                && event.getTarget() instanceof ServerPlayer patient
                && TeamCare.careItem(actor.getItemInHand(event.getHand()))) {
            TeamCare.inspect(actor, patient, event.getHand());
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.CONSUME);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Sends the watched player's injury state to a player who starts tracking them.
        if (event.getEntity() instanceof ServerPlayer watcher
                && event.getTarget() instanceof Player watched) InjuryNetwork.syncTo(watcher, watched);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            RescueSessions.release(player);
            InjuryNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeAttributes(player);
            InjuryNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // When not a death, the state is copied through a save and load, so the new entity gets
        // its own state object.
        if (!event.isWasDeath()) {
            var tag = InjuryData.save(event.getOriginal().getData(InjuryData.STATE));
            event.getEntity().setData(InjuryData.STATE, InjuryData.load(tag));
        } else {
            // After death the state starts fresh, keeping only the journal, whose entries are
            // added from the last index to the first.
            InjuryState state = new InjuryState();
            var entries = event.getOriginal().getData(InjuryData.STATE).journal.entries();
            for (int index = entries.size() - 1; index >= 0; index--) state.journal.add(entries.get(index));
            event.getEntity().setData(InjuryData.STATE, state);
        }
    }

    public static void startTreatment(ServerPlayer player, Region region, InteractionHand hand) {
        // No treatment is selected for dead, spectating or fainted players, or during critical
        // condition.
        if (!player.isAlive() || player.isSpectator() || player.getData(InjuryData.STATE).fainted()) return;
        AbstractPlayerDamageModel damageModel = CommonUtils.getDamageModel(player);
        if (damageModel != null && damageModel.isCriticalConditionActive()) return;
        InjuryState state = player.getData(InjuryData.STATE);
        if (player.getItemInHand(hand).getItem() instanceof ItemHealing) {
            AbstractDamageablePart damageablePart = damageModel == null ? null :
                    damageModel.getFromEnum(EnumPlayerPart.valueOf(region.firstAidPart));
            // A healing item needs a damaged part with no active healer; it sets the -1 marker
            // that the once-a-second tick resolves into a dressing.
            if (damageablePart == null || damageablePart.currentHealth >= damageablePart.getMaxHealth()
                    || damageablePart.activeHealer != null) return;
            state.selected = region.ordinal();
            // Hand is stored as 0 for the main hand and 1 for the off hand.
            state.treatmentHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
            state.treatmentTicks = -1;
            InjuryNetwork.sync(player);
            return;
        }
        if (player.getItemInHand(hand).getItem() instanceof TreatmentItem item) {
            if (!state.canTreat(region, item.treatment)) return;
            state.selected = region.ordinal();
            state.treatmentHand = hand == InteractionHand.MAIN_HAND ? 0 : 1;
            // A treatment item only selects the region here; the count stays 0 until
            // beginTreatment starts the use.
            state.treatmentTicks = 0;
            InjuryNetwork.sync(player);
            player.displayClientMessage(Component.literal("Hold right-click for 3 seconds to treat "
                    + region.label.toLowerCase(Locale.ROOT) + "."), true);
        }
    }

    public static boolean beginTreatment(Player player, InteractionHand hand) {
        InjuryState state = player.getData(InjuryData.STATE);
        CommonUtils.getDamageModel(player);
        if (!PlayerCompatibility.canProvideCare(player)) return false;
        // The hand used must be the one stored by startTreatment, and the selected index must be a
        // valid region.
        if (state.selected < 0 || state.selected >= Region.values().length
                || state.treatmentHand != (hand == InteractionHand.MAIN_HAND ? 0 : 1)) return false;
        if (player.getItemInHand(hand).getItem() instanceof TreatmentItem item
                && state.canTreat(Region.values()[state.selected], item.treatment)) {
            // Sixty ticks is three seconds at 20 ticks per second, matching the message shown by
            // startTreatment.
            player.startUsingItem(hand); state.treatmentTicks = 60; return true;
        }
        return false;
    }

    public static ItemStack finishTreatment(Player player, ItemStack stack) {
        InjuryState state = player.getData(InjuryData.STATE);
        // CHEST is used for feedback when no valid region is selected.
        Region feedbackRegion = state.selected >= 0 && state.selected < Region.values().length
                ? Region.values()[state.selected] : Region.CHEST;
        // Feedback is captured before treat runs, so describe can report what the treatment
        // changed.
        var feedback = TreatmentFeedback.capture(state, feedbackRegion);
        // Applies only on the server, while treating, with the same hand as selected and when
        // treat returns true; the item is used up only then and never in creative.
        if (!player.level().isClientSide && PlayerCompatibility.canProvideCare(player) && state.treatmentTicks > 0 && state.selected >= 0
                && stack.getItem() instanceof TreatmentItem item
                && player.getUsedItemHand() == (state.treatmentHand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)
                && state.treat(Region.values()[state.selected], item.treatment)) {
            if (!player.isCreative()) stack.shrink(1);
            if (player instanceof ServerPlayer server) {
                AbstractPlayerDamageModel damageModel = CommonUtils.getDamageModel(player);
                if (damageModel != null && !PlayerCompatibility.downed(player)) {
                    var damageablePart = damageModel.getFromEnum(EnumPlayerPart.valueOf(Region.values()[state.selected].firstAidPart));
                    // A part that cannot cause death and sits at zero health gets 0.25 health back
                    // after treatment.
                    if (!damageablePart.canCauseDeath && damageablePart.currentHealth <= 0)
                        damageablePart.heal(0.25F, player, true);
                    damageModel.scheduleResync();
                }
                InjuryNetwork.sync(server); updateAttributes(server, state);
                server.displayClientMessage(Component.literal(TreatmentFeedback.describe(
                        feedback, state, feedbackRegion)), true);
            }
        }
        // The selection is cleared whether or not treatment was applied, on both sides.
        state.selected = -1; state.treatmentTicks = 0;
        if (player instanceof ServerPlayer server) InjuryNetwork.sync(server);
        return stack;
    }

    public static void cancelTreatment(Player player) {
        // Team and diagram care are canceled on the server before the local selection is reset.
        if (player instanceof ServerPlayer server) { TeamCare.cancel(server); DiagramCare.cancel(server); }
        InjuryState state = player.getData(InjuryData.STATE);
        // Item use stops for an active treatment or for medicine in use.
        if (state.treatmentTicks > 0 || player.isUsingItem() && player.getUseItem().getItem() instanceof MedicineItem)
            player.stopUsingItem();
        state.selected = -1; state.treatmentTicks = 0;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        InjuryTestCommands.register(event.getDispatcher());
        RescueSessions.register(event.getDispatcher());
        event.getDispatcher().register(Commands.literal("organinjury").requires(source -> source.hasPermission(2))
                .then(Commands.argument("organ", StringArgumentType.word())
                        .suggests((context, builder) -> { for (Organ organ : Organ.values()) builder.suggest(organ.key()); return builder.buildFuture(); })
                        .then(Commands.argument("severity", FloatArgumentType.floatArg(0.01F, 1F)).executes(context -> {
                            // An unknown organ key returns 0 without changing anything; severity
                            // is limited to 0.01 to 1.
                            Organ organ = Organ.fromKey(StringArgumentType.getString(context, "organ")); if (organ == null) return 0;
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            player.getData(InjuryData.STATE).organ(organ).damage(organ, FloatArgumentType.getFloat(context, "severity"), true);
                            updateAttributes(player, player.getData(InjuryData.STATE)); InjuryNetwork.sync(player); return 1;
                        }))));
        event.getDispatcher().register(Commands.literal("injuries").requires(source -> source.hasPermission(2))
                .then(Commands.literal("compatibility").executes(context -> {
                    for (String line : PlayerCompatibility.status())
                        context.getSource().sendSuccess(() -> Component.literal(line), false);
                    return 1;
                }))
                .then(Commands.literal("clear").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Clears only the injury state and modifiers; part health is left as it is.
                    player.getData(InjuryData.STATE).clear(); removeAttributes(player); InjuryNetwork.sync(player);
                    context.getSource().sendSuccess(() -> Component.literal("Injuries cleared. First Aid health is unchanged."), false);
                    return 1;
                }))
                .then(Commands.literal("test")
                        .then(Commands.argument("region", StringArgumentType.word())
                                .suggests((context, builder) -> { for (Region region : Region.values()) builder.suggest(region.key()); return builder.buildFuture(); })
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .suggests((context, builder) -> { for (InjuryState.Kind kind : InjuryState.Kind.values()) builder.suggest(kind.name().toLowerCase(Locale.ROOT)); return builder.buildFuture(); })
                                        .then(Commands.argument("severity", FloatArgumentType.floatArg(0.1F, 10F)).executes(context -> {
                                            Region region = Region.fromKey(StringArgumentType.getString(context, "region"));
                                            // The kind is parsed before the region check; an
                                            // unknown kind or region returns 0 without changing
                                            // anything.
                                            InjuryState.Kind kind; try { kind = InjuryState.Kind.valueOf(StringArgumentType.getString(context, "kind").toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ex) { return 0; }
                                            if (region == null) return 0;
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            InjuryState state = player.getData(InjuryData.STATE);
                                            float before = ScreenSymptoms.fractures(state);
                                            float dose = FloatArgumentType.getFloat(context, "severity");
                                            // The hit uses a fixed roll of 0 where damage events
                                            // pass a random float, and no depth cap, so test
                                            // results repeat for the same input.
                                            state.hit(region, kind, dose, 0,
                                                    InjuryConfig.FRACTURE_THRESHOLD.get().floatValue());
                                            updateAttributes(player, state); InjuryNetwork.sync(player);
                                            InjuryNetwork.impact(player, kind, dose, region.ordinal(),
                                                    ScreenSymptoms.fractures(state) > before + 0.001F);
                                            return 1;
                                        }))))));
    }
}
