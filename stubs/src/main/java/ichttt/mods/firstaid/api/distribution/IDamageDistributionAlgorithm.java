// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.distribution;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** Spreads damage over a player's parts; returns the damage no part could take. */
public interface IDamageDistributionAlgorithm {
    float distributeDamage(float damage, Player player, DamageSource source, boolean addStat);
}
