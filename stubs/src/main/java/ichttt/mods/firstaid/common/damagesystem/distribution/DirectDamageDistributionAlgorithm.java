// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.damagesystem.distribution;

import ichttt.mods.firstaid.api.distribution.IDamageDistributionAlgorithm;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** Sends all damage to one part, through that part's armor when applyArmor is set. */
public class DirectDamageDistributionAlgorithm implements IDamageDistributionAlgorithm {
    private final EnumPlayerPart part;
    private final boolean applyArmor;

    public DirectDamageDistributionAlgorithm(EnumPlayerPart part, boolean applyArmor) {
        this.part = part;
        this.applyArmor = applyArmor;
    }

    @Override
    public float distributeDamage(float damage, Player player, DamageSource source, boolean addStat) {
        if (applyArmor)
            return new StandardDamageDistributionAlgorithm(Map.of(part.slot, List.of(part)), false, false)
                    .distributeDamage(damage, player, source, addStat);
        return CommonUtils.getDamageModel(player).getFromEnum(part).damage(damage, player, 0);
    }
}
