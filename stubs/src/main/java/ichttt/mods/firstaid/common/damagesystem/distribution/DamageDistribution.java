// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.damagesystem.distribution;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.distribution.IDamageDistributionAlgorithm;
import ichttt.mods.firstaid.api.event.FirstAidLivingDamageEvent;
import ichttt.mods.firstaid.common.damagesystem.PlayerDamageModel;
import ichttt.mods.firstaid.common.util.ArmorUtils;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public class DamageDistribution {
    private static final IDamageDistributionAlgorithm ANY_KILL = new RandomDamageDistributionAlgorithm(false, false);

    /**
     * Applies damage to the model with the given algorithm; with redistributeIfLeft, what the
     * algorithm could not place goes to random parts, and each armor piece the hit reached wears
     * once. Then posts FirstAidLivingDamageEvent with the model before and after; a cancelled event
     * restores the model. Returns the damage left unplaced (0 when cancelled).
     */
    public static float handleDamageTaken(IDamageDistributionAlgorithm distribution, AbstractPlayerDamageModel model,
            float damage, Player player, DamageSource source, boolean addStat, boolean redistributeIfLeft) {
        CompoundTag snapshot = model.serializeNBT();
        PlayerDamageModel before = new PlayerDamageModel();
        before.deserializeNBT(snapshot);
        Map<EquipmentSlot, float[]> outer = ArmorUtils.reached;
        ArmorUtils.reached = new EnumMap<>(EquipmentSlot.class);
        float left;
        try {
            left = distribution.distributeDamage(damage, player, source, addStat);
            if (left > 0 && redistributeIfLeft) left = ANY_KILL.distributeDamage(left, player, source, addStat);
            ArmorUtils.reached.forEach((slot, taken) -> ArmorUtils.wear(player.getItemBySlot(slot), taken[1]));
        } finally {
            ArmorUtils.reached = outer;
        }
        FirstAidLivingDamageEvent event = new FirstAidLivingDamageEvent(player, model, before, source, left);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            model.deserializeNBT(snapshot);
            return 0;
        }
        model.scheduleResync();
        return left;
    }
}
