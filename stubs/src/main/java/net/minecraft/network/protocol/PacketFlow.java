// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND
}
