// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server side of a player's connection; becomes the player's connection when made. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public void send(Packet<?> packet) { send(packet, null); }

    public void send(Packet<?> packet, PacketSendListener listener) { connection.send(packet, listener); }
}
