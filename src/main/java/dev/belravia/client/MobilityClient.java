/*
 * Sends drive input to the server every fifth client tick while the player rides a chair-type
 * mobility entity.
 */
package dev.belravia.client;

import dev.belravia.next.MobilityEquipment;
import dev.belravia.next.MobilityFeatures;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "model_injuries", value = Dist.CLIENT)
public final class MobilityClient {
    @SubscribeEvent
    public static void controls(ClientTickEvent.Post event) {
        Minecraft m = Minecraft.getInstance();
        if (m.player == null || m.player.tickCount % 5 != 0 || !(m.player.getVehicle() instanceof MobilityEquipment e) || !e.chair()) return;
        // Forward and turn are each -1, 0 or 1; opposing keys cancel out. An open screen sends
        // zero, which stops the chair; for example up plus right sends (1, 1).
        float f = m.screen == null ? (m.options.keyUp.isDown() ? 1 : 0) - (m.options.keyDown.isDown() ? 1 : 0) : 0;
        float t = m.screen == null ? (m.options.keyRight.isDown() ? 1 : 0) - (m.options.keyLeft.isDown() ? 1 : 0) : 0;
        PacketDistributor.sendToServer(new MobilityFeatures.Drive(f, t));
    }
}
