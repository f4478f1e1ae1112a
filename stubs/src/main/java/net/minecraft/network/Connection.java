// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** One end of a network link, installed as a handler on a Netty channel. */
public class Connection extends ChannelInboundHandlerAdapter {
    private final PacketFlow receiving;
    private Channel channel;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        channel = context.channel();
    }

    /** Writes the packet to the channel once it is open. */
    public void send(Packet<?> packet, PacketSendListener listener) {
        if (channel != null && channel.isOpen()) channel.writeAndFlush(packet);
    }
}
