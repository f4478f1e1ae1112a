// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.util;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.Map;

public class ArmorUtils {
    /**
     * While First Aid spreads a hit, for each slot whose piece wears: the damage its parts have taken
     * so far, and the most that has reached the piece (what they took before plus what stands at it).
     * Each piece wears once by that most when the hit is spread. Null outside a hit.
     */
    public static Map<EquipmentSlot, float[]> reached;

    /**
     * Reduces damage by the armor and toughness that one worn stack gives in its slot: the armor
     * counted is lowered by damage / (2 + toughness / 4), kept between a fifth of the armor and 20,
     * and each point removes 4% of the damage. A damageable stack that gives armor wears (at once,
     * or when First Aid's hit is spread).
     */
    public static float applyArmor(Player player, ItemStack armor, DamageSource source, float damage, EquipmentSlot slot) {
        if (armor.isEmpty() || source.is(DamageTypeTags.BYPASSES_ARMOR)) return damage;
        double[][] sums = new double[2][3];
        double[][] totals = {{1}, {1}};
        armor.forEachModifier(slot, (attribute, modifier) -> {
            int which = attribute.is(Attributes.ARMOR) ? 0 : attribute.is(Attributes.ARMOR_TOUGHNESS) ? 1 : -1;
            if (which < 0) return;
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) totals[which][0] *= 1 + modifier.amount();
            else sums[which][modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? 0 : 1] += modifier.amount();
        });
        float points = (float) (sums[0][0] * (1 + sums[0][1]) * totals[0][0]);
        float toughness = (float) (sums[1][0] * (1 + sums[1][1]) * totals[1][0]);
        float counted = Math.min(20F, Math.max(points * 0.2F, points - damage / (2 + toughness / 4)));
        if (points > 0 && armor.isDamageableItem()) {
            if (reached == null) wear(armor, damage);
            else {
                float[] taken = reached.computeIfAbsent(slot, each -> new float[2]);
                taken[1] = Math.max(taken[1], taken[0] + damage);
                taken[0] += damage;
            }
        }
        return damage * (1 - counted / 25);
    }

    /** The piece wears by a quarter of the damage that reached it (at least 1), and breaks once worn to its durability. */
    public static void wear(ItemStack armor, float damage) {
        int worn = armor.getDamageValue() + (int) Math.max(1, damage / 4);
        if (worn >= armor.getMaxDamage()) armor.shrink(1);
        else armor.setDamageValue(worn);
    }
}
