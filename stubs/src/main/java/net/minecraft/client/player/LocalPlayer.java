// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The player this client controls, with its connection and movement input. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** The client's tick of its player: this tick's movement input is read from the held keys, then listeners may change it. */
    @Override
    public void tick() {
        super.tick();
        Options keys = Minecraft.getInstance().options;
        input.forwardImpulse = (keys.keyUp.isDown() ? 1 : 0) - (keys.keyDown.isDown() ? 1 : 0);
        input.leftImpulse = (keys.keyLeft.isDown() ? 1 : 0) - (keys.keyRight.isDown() ? 1 : 0);
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
    }
}
