// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** An entity with health, effects, attributes, equipment and item use. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final CombatTracker combatTracker = new CombatTracker();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private boolean dead;
    public float yBodyRot;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : java.util.List.of(Attributes.MAX_HEALTH, Attributes.MAX_ABSORPTION,
                Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
                Attributes.SCALE)) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        this.health = getMaxHealth();
    }

    /** Gives this entity an attribute it does not start with, at the given base value. */
    protected void addAttribute(Holder<Attribute> attribute, double baseValue) {
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(baseValue);
        attributes.put(attribute, instance);
    }

    @Override
    public void tick() {
        super.tick();
        activeEffects.values().removeIf(effect -> !effect.tick());
        detectEquipmentChanges();
        updatingUsingItem();
    }

    // --- attributes ---

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.get(attribute).getValue();
    }

    public final float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.clamp(amount, 0.0F, (float) getAttributeValue(Attributes.MAX_ABSORPTION));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Vanilla order: invulnerability, cooldown (only the excess over the last hit lands while it
     * runs), LivingIncomingDamageEvent (may cancel the hit or change the amount), armor,
     * resistance, absorption, then health; death when health runs out.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        // Unlike Minecraft, damage tagged to bypass the cooldown still meets it, a sleeper is not
        // woken, and shields and knockback are absent.
        boolean cooling = invulnerableTime > 10;
        if (cooling && amount <= lastHurt) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(
                new LivingIncomingDamageEvent(this, source, cooling ? amount - lastHurt : amount));
        if (event.isCanceled()) return false;
        if (!cooling) invulnerableTime = 20;
        lastHurt = amount;
        actuallyHurt(source, event.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Armor only lowers the amount here; Minecraft also wears the armor down and applies
            // enchantment protection, and NeoForge posts LivingDamageEvent.Pre and Post.
            amount = CombatRules.getDamageAfterAbsorb(amount, (float) getAttributeValue(Attributes.ARMOR),
                    (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_EFFECTS) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(0.0F, amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F);
        }
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount <= 0.0F) return;
        combatTracker.recordDamage(source, amount);
        setHealth(getHealth() - amount);
    }

    /** NeoForge's LivingFallEvent first (it may cancel or rescale); each block beyond the first three costs one point. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent fall = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (fall.isCanceled()) return false;
        multiplier = fall.getDamageMultiplier();
        super.causeFallDamage(distance, multiplier, source);
        // The first three blocks are fixed here; Minecraft takes them from the safe-fall-distance
        // attribute and multiplies by the fall-damage-multiplier attribute as well.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /** NeoForge's LivingDeathEvent first: cancelling it keeps the entity alive. */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) return;
        // No loot drops here, unlike Minecraft, where a death drops the entity's loot.
        dead = true;
        setPose(Pose.DYING);
        stopRiding();
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        // An equal or higher amplifier replaces the old instance whatever its duration, with no
        // MobEffectEvent posted; Minecraft keeps the longer duration at equal amplifier and posts
        // NeoForge's Applicable and Added events.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    // --- equipment and hands ---

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    /** Once a tick: a stack that left a slot takes its attribute modifiers along, a new one brings its own. */
    private void detectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            // No LivingEquipmentChangeEvent is posted for a changed slot, unlike NeoForge.
            if (ItemStack.matches(old, current)) continue;
            old.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            current.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, current.copy());
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public abstract HumanoidArm getMainArm();

    // --- item use ---

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, stack.getUseDuration(this))).isCanceled()) return;
        useItem = stack;
        // The duration is read from the item again, so one set on the Start event is ignored;
        // NeoForge uses the event's duration.
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** The player lets go of use before the countdown ends: NeoForge's Stop event, then the item's releaseUsing. */
    public void releaseUsingItem() {
        if (isUsingItem() && !NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem, useItemRemaining)).isCanceled()) {
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    /** Use goes on while the hand holds the same item; each tick posts Tick (cancelling stops), completes at 0. */
    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack held = getItemInHand(usedHand);
        if (held.isEmpty() || held.getItem() != useItem.getItem()) {
            stopUsingItem();
            return;
        }
        useItem = held;
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, held, useItemRemaining)).isCanceled()) {
            stopUsingItem();
            return;
        }
        // The item's onUseTick is never called and a duration set on the Tick event is ignored;
        // Minecraft does both.
        if (--useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }

    /** An event the server sent about this entity: 9 tells that it completed its use of the item. */
    public void handleEntityEvent(byte id) {
        if (id == 9 && isUsingItem()) completeUsingItem();
    }

    protected void completeUsingItem() {
        InteractionHand hand = usedHand;
        ItemStack used = useItem.copy();
        ItemStack result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining,
                useItem.finishUsingItem(level(), this))).getResultStack();
        stopUsingItem();
        if (result != getItemInHand(hand)) setItemInHand(hand, result);
    }

    /** True when the straight line between the two eyes crosses no solid block (up to 128 blocks). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // --- pose ---

    /** In a bed, whatever pose something else forces meanwhile. */
    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /** Lies down in the bed at pos. */
    public void startSleeping(BlockPos pos) {
        // Unlike Minecraft, a rider is not dismounted first and the bed block is not marked
        // occupied.
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    /** Leaves the ground with the jump strength as upward speed, then NeoForge's LivingJumpEvent; no strength, no jump. */
    public void jumpFromGround() {
        // The raw attribute is used: unlike Minecraft, jump boost and the block's jump factor do
        // not change it and sprinting adds no forward push.
        double power = getAttributeValue(Attributes.JUMP_STRENGTH);
        if (power <= 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        hasImpulse = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    public boolean isFallFlying() {
        return getPose() == Pose.FALL_FLYING;
    }
}
