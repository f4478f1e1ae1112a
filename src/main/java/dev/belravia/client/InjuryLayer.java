/*
 * Draws injury textures over a player by re-rendering the parent model with translucent textures,
 * scaled slightly outward so they sit above the skin. For each body region it may draw a scar when
 * the region has healed, then one main texture chosen by style(). It adds a dressing overlay on
 * splinted, dressed regions, or a wound overlay on splinted, undressed wounds. Eye organs get
 * their own overlays afterward. Textures follow the path pattern
 * textures/injury/<key>_<style>.png.
 */
package dev.belravia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.core.Injury;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class InjuryLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public InjuryLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) { super(parent); }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer p, float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
        if (p.isInvisible()) return;
        InjuryState state = p.getData(InjuryData.STATE);
        pose.pushPose();
        // One push and pop around the whole layer; the 1.002 scale keeps overlays from flickering
        // against the skin.
        pose.scale(1.002F, 1.002F, 1.002F);
        for (Region r : Region.values()) {
            Injury i = state.get(r);
            // Scars show only when no wound, burn, dressing or splint is active, so they never sit
            // under treatment textures.
            if (i.scar > 0.02F && i.wound <= 0.02F && i.burn <= 0.02F && i.dressingSeconds == 0 && i.burnDressingSeconds == 0 && i.splintSeconds == 0) {
                ResourceLocation scar = BelraVia.id("textures/injury/" + r.key() + "_scar.png");
                // Alpha comes from scar×0.55 clamped to 0.15–0.55: scar 0.5 gives 0.275, alpha 70;
                // scar 0.1 clamps to 0.15, alpha 38.
                int tint = (int) (255.0F * Injury.clamp(i.scar * 0.55F, 0.15F, 0.55F)) << 24 | 0xFFFFFF;
                getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(scar)), light, OverlayTexture.NO_OVERLAY, tint);
            }
            boolean visible = i.injured() || i.splintSeconds != 0 || i.dressingSeconds != 0 || i.burnDressingSeconds != 0;
            // A region is skipped unless it is visible and at least one mark or treatment timer is
            // above its threshold.
            if (!visible || (i.bruise <= 0.02F && i.swelling <= 0.02F && i.wound <= 0.02F && i.burn <= 0.02F && i.splintSeconds == 0 && i.dressingSeconds == 0 && i.burnDressingSeconds == 0)) continue;
            String style = style(i);
            ResourceLocation texture = BelraVia.id("textures/injury/" + r.key() + "_" + style + ".png");
            // Bruise alpha example: bruise 0.4 and swelling 0.2 give 0.25+0.1+0.03 = 0.38, alpha
            // 96; other styles draw fully opaque.
            int tint = style.equals("bruise")
                ? (int) (255.0F * Injury.clamp(0.25F + i.bruise * 0.25F + i.swelling * 0.15F, 0.25F, 1.0F)) << 24 | 0xFFFFFF
                : 0xFFFFFFFF;
            getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(texture)), light, OverlayTexture.NO_OVERLAY, tint);
            // style() returns splint first, so a dressing under a splint is drawn as an extra
            // layer, scaled further out to stay above it.
            if (i.splintSeconds > 0 && (i.dressingSeconds > 0 || i.burnDressingSeconds > 0)) {
                pose.pushPose();
                pose.scale(1.0005F, 1.0005F, 1.0005F);
                getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(BelraVia.id("textures/injury/" + r.key() + "_dressing.png"))), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                pose.popPose();
            }
            // A splinted open wound without a dressing would otherwise show only the splint.
            if (i.splintSeconds > 0 && i.wound > 0.02F && i.dressingSeconds == 0) {
                ResourceLocation cut = BelraVia.id("textures/injury/" + r.key() + "_wound.png");
                getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(cut)), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            }
        }
        // Only the two eyes get overlays, and only when their severity exceeds 0.1.
        for (Organ o : new Organ[]{Organ.LEFT_EYE, Organ.RIGHT_EYE}) {
            if (state.organ(o).severity > 0.1F) {
                String style = state.organ(o).destroyed ? "lost" : "injured";
                ResourceLocation texture = BelraVia.id("textures/injury/" + o.key() + "_" + style + ".png");
                getParentModel().renderToBuffer(pose, buffers.getBuffer(RenderType.entityTranslucent(texture)), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
            }
        }
        pose.popPose();
    }

    /**
     * Priority is splint, then dressing, then wound, then burn; wound 0.5 with burn 0.5 gives
     * "wound". Bruise is the fallback even when the bruise value is small.
     */
    public static String style(Injury i) {
        if (i.splintSeconds > 0) return "splint";
        if (i.dressingSeconds > 0 || i.burnDressingSeconds > 0) return "dressing";
        if (i.wound > 0.02F) return "wound";
        if (i.burn > 0.02F) return "burn";
        return "bruise";
    }
}
