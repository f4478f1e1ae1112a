// Plain stand-in for Hardcore Revival: only what model_injuries calls.
package net.blay09.mods.hardcorerevival.api;

import net.minecraft.world.entity.player.Player;
import standin.HardcoreRevivalMod;

public final class HardcoreRevivalAPI {
    /** Whether the player lies knocked out instead of dead. */
    public static boolean isKnockedOut(Player player) {
        return HardcoreRevivalMod.isKnockedOut(player);
    }

    private HardcoreRevivalAPI() {
    }
}
