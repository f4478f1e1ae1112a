/*
 * Tracks how long the give-up key is held while unconscious vision is active, reports it to the
 * server as periodic pulses, and builds the matching prompt text.
 */
package dev.belravia.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.belravia.InjuryNetwork;
import dev.belravia.core.GiveUpHold;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class BlackoutGiveUpClient {
    private static int heldTicks;

    public static void tick() {
        Minecraft m = Minecraft.getInstance();
        InputConstants.Key key = ClientSetup.GIVE_UP.getKey();
        // The key counts only while unconscious, unpaused and focused and when it is bound, since
        // -1 means unbound; mouse bindings are read from GLFW directly.
        boolean down = UnconsciousVision.active() && !m.isPaused() && m.isWindowActive()
                && key.getValue() != -1 && (key.getType() == InputConstants.Type.MOUSE
                ? GLFW.glfwGetMouseButton(m.getWindow().getWindow(), key.getValue()) == 1
                : InputConstants.isKeyDown(m.getWindow().getWindow(), key.getValue()));
        if (down) {
            // Sends true on the first held tick and every fifth after it: ticks 0, 5, 10 and so
            // on.
            if (heldTicks++ % 5 == 0) PacketDistributor.sendToServer(new InjuryNetwork.GiveUpPulse(true));
            return;
        }
        // A release sends one false pulse only if holding had begun and a connection still exists.
        if (heldTicks > 0 && m.player != null && m.getConnection() != null) {
            PacketDistributor.sendToServer(new InjuryNetwork.GiveUpPulse(false));
        }
        heldTicks = 0;
    }

    public static String prompt() {
        return heldTicks == 0
                ? "Hold " + ClientSetup.GIVE_UP.getTranslatedKeyMessage().getString() + " for 3 seconds to give up"
                : "Giving up: " + Math.min(100, heldTicks * 100 / GiveUpHold.REQUIRED_TICKS) + "% — release to cancel";
    }

    private BlackoutGiveUpClient() {}
}
