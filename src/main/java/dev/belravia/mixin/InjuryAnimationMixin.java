/*
 * Adjusts the player model's pose on the client after each setupAnim. The tail hook does one of
 * three things. If an injector is in use, it sets fixed arm angles. If a rescue load is carried,
 * it sets other fixed arm angles. Otherwise it scales leg swing, tilts the body and lowers idle
 * arms using the offsets InjuryPose derives from the player's injury state. Two fields record the
 * body tilt so the next head hook can take it back out.
 */
package dev.belravia.mixin;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.client.MedicalAnimations;
import dev.belravia.core.InjuryPose;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class InjuryAnimationMixin {
    /**
     * Tilt that the last tail hook added to body.zRot; zero when none was added.
     */
    @Unique private float belraVia$lastRoll;
    /**
     * body.zRot as it stood right after that tilt, used to tell whether anything has rewritten the
     * angle since.
     */
    @Unique private float belraVia$rolledValue;

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
    private void belraVia$resetOwnRoll(LivingEntity entity, float swing, float amount, float age, float yaw,
                                            float pitch, CallbackInfo ci) {
        var model = (PlayerModel<?>) (Object) this;
        // If zRot still holds exactly the tilted value, the old tilt is still in it and is
        // subtracted so it can't pile up frame after frame. Otherwise the angle was set anew and
        // is left alone. Either way the tilt is forgotten so it is never undone twice.
        if (model.body.zRot == belraVia$rolledValue) model.body.zRot -= belraVia$lastRoll;
        belraVia$lastRoll = 0.0f;
    }

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void belraVia$limp(LivingEntity entity, float swing, float amount, float age, float yaw, float pitch,
                                    CallbackInfo ci) {
        if (entity instanceof AbstractClientPlayer user && user.isUsingItem()
                && MedicalAnimations.injector(user.getUseItem())) {
            var model = (PlayerModel<?>) (Object) this;
            // True when the used hand is the model's right arm: the main hand with a right main
            // arm, or the off hand with a left main arm.
            boolean right = (user.getUsedItemHand() == InteractionHand.MAIN_HAND)
                    == (user.getMainArm() == HumanoidArm.RIGHT);
            ModelPart injecting = right ? model.rightArm : model.leftArm;
            ModelPart receiving = right ? model.leftArm : model.rightArm;
            injecting.xRot = -1.2f; injecting.yRot = right ? -0.65f : 0.65f;
            receiving.xRot = -0.9f; receiving.yRot = right ? 0.35f : -0.35f;
            // Returning here keeps the injury posing below from overriding the injector pose.
            model.leftSleeve.copyFrom(model.leftArm); model.rightSleeve.copyFrom(model.rightArm); return;
        }
        // Injury posing is skipped, leaving normal angles, when animations are off, in creative or
        // spectator, while riding, or in any pose but standing or crouching.
        if (!(entity instanceof AbstractClientPlayer p)
                || !InjuryConfig.INJURY_ANIMATIONS.get() || p.isCreative() || p.isSpectator()
                || p.isPassenger() || (p.getPose() != Pose.STANDING && p.getPose() != Pose.CROUCHING)) return;
        InjuryPose offsets = InjuryPose.of(p.getData(InjuryData.STATE), swing, amount);
        var model = (PlayerModel<?>) (Object) this;
        // A rescue load of 0.5 or more replaces all injury posing with mirrored fixed arm angles;
        // legs and body keep their angles.
        if (p.getData(InjuryData.STATE).rescueLoad >= .5f) {
            model.rightArm.xRot = -1.15f; model.leftArm.xRot = -1.15f; model.leftArm.yRot = .30f; model.rightArm.yRot = -.30f;
            model.leftSleeve.copyFrom(model.leftArm); model.rightSleeve.copyFrom(model.rightArm); return;
        }

        // Stride factors scale the swing already computed: 0.5 halves that leg's swing and 1
        // leaves it unchanged.
        model.leftLeg.xRot *= offsets.leftStride();
        model.rightLeg.xRot *= offsets.rightStride();
        // The tilt applies only when a leg is shortened; its size and the resulting angle are kept
        // for the next head hook.
        if (offsets.leftStride() < 1f || offsets.rightStride() < 1f) {
            belraVia$lastRoll = offsets.roll();
            model.body.zRot += offsets.roll();
            belraVia$rolledValue = model.body.zRot;
        }
        if (!p.isUsingItem() && !p.swinging && !belraVia$moddedHeldItem(p.getMainHandItem())
                && !belraVia$moddedHeldItem(p.getOffhandItem())
                && model.leftArmPose == HumanoidModel.ArmPose.EMPTY
                && model.rightArmPose == HumanoidModel.ArmPose.EMPTY) {
            // Blends the angle toward minus the drop: with drop 0.5 and xRot 0.2 the result is
            // 0.2*0.5-0.5 = -0.4, while drop 0 keeps the angle; the yaw shift is mirrored per
            // side.
            model.leftArm.xRot = model.leftArm.xRot * (1f - offsets.leftArmDrop()) - offsets.leftArmDrop();
            model.leftArm.yRot -= offsets.leftArmDrop() * .35f;
            model.rightArm.xRot = model.rightArm.xRot * (1f - offsets.rightArmDrop()) - offsets.rightArmDrop();
            model.rightArm.yRot += offsets.rightArmDrop() * .35f;
        }
        // Overlay layers copy their base parts last so they match every change made above.
        model.leftSleeve.copyFrom(model.leftArm); model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg); model.rightPants.copyFrom(model.rightLeg);
        model.jacket.copyFrom(model.body);
    }

    @Unique private static boolean belraVia$moddedHeldItem(ItemStack item) {
        // Empty stacks never count; any other item counts when its registry namespace is neither
        // minecraft nor model_injuries.
        if (item.isEmpty()) return false;
        String namespace = BuiltInRegistries.ITEM.getKey(item.getItem()).getNamespace();
        return !namespace.equals("minecraft") && !namespace.equals("model_injuries");
    }
}
