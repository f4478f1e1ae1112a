/*
 * Registers one renderer class for both wheelchair and stretcher entities, along with two layer
 * definitions built by the same factory.
 */
package dev.belravia.client;

import dev.belravia.next.MobilityFeatures;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "model_injuries", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MobilityRenderSetup {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MobilityFeatures.WHEELCHAIR.get(), MobilityRenderer::new);
        event.registerEntityRenderer(MobilityFeatures.STRETCHER.get(), MobilityRenderer::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The flag selects chair geometry when true and bed geometry when false.
        event.registerLayerDefinition(MobilityRenderer.CHAIR, () -> MobilityRenderer.layer(true));
        event.registerLayerDefinition(MobilityRenderer.BED, () -> MobilityRenderer.layer(false));
    }
}
