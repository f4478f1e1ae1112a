// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;

/** Renders players with the wide or slim player model; arms holding items are posed for them. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final boolean slim;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Here the model comes from a mesh with no boxes and the renderer gets no layers, whereas
        // the game bakes the player layer from the context and adds armor and cape layers.
        super(context, new PlayerModel<>(mesh(), slim), 0.5F);
        this.slim = slim;
    }

    /** The player's part tree with the part names the model looks up (boxes are not needed here). */
    private static ModelPart mesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.ZERO);
        root.addOrReplaceChild("jacket", CubeListBuilder.create(), PartPose.ZERO);
        for (String side : new String[]{"left", "right"}) {
            float sign = side.equals("left") ? 1 : -1;
            PartPose arm = new PartPose(sign * 5.0F, 2.0F, 0, 0, 0, 0);
            PartPose leg = new PartPose(sign * 1.9F, 12.0F, 0, 0, 0, 0);
            root.addOrReplaceChild(side + "_arm", CubeListBuilder.create(), arm);
            root.addOrReplaceChild(side + "_sleeve", CubeListBuilder.create(), arm);
            root.addOrReplaceChild(side + "_leg", CubeListBuilder.create(), leg);
            root.addOrReplaceChild(side + "_pants", CubeListBuilder.create(), leg);
        }
        return root.bake(64, 64);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        // Always the default skin here; the game returns the player's own skin texture.
        return ResourceLocation.fromNamespaceAndPath("minecraft",
                "textures/entity/player/" + (slim ? "slim" : "wide") + "/steve.png");
    }

    @Override
    public void render(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Only EMPTY or ITEM here; the game also picks bow, crossbow, shield and other use poses.
        HumanoidModel.ArmPose main = player.getMainHandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        HumanoidModel.ArmPose off = player.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        boolean rightHanded = player.getMainArm() == HumanoidArm.RIGHT;
        model.rightArmPose = rightHanded ? main : off;
        model.leftArmPose = rightHanded ? off : main;
        super.render(player, entityYaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    protected void setupRotations(AbstractClientPlayer player, PoseStack pose, float bob, float yBodyRot,
                                  float partialTick, float scale) {
        super.setupRotations(player, pose, bob, yBodyRot, partialTick, scale);
    }
}
