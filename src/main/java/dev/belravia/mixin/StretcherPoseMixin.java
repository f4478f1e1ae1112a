/*
 * Replaces the player model's rotation setup on the client when the player rides mobility
 * equipment that reports it is not a chair. Other players fall through to the vanilla rotations.
 */
package dev.belravia.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.belravia.next.MobilityEquipment;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lays the player flat when riding mobility equipment that is not a chair. */
@Mixin(PlayerRenderer.class)
public abstract class StretcherPoseMixin {
    @Inject(method = "setupRotations(Lnet/minecraft/client/player/AbstractClientPlayer;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V",
            at = @At("HEAD"), cancellable = true)
    private void belraVia$stretcher(AbstractClientPlayer player, PoseStack pose,
            float ageInTicks, float bodyYaw, float partialTick, float scale, CallbackInfo info) {
        if (player.getVehicle() instanceof MobilityEquipment mobility && !mobility.chair()) {
            // Order matters. The pose first turns to the equipment's yaw, then shifts 0.8 back
            // along the turned z axis, then tips 90 degrees about x to lie flat. Reordering these
            // steps moves the body relative to the equipment.
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - mobility.getYRot()));
            pose.translate(0, 0, -0.8);
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            // Cancelling skips the vanilla rotations so they do not stack on top of this pose.
            info.cancel();
        }
    }
}
