// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.HumanoidArm;

/** The settings a client reports: language, view distance and main hand. */
public record ClientInformation(String language, int viewDistance, HumanoidArm mainHand) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2, HumanoidArm.RIGHT);
    }
}
