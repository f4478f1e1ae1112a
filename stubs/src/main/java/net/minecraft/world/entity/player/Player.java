// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** A player: profile, inventory, food, main arm and the pose it is held in. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private Pose forcedPose;
    private int sleepCounter;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        addAttribute(Attributes.ATTACK_DAMAGE, 1.0);
        addAttribute(Attributes.ATTACK_SPEED, 4.0);
        addAttribute(Attributes.MOVEMENT_SPEED, 0.1);
        addAttribute(Attributes.BLOCK_BREAK_SPEED, 1.0);
        addAttribute(Attributes.BLOCK_INTERACTION_RANGE, 4.5);
        addAttribute(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    @Override
    public void tick() {
        super.tick();
        sleepCounter = isSleeping() ? Math.min(sleepCounter + 1, 100) : 0;
        foodData.tick();
        updatePlayerPose();
        // a rider who sneaks gets off, as the server has it
        if (!level().isClientSide && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
        }
    }

    /** Asleep for the full 100 ticks a night skip needs. */
    public boolean isSleepingLongEnough() {
        return isSleeping() && sleepCounter >= 100;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setHealth(tag.getFloat("Health"));
        foodData.setFoodLevel(tag.getInt("foodLevel"));
        foodData.setSaturation(tag.getFloat("foodSaturationLevel"));
    }

    /**
     * Saves only health and food, while Minecraft's player also saves its inventory, selected
     * slot, experience and abilities.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("foodLevel", foodData.getFoodLevel());
        tag.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!isCreative() && !isSpectator() && !level().isClientSide) foodData.addExhaustion(exhaustion);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public void awardStat(ResourceLocation stat, int amount) {
    }

    // --- damage ---

    /** Creative and spectator players take only damage that bypasses invulnerability (void, /kill). */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) return true;
        // Minecraft lets through every damage type in the bypasses-invulnerability tag, and also
        // refuses fall, fire, drowning and freezing damage when their game rules are off.
        boolean bypass = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
        return (isCreative() || isSpectator()) && !bypass;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage is never scaled by difficulty here, unlike in Minecraft.
        if (isInvulnerableTo(source) || isDeadOrDying() || amount == 0.0F) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        causeFoodExhaustion(source.getFoodExhaustion());
        super.actuallyHurt(source, amount);
    }

    // --- actions ---

    /**
     * A melee hit as the server takes it: out of reach (a block of leeway beyond the player's) it is dropped; then
     * NeoForge's AttackEntityEvent (cancelling it stops the attack), then the hit with the attack damage.
     */
    public void attack(Entity target) {
        if (!canInteractWithEntity(target, 1.0)) return;
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        // Deals the flat attack damage only, while Minecraft also weighs the attack cooldown and
        // adds critical hits, sweeps, knockback and enchantments.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** How fast this player mines the block: the block break speed, then NeoForge's BreakSpeed event. */
    public float getDestroySpeed(BlockState state, BlockPos pos) {
        // Takes the attribute alone, while Minecraft first multiplies in the held tool's speed,
        // haste, mining fatigue and the underwater and airborne penalties.
        float speed = (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1 : event.getNewSpeed();
    }

    // --- equipment ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(armorIndex(slot));
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(armorIndex(slot), stack);
            case BODY -> { }
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 0;
            case LEGS -> 1;
            case CHEST -> 2;
            default -> 3;
        };
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }

    // --- reach ---

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public boolean canInteractWithEntity(Entity entity, double buffer) {
        return !entity.isRemoved() && canInteractWithEntity(entity.getBoundingBox(), buffer);
    }

    public boolean canInteractWithEntity(AABB box, double buffer) {
        double range = entityInteractionRange() + buffer;
        return box.distanceToSqr(getEyePosition()) < range * range;
    }

    // --- pose ---

    public Pose getForcedPose() {
        return forcedPose;
    }

    public void setForcedPose(Pose pose) {
        this.forcedPose = pose;
        updatePlayerPose();
    }

    /**
     * Sets only crouching or standing, while Minecraft also picks swimming, spin attack, sleeping
     * and gliding, won't crouch while flying and switches to a pose that fits the space.
     */
    protected void updatePlayerPose() {
        if (forcedPose != null) setPose(forcedPose);
        else if (isSleeping() || isFallFlying() || getPose() == Pose.DYING) return;
        else setPose(isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions base = switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F, 1.27F, false);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> new EntityDimensions(0.6F, 0.6F, 0.4F, false);
            case SLEEPING, DYING -> new EntityDimensions(0.2F, 0.2F, 0.2F, true);
            default -> EntityType.PLAYER.getDimensions();
        };
        return base.scale(getScale());
    }
}
