// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Something in a level: position, motion, box, pose, riding, its attachments and persistent data. */
public abstract class Entity implements IAttachmentHolder, CommandSource {
    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean noGravity;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean invisible;
    private int airSupply = 300;
    public int tickCount;
    public int invulnerableTime;
    public boolean hasImpulse;
    protected boolean blocksBuilding;
    public float fallDistance;
    private Pose pose = Pose.STANDING;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    protected final Map<TagKey<Fluid>, Double> fluidHeight = new HashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    /** Moves this entity into another level (a dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public void tick() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        if (invulnerableTime > 0) invulnerableTime--;
        tickCount++;
        // how deep the box stands in water, measured each tick as the game does: a water block is full to its top
        double water = 0;
        // Only blocks that are water themselves count here; Minecraft reads fluid states, so
        // waterlogged blocks count too, and it records lava heights as well.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(bb.minX, bb.minY, bb.minZ), BlockPos.containing(bb.maxX, bb.maxY, bb.maxZ)))
            if (level.getBlockState(pos).is(Blocks.WATER)) water = Math.max(water, pos.getY() + 1 - bb.minY);
        fluidHeight.put(FluidTags.WATER, water);
    }

    // --- position, motion, box ---

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = dimensions.makeBoundingBox(position);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Moves by the given offset, stopping at blocks that would collide; lands on what stops a fall. */
    public void move(MoverType type, Vec3 movement) {
        Vec3 allowed = movement;
        if (!level.noCollision(this, bb.move(movement))) {
            // An axis that would collide loses its whole movement here, and the MoverType is
            // ignored; Minecraft moves up to the touching surface, can step up onto low blocks and
            // limits piston movement.
            double y = level.noCollision(this, bb.move(0, movement.y, 0)) ? movement.y : 0;
            double x = level.noCollision(this, bb.move(movement.x, y, 0)) ? movement.x : 0;
            double z = level.noCollision(this, bb.move(x, y, movement.z)) ? movement.z : 0;
            allowed = new Vec3(x, y, z);
        }
        setPos(position.add(allowed));
        onGround = movement.y < 0 && allowed.y != movement.y;
        if (allowed.y < 0) fallDistance -= (float) allowed.y;
        if (onGround && fallDistance > 0) {
            causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0;
        }
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The unit vector the entity looks along: yaw 0 faces +z, positive pitch looks down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        bb = dimensions.makeBoundingBox(position);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // --- state ---

    public Pose getPose() {
        return pose;
    }

    /** A new pose brings the box of that pose, as the synced pose does in vanilla. */
    public void setPose(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        refreshDimensions();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    /** How deep the entity stands in a fluid, as last measured by the level. */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        return fluidHeight.getOrDefault(fluid, 0.0);
    }

    public boolean isUnderWater() {
        return getFluidHeight(FluidTags.WATER) > getEyeHeight();
    }

    public boolean isVisuallySwimming() {
        return pose == Pose.SWIMMING;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        ejectPassengers();
        stopRiding();
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    /**
     * Only removal counts here; Minecraft also honours the invulnerable flag and fire immunity.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return removed;
    }

    /** A plain entity takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        for (Entity passenger : getPassengers()) passenger.causeFallDamage(distance, multiplier, source);
        return false;
    }

    public DamageSources damageSources() {
        // A fresh DamageSources is built on each call here; Minecraft returns the one the level
        // holds.
        return new DamageSources(level.registryAccess());
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        ItemStack stack = new ItemStack(item);
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity drop = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(drop);
        return drop;
    }

    // --- riding ---

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean shouldRiderSit() {
        return true;
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // Always the top of the box here; Minecraft uses each type's passenger attachment points,
        // so a seat can sit lower or off-centre, as in boats.
        return position.add(0, dimensions.height(), 0);
    }

    public boolean startRiding(Entity target) {
        return startRiding(target, false);
    }

    /** Mounts the target; forcing skips the target's own passenger rule. */
    public boolean startRiding(Entity target, boolean force) {
        // No NeoForge EntityMountEvent is posted here or in stopRiding, so nothing can cancel a
        // mount or dismount as it can in NeoForge.
        if (target == this || vehicle == target || target.isRemoved() || !force && !target.canAddPassenger(this)) return false;
        for (Entity v = target.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        vehicle = target;
        target.passengers.add(this);
        setPos(target.getPassengerRidingPosition(this));
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    // --- data ---

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.createDefault(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }

    /** What is saved of this entity: its attachments that have a serializer (under their registry id), then its own data. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion, rotation, UUID and the persistent data are not written, unlike
        // Minecraft with NeoForge, where the persistent data goes under NeoForgeData; here they do
        // not survive a save and load.
        CompoundTag saved = new CompoundTag();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (type.serializer != null && id != null)
                saved.put(id.toString(), ((IAttachmentSerializer) type.serializer).write(value, level.registryAccess()));
        });
        tag.put("neoforge:attachments", saved);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote; an attachment whose type is no longer registered is dropped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load(CompoundTag tag) {
        CompoundTag saved = tag.getCompound("neoforge:attachments");
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            String id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString();
            if (type.serializer != null && saved.contains(id))
                attachments.put(type, ((IAttachmentSerializer) type.serializer).read(this, saved.get(id), level.registryAccess()));
        }
        readAdditionalSaveData(tag);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, (ServerLevel) level, getPermissionLevel(), this);
    }

    protected int getPermissionLevel() {
        return 0;
    }

    @Override
    public void sendSystemMessage(Component message) {
    }
}
