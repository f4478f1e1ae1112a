/*
 * A single rideable entity class serves as both wheelchair and stretcher, told apart only by its
 * entity type. A seated wheelchair rider steers it: drive stores inputs from packets, and tick
 * turns them into motion. Otherwise a player who claims it as pusher makes it trail about 1.25
 * blocks ahead of where they look. interact handles claiming, boarding and stretcher loading,
 * while hurt lets a sneaking empty-handed qualifying player unload or pick it up. The pusher UUID
 * is the shared state: while it is set it overrides rider driving, and tick clears it as soon as
 * the pusher stops qualifying.
 */
package dev.belravia.next;

import dev.belravia.InjuryData;
import dev.belravia.RescueSessions;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.core.MobilityRules;

import java.util.Comparator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class MobilityEquipment extends Entity {
    /**
     * Latest inputs from drive, after MobilityRules.input. forward scales speed along the facing,
     * and turn adds three degrees of yaw per unit each tick.
     */
    private float forward;
    private float turn;
    /**
     * Game times of the last accepted drive call. Starting at -100 makes a fresh entity idle,
     * because at time 0 the gap is 100, over tick's 10-tick limit.
     */
    private long lastInput = -100L;
    private long lastPacket = -100L;
    /**
     * Pushing player's UUID, or null when nobody pushes. Save data never stores it.
     */
    private java.util.UUID pusher;

    public MobilityEquipment(EntityType<? extends MobilityEquipment> type, Level level) {
        super(type, level);
        // Block placement treats the entity as an obstacle.
        this.blocksBuilding = true;
    }

    /**
     * Any type other than the wheelchair behaves as a stretcher throughout this class.
     */
    public boolean chair() {
        return this.getType() == MobilityFeatures.WHEELCHAIR.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // addAdditionalSaveData writes nothing, so loading only resets the transient control
        // state.
        this.forward = 0;
        this.turn = 0;
        this.pusher = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return !this.isRemoved();
    }

    @Override
    public boolean shouldRiderSit() {
        return this.chair();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // At most one passenger, and it must be a player.
        return this.getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        // Seat offset above the entity's feet: 0.45 for a chair, 0.5 for a stretcher.
        return this.position().add(0, this.chair() ? 0.45 : 0.5, 0);
    }

    public void drive(ServerPlayer actor, float input, float steering) {
        long time = this.level().getGameTime();
        // Input is accepted only for a chair whose rider is actor, at most once per game tick, and
        // only with finite values. A second packet in the same tick is dropped, not merged.
        if (!this.chair() || actor.getVehicle() != this || time == this.lastPacket || !Float.isFinite(input) || !Float.isFinite(steering)) return;
        this.lastPacket = time;
        this.forward = MobilityRules.input(input);
        this.turn = MobilityRules.input(steering);
        this.lastInput = time;
    }

    private boolean validPusher(ServerPlayer actor) {
        // Claiming, the per-tick check and hurt all use this test, so losing any condition ends
        // pushing. The distance limit is 4 blocks (squared 16).
        return actor.isAlive()
                && !actor.isSpectator()
                && actor.level() == this.level()
                && !actor.isPassenger()
                && actor.distanceToSqr(this) < 16
                && actor.hasLineOfSight(this)
                && actor.getMainHandItem().isEmpty()
                && actor.getOffhandItem().isEmpty()
                && MobilityRules.canPush(actor.getData(InjuryData.STATE))
                && !PlayerCompatibility.downed(actor)
                && !PlayerCompatibility.ragdolled(actor);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client reports success at once and the server decides the real outcome.
        if (this.level().isClientSide) return InteractionResult.SUCCESS;
        // Starting an interaction needs 3 blocks (squared 9), which is stricter than the 4-block
        // pushing limit in validPusher.
        if (!(player instanceof ServerPlayer actor) || actor.distanceToSqr(this) > 9) return InteractionResult.FAIL;

        // Sneaking toggles pushing: it releases the actor's own claim or claims free equipment. A
        // claim held by someone else falls through to the failure message.
        if (actor.isShiftKeyDown()) {
            if (actor.getUUID().equals(this.pusher)) {
                this.pusher = null;
                actor.displayClientMessage(net.minecraft.network.chat.Component.literal("Released rescue equipment."), true);
                return InteractionResult.CONSUME;
            }
            if (this.pusher == null && this.validPusher(actor)) {
                this.pusher = actor.getUUID();
                actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "Pushing " + (this.chair() ? "wheelchair" : "stretcher") + ". Sneak-right-click to release."
                ), true);
                return InteractionResult.CONSUME;
            }
            actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Free both hands, stand nearby and keep both arms usable to push."
            ), true);
            return InteractionResult.FAIL;
        }

        // Plain use on occupied equipment only shows a hint.
        if (!this.getPassengers().isEmpty()) {
            actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Occupied. Sneak-right-click to push; sneak-hit with empty hands to unload."
            ), true);
            return InteractionResult.CONSUME;
        }

        if (this.chair()) {
            // An empty chair is boarded by the actor.
            if (actor.isPassenger() || PlayerCompatibility.ragdolled(actor) || actor.isSpectator()) return InteractionResult.FAIL;
            return actor.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }

        // An empty stretcher looks for visible, incapacitated, unmounted players within 2.5 blocks
        // of its box, excluding the actor.
        var candidates = this.level().getEntitiesOfClass(
                ServerPlayer.class,
                this.getBoundingBox().inflate(2.5),
                patient -> patient != actor
                        && patient.isAlive()
                        && !patient.isSpectator()
                        && !patient.isPassenger()
                        && !PlayerCompatibility.ragdolled(patient)
                        && actor.hasLineOfSight(patient)
                        && RescueSessions.incapacitated(patient.getData(InjuryData.STATE))
        );
        if (!this.validPusher(actor) || candidates.isEmpty()) {
            actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Place near an incapacitated ordinary player. Active physical ragdolls use the existing body-drag system."
            ), true);
            return InteractionResult.FAIL;
        }
        // Chooses the candidate nearest the stretcher, not the actor. orElseThrow cannot fire
        // because the list was checked as non-empty.
        ServerPlayer patient = candidates.stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElseThrow();
        if (!patient.startRiding(this)) return InteractionResult.FAIL;
        // Loading makes the loader the pusher at once.
        this.pusher = actor.getUUID();
        actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                "Patient loaded. Sneak-right-click to release the stretcher."
        ), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;

        Vec3 horizontal = Vec3.ZERO;
        // A pusher takes priority, so rider input is ignored while someone pushes.
        if (this.pusher != null) {
            ServerPlayer actor = this.level().getServer().getPlayerList().getPlayer(this.pusher);
            if (actor == null || !this.validPusher(actor)) {
                this.pusher = null;
            } else {
                actor.setSprinting(false);
                // The target is 1.25 blocks ahead along the horizontal part of the actor's look
                // direction.
                Vec3 target = actor.position().add(actor.getLookAngle().multiply(1, 0, 1).normalize().scale(1.25));
                Vec3 delta = target.subtract(this.position()).multiply(1, 0, 1);
                // Within 0.2 blocks (squared 0.04) it stops to avoid jitter. Beyond that the
                // distance always exceeds 0.08, so each step is 0.08 blocks.
                if (delta.lengthSqr() > 0.04) horizontal = delta.normalize().scale(Math.min(0.08, delta.length()));
                this.setYRot(actor.getYRot());
            }
        } else if (this.chair() && this.getFirstPassenger() instanceof ServerPlayer actor) {
            // Input older than 10 ticks counts as released, so the chair stops when packets cease.
            boolean controlled = actor.isAlive()
                    && !actor.isSpectator()
                    && !PlayerCompatibility.downed(actor)
                    && this.level().getGameTime() - this.lastInput <= 10;
            float speed = controlled ? MobilityRules.chairSpeed(actor.getData(InjuryData.STATE)) : 0F;
            if (speed > 0) {
                // Yaw 0 moves toward +Z. Yaw 90 gives sin 1 and cos 0, so forward 1 moves toward
                // -X.
                this.setYRot(this.getYRot() + this.turn * 3.0F);
                double radians = Math.toRadians(this.getYRot());
                horizontal = new Vec3(
                        -Math.sin(radians) * this.forward * speed,
                        0,
                        Math.cos(radians) * this.forward * speed
                );
            }
        }

        // Gravity adds -0.04 per tick to the carried vertical speed.
        double vertical = this.isNoGravity() ? 0 : this.getDeltaMovement().y - 0.04;
        this.setDeltaMovement(horizontal.x, vertical, horizontal.z);
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Only the y component carries into the next tick, because horizontal motion is rebuilt
        // every tick.
        if (this.onGround()) this.setDeltaMovement(horizontal.x, 0, horizontal.z);
        else this.setDeltaMovement(this.getDeltaMovement().multiply(0.90, 0.98, 0.90));
        // Flags the motion change for tracking.
        this.hasImpulse = true;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Falls hurt passengers instead of the equipment. The result is true if any passenger took
        // damage.
        boolean damaged = false;
        for (Entity passenger : this.getPassengers()) {
            damaged |= passenger.causeFallDamage(distance, multiplier, source);
        }
        return damaged;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ordinary damage is ignored. Only a qualifying player acts, and only when they are the
        // pusher or nobody pushes.
        if (this.level().isClientSide) return true;
        if (!(source.getEntity() instanceof ServerPlayer actor)
                || !actor.isShiftKeyDown()
                || !actor.getMainHandItem().isEmpty()
                || !actor.getOffhandItem().isEmpty()
                || !this.validPusher(actor)
                || this.pusher != null && !actor.getUUID().equals(this.pusher)) {
            return false;
        }
        if (!this.getPassengers().isEmpty()) {
            // The passenger list is copied because stopRiding changes it during the loop.
            for (Entity patient : java.util.List.copyOf(this.getPassengers())) {
                patient.stopRiding();
            }
            this.pusher = null;
            actor.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "Patient unloaded. Existing injury and ragdoll rules resume."
            ), true);
            return true;
        }
        // After the check above, a set pusher must be this actor, and a pusher cannot pick up the
        // empty equipment.
        if (this.pusher != null) return false;
        if (!actor.isCreative()) {
            // Survival players get the matching item back, while creative players just remove the
            // entity.
            this.spawnAtLocation(this.chair() ? MobilityFeatures.WHEELCHAIR_ITEM.get() : MobilityFeatures.STRETCHER_ITEM.get());
        }
        this.discard();
        return true;
    }
}
