// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ClientInformation;

/** What a joining player's connection carries into the game: profile and client settings. */
public record CommonListenerCookie(GameProfile gameProfile, int latency, ClientInformation clientInformation,
                                   boolean transferred) {
    public static CommonListenerCookie createInitial(GameProfile profile, boolean transferred) {
        return new CommonListenerCookie(profile, 0, ClientInformation.createDefault(), transferred);
    }
}
