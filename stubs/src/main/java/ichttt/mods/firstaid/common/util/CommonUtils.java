// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.util;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.network.MessageSyncDamageModel;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class CommonUtils {
    private static final Map<Player, AbstractPlayerDamageModel> MODELS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Every player has a model, created with full parts on first request. */
    public static AbstractPlayerDamageModel getDamageModel(Player player) {
        return MODELS.computeIfAbsent(player, p -> new PlayerDamageModel());
    }

    /** Sends the player's model to their client. */
    public static void syncDamageModel(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new MessageSyncDamageModel(getDamageModel(player).serializeNBT()));
    }

    /** Runs the task; this replacement never intercepts setting a player's health, so the parts are left alone. */
    public static void runWithoutSetHealthInterception(Runnable task) {
        task.run();
    }
}
