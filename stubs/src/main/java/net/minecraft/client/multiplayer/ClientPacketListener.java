// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.multiplayer;

/** The client's end of the connection to the server. */
public class ClientPacketListener {
}
