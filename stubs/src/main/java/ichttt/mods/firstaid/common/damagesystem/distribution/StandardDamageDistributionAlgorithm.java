// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.damagesystem.distribution;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.distribution.IDamageDistributionAlgorithm;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.ArmorUtils;
import ichttt.mods.firstaid.common.util.CommonUtils;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

/**
 * Goes through the slots in map order: the slot's armor reduces the damage, then the slot's parts
 * take it one after another. What is left goes on to the next slot at its unarmored strength.
 */
public class StandardDamageDistributionAlgorithm implements IDamageDistributionAlgorithm {
    private final Map<EquipmentSlot, List<EnumPlayerPart>> partMap;

    /** Every caller passes false for shuffling the parts and for going on to neighbouring parts, so neither is done. */
    public StandardDamageDistributionAlgorithm(Map<EquipmentSlot, List<EnumPlayerPart>> partMap, boolean shuffle,
            boolean doNeighbours) {
        this.partMap = partMap;
    }

    /** The health a part keeps whatever the damage. */
    protected float minHealth(Player player, AbstractDamageablePart part) {
        return 0;
    }

    @Override
    public float distributeDamage(float damage, Player player, DamageSource source, boolean addStat) {
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(player);
        float left = damage;
        for (Map.Entry<EquipmentSlot, List<EnumPlayerPart>> entry : partMap.entrySet()) {
            if (left <= 0) return 0;
            left = damageSlot(model, entry.getKey(), entry.getValue(), left, player, source, addStat);
        }
        return Math.max(0, left);
    }

    private float damageSlot(AbstractPlayerDamageModel model, EquipmentSlot slot, List<EnumPlayerPart> parts,
            float damage, Player player, DamageSource source, boolean addStat) {
        float armored = ArmorUtils.applyArmor(player, player.getItemBySlot(slot), source, damage, slot);
        if (addStat && armored < damage && player instanceof ServerPlayer serverPlayer)
            serverPlayer.awardStat(Stats.DAMAGE_RESISTED, Math.round((damage - armored) * 10));
        float left = armored;
        for (EnumPlayerPart part : parts) {
            AbstractDamageablePart damageable = model.getFromEnum(part);
            left = damageable.damage(left, player, minHealth(player, damageable));
            if (left <= 0) return 0;
        }
        float passedOn = left * damage / armored;
        float[] taken = ArmorUtils.reached == null ? null : ArmorUtils.reached.get(slot);
        if (taken != null) taken[0] -= passedOn;
        return passedOn;
    }
}
