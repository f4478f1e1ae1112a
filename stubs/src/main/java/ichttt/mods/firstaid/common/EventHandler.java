// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** First Aid's game-bus listeners. */
public class EventHandler {
    /** An unconscious player cannot interact with blocks, items or entities. */
    public static void cancelIfUnconscious(PlayerInteractEvent event) {
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(event.getEntity());
        if (model instanceof PlayerDamageModel damageModel && damageModel.isUnconscious()
                && event instanceof ICancellableEvent cancellable) cancellable.setCanceled(true);
    }
}
