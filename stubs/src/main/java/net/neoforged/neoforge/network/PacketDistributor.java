// Plain stand-in for NeoForge (Minecraft 1.21.1): only what model_injuries calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Hands every payload to the host's network, which the host sets before the mod sends anything. */
public class PacketDistributor {
    public interface Network {
        void toPlayer(ServerPlayer player, CustomPacketPayload payload);

        void toServer(CustomPacketPayload payload);

        void toPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload);
    }

    public static Network network;

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        network.toPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        network.toServer(payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        network.toPlayersTrackingEntityAndSelf(entity, payload);
    }
}
