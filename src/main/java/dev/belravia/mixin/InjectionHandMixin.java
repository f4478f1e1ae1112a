/*
 * Adds an injection pose to the first-person arm render. After the normal applyItemArmTransform,
 * if the local player is using an item that MedicalAnimations marks as an injector, the holding
 * arm is shifted and tilted. The motion ramps in over the first 12 ticks of use.
 */
package dev.belravia.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.belravia.client.MedicalAnimations;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ItemInHandRenderer.class)
public abstract class InjectionHandMixin {
	@WrapOperation(method = "renderArmWithItem", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/renderer/ItemInHandRenderer;applyItemArmTransform(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/entity/HumanoidArm;F)V"))
	private void injuryInjection(ItemInHandRenderer renderer, PoseStack pose, HumanoidArm arm, float equip,
			Operation<Void> original) {
		// Running the original first makes the extra transforms stack on top of the normal arm
		// placement.
		original.call(renderer, pose, arm, equip);
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || !player.isUsingItem() || !MedicalAnimations.injector(player.getUseItem())) return;
		// The used hand is mapped to a side through the main-arm setting, so left-handed players
		// get the pose on the correct arm.
		HumanoidArm used = player.getUsedItemHand() == InteractionHand.MAIN_HAND
				? player.getMainArm()
				: player.getMainArm().getOpposite();
		if (used != arm) return;
		// Progress reaches 1 at 12 ticks and stays there. For example, 6 ticks gives 0.5, which is
		// a roll of 32.5 degrees.
		float progress = Math.min(1.0F, player.getTicksUsingItem() / 12.0F);
		// The sign mirrors the sideways offset and the roll for the left arm.
		float sign = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
		pose.translate(-sign * .35 * progress, .1 * progress, -.12 * progress);
		pose.mulPose(Axis.ZP.rotationDegrees(sign * 65.0F * progress));
		pose.mulPose(Axis.XP.rotationDegrees(-25.0F * progress));
	}
}
