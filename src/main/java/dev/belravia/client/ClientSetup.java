/*
 * Registers the client-side hooks on the mod event bus, each run once when the loader fires its
 * registration event. It registers three key mappings, a reload listener that resets the blur and
 * weapon-catalog state after every resource reload, and a HUD layer drawn above all others. It
 * also adds an injury render layer to every player skin renderer. The key mappings are public
 * static fields so other client code can poll them after registration.
 */
package dev.belravia.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belravia.BelraVia;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "model_injuries", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    /**
     * The third argument is the default key code; the last groups all three bindings under one
     * category on the controls screen.
     */
    public static final KeyMapping GIVE_UP = new KeyMapping("key.model_injuries.give_up", InputConstants.Type.KEYSYM, 269, "key.categories.model_injuries");
    public static final KeyMapping RESCUE = new KeyMapping("key.model_injuries.rescue", InputConstants.Type.KEYSYM, 71, "key.categories.model_injuries");
    public static final KeyMapping INSPECT = new KeyMapping("key.model_injuries.inspect", InputConstants.Type.KEYSYM, 73, "key.categories.model_injuries");

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent e) {
        e.register(INSPECT);
        e.register(RESCUE);
        e.register(GIVE_UP);
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent e) {
        // The cast selects the single-method reload interface so the lambda runs after each
        // resource reload; InjuryBlur.reset closes its compiled post chain and clears its failure
        // latch, so the blur is rebuilt from fresh resources.
        e.registerReloadListener((ResourceManagerReloadListener) manager -> {
            InjuryBlur.reset();
            RangeWeaponCatalog.reset();
        });
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent e) {
        // registerAboveAll draws the HUD after every vanilla layer, so it appears on top of them.
        e.registerAboveAll(BelraVia.id("body_model"), ClientEvents::hud);
    }

    @SubscribeEvent
    public static void renderLayers(EntityRenderersEvent.AddLayers e) {
        // Each player model variant has its own renderer, so the layer must be attached to every
        // one of them; variants without a renderer are skipped.
        for (PlayerSkin.Model skin : e.getSkins()) {
            LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer =
                e.getSkin(skin);
            if (renderer != null) {
                renderer.addLayer(new InjuryLayer(renderer));
            }
        }
    }
}
