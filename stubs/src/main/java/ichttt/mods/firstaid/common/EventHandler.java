// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.RandomDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** First Aid's game-bus listeners. */
public class EventHandler {
    /** An unconscious player cannot interact with blocks, items or entities. */
    public static void cancelIfUnconscious(PlayerInteractEvent event) {
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(event.getEntity());
        if (model instanceof PlayerDamageModel damageModel && damageModel.isUnconscious()
                && event instanceof ICancellableEvent cancellable) cancellable.setCanceled(true);
    }

    /**
     * A player's damage goes to the body parts, before vanilla armor: a random part first, then its
     * neighbours, sparing head and body where it can; what no part takes may then hit any part.
     * The vanilla health is left alone (the amount becomes 0).
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        DamageDistribution.handleDamageTaken(RandomDamageDistributionAlgorithm.NEAREST_NOKILL,
                CommonUtils.getDamageModel(player), event.getAmount(), player, event.getSource(), true, true);
        event.setAmount(0);
    }

    public static void tickPlayer(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CommonUtils.getDamageModel(player).tick(player.level(), player);
    }
}
