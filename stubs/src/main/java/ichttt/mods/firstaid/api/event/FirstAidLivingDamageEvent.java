// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.event;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/** Posted after damage was spread over a player's parts; cancelling undoes it. */
public class FirstAidLivingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final AbstractPlayerDamageModel afterDamage;
    private final AbstractPlayerDamageModel beforeDamage;
    private final DamageSource source;

    /** undistributedDamage, what no part could take, is part of the constructor the mod calls; nothing reads it. */
    public FirstAidLivingDamageEvent(Player player, AbstractPlayerDamageModel afterDamage,
            AbstractPlayerDamageModel beforeDamage, DamageSource source, float undistributedDamage) {
        super(player);
        this.afterDamage = afterDamage;
        this.beforeDamage = beforeDamage;
        this.source = source;
    }

    public AbstractPlayerDamageModel getAfterDamage() {
        return afterDamage;
    }

    public AbstractPlayerDamageModel getBeforeDamage() {
        return beforeDamage;
    }

    public DamageSource getSource() {
        return source;
    }
}
