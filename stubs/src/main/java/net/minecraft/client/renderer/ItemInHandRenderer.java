// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** First-person hands: each held item gets its arm's transform; drawing the item is a no-op. */
public class ItemInHandRenderer {
    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     LocalPlayer player, int packedLight) {
        renderArmWithItem(player, partialTick, 0.0F, InteractionHand.MAIN_HAND, 0.0F, player.getMainHandItem(),
                0.0F, pose, buffers, packedLight);
        renderArmWithItem(player, partialTick, 0.0F, InteractionHand.OFF_HAND, 0.0F, player.getOffhandItem(),
                0.0F, pose, buffers, packedLight);
    }

    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                   float swingProgress, ItemStack stack, float equippedProgress, PoseStack pose,
                                   MultiBufferSource buffers, int packedLight) {
        if (stack.isEmpty()) return;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean right = arm == HumanoidArm.RIGHT;
        pose.pushPose();
        applyItemArmTransform(pose, arm, equippedProgress);
        renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !right, pose, buffers, packedLight);
        pose.popPose();
    }

    /** Draws the item in the pose given (a no-op here: there are no item models). */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                           MultiBufferSource buffers, int packedLight) {
    }

    /** Puts the item at the lower right (or left) of the view; it sinks while being equipped. */
    private void applyItemArmTransform(PoseStack pose, HumanoidArm arm, float equippedProgress) {
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        pose.translate(side * 0.56F, -0.52F - equippedProgress * 0.6F, -0.72F);
    }
}
