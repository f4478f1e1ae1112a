/*
 * Draws a mobility equipment entity as either a wheelchair or a stretcher, choosing by
 * entity.chair(). The constructor bakes one part for each of the CHAIR and BED layer keys.
 * layer(boolean) builds the mesh definitions, each with three child parts on one 128x128 texture.
 * Each frame, render picks the baked part and texture for the entity, applies yaw and a Y flip
 * between pushPose and popPose, then calls the base renderer.
 */
package dev.belravia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.belravia.BelraVia;
import dev.belravia.next.MobilityEquipment;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Carried equipment models: wheelchair and stretcher.
 *
 * <p>The boxes are drawn in model pixels; frame, cloth and wheels are separate parts.</p>
 */
public final class MobilityRenderer extends EntityRenderer<MobilityEquipment> {

    /**
     * Layer key for the wheelchair model; the constructor bakes the chair part from it.
     */
    public static final ModelLayerLocation CHAIR =
            new ModelLayerLocation(BelraVia.id("wheelchair"), "main");

    public static final ModelLayerLocation BED =
            new ModelLayerLocation(BelraVia.id("stretcher"), "main");

    /**
     * Both models are baked once per renderer, so switching between chair and stretcher per entity
     * needs no rebuild.
     */
    private final ModelPart chair;
    private final ModelPart bed;

    public MobilityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.chair = context.bakeLayer(CHAIR);
        this.bed = context.bakeLayer(BED);
        this.shadowRadius = 0.6F;
    }

    @Override
    public ResourceLocation getTextureLocation(MobilityEquipment entity) {
        // Uses the same chair() test as render, so the texture always matches the model that is
        // drawn.
        String type = entity.chair() ? "wheelchair" : "stretcher";
        return BelraVia.id("textures/entity/" + type + ".png");
    }

    @Override
    public void render(MobilityEquipment entity, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // The push/pop pair keeps the rotation and flip from reaching super.render and anything
        // drawn later.
        pose.pushPose();
        // Rotate the model to the entity yaw, then flip its Y axis.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - yaw));
        // Boxes are authored with negative Y as up, so the flip stands them above the entity
        // origin; a box spanning Y -9..0 pixels ends up 0 to 9/16 block above the ground.
        pose.scale(1.0F, -1.0F, 1.0F);
        ModelPart model = entity.chair() ? chair : bed;
        VertexConsumer consumer = buffers.getBuffer(
                RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        model.render(pose, consumer, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        // Runs after popPose, so the base renderer sees the caller's untransformed pose.
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    /**
     * true builds the wheelchair mesh and false the stretcher mesh.
     */
    public static LayerDefinition layer(boolean chair) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Every box added to a builder starts at that builder's texture offset, so frame, cloth
        // and wheel boxes each read from their own region of the sheet.
        CubeListBuilder metal = CubeListBuilder.create().texOffs(0, 0);
        CubeListBuilder cloth = CubeListBuilder.create().texOffs(0, 40);
        CubeListBuilder rubber = CubeListBuilder.create().texOffs(64, 0);

        if (chair) {
            // Chair frame: two side frames, two push-handle uprights at the back (Z 5) and two
            // armrests at Y -14.
            metal.addBox(-6.0F, -9.0F, -5.0F, 1.0F, 9.0F, 12.0F)
                 .addBox(5.0F, -9.0F, -5.0F, 1.0F, 9.0F, 12.0F)
                 .addBox(-6.0F, -20.0F, 5.0F, 1.0F, 12.0F, 1.0F)
                 .addBox(5.0F, -20.0F, 5.0F, 1.0F, 12.0F, 1.0F)
                 .addBox(-7.0F, -14.0F, -4.0F, 2.0F, 1.0F, 11.0F)
                 .addBox(5.0F, -14.0F, -4.0F, 2.0F, 1.0F, 11.0F);
            cloth.addBox(-5.0F, -11.0F, -5.0F, 10.0F, 2.0F, 11.0F)
                 .addBox(-5.0F, -20.0F, 5.0F, 10.0F, 10.0F, 1.0F);
            // Large rear wheels, 12 pixels across, outside the frame at X ±6..8, and small front
            // casters at Z -6.
            rubber.addBox(-8.0F, -12.0F, 0.0F, 2.0F, 12.0F, 12.0F)
                  .addBox(6.0F, -12.0F, 0.0F, 2.0F, 12.0F, 12.0F)
                  .addBox(-7.0F, -4.0F, -6.0F, 2.0F, 4.0F, 4.0F)
                  .addBox(5.0F, -4.0F, -6.0F, 2.0F, 4.0F, 4.0F);
        } else {
            // Long axis is Z: two side rails on four legs.
            metal.addBox(-7.0F, -11.0F, -16.0F, 1.0F, 2.0F, 32.0F)
                 .addBox(6.0F, -11.0F, -16.0F, 1.0F, 2.0F, 32.0F)
                 .addBox(-7.0F, -11.0F, -12.0F, 1.0F, 10.0F, 1.0F)
                 .addBox(6.0F, -11.0F, -12.0F, 1.0F, 10.0F, 1.0F)
                 .addBox(-7.0F, -11.0F, 11.0F, 1.0F, 10.0F, 1.0F)
                 .addBox(6.0F, -11.0F, 11.0F, 1.0F, 10.0F, 1.0F);
            // The mattress spans Z -13..13 inside the rails, which run from -16 to 16.
            cloth.addBox(-6.0F, -11.0F, -13.0F, 12.0F, 2.0F, 26.0F)
                 // Raised rest near the +Z end.
                 .addBox(-5.0F, -13.0F, 7.0F, 10.0F, 2.0F, 5.0F);
            // Four casters, one under each leg position.
            rubber.addBox(-8.0F, -3.0F, -13.0F, 3.0F, 3.0F, 3.0F)
                  .addBox(5.0F, -3.0F, -13.0F, 3.0F, 3.0F, 3.0F)
                  .addBox(-8.0F, -3.0F, 10.0F, 3.0F, 3.0F, 3.0F)
                  .addBox(5.0F, -3.0F, 10.0F, 3.0F, 3.0F, 3.0F);
        }

        // Every child uses PartPose.ZERO, so each box sits only at its own coordinates relative to
        // the root.
        root.addOrReplaceChild("frame", metal, PartPose.ZERO);
        root.addOrReplaceChild("cloth", cloth, PartPose.ZERO);
        root.addOrReplaceChild("wheels", rubber, PartPose.ZERO);
        // UVs are divided by these sizes, so they must match the texture's pixel dimensions.
        return LayerDefinition.create(mesh, 128, 128);
    }
}
