// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.common.damagesystem.distribution;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.distribution.IDamageDistributionAlgorithm;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * Starts at a random part and moves on to further parts while damage is left: with nearestFirst the
 * parts under the same armor slot come next, otherwise any part in random order. With tryNoKill,
 * parts that can cause death keep at least 1 health.
 */
public class RandomDamageDistributionAlgorithm implements IDamageDistributionAlgorithm {
    public static final RandomDamageDistributionAlgorithm NEAREST_NOKILL = new RandomDamageDistributionAlgorithm(true, true);
    public static final RandomDamageDistributionAlgorithm ANY_NOKILL = new RandomDamageDistributionAlgorithm(false, true);
    private final boolean nearestFirst;
    private final boolean tryNoKill;

    public RandomDamageDistributionAlgorithm(boolean nearestFirst, boolean tryNoKill) {
        this.nearestFirst = nearestFirst;
        this.tryNoKill = tryNoKill;
    }

    @Override
    public float distributeDamage(float damage, Player player, DamageSource source, boolean addStat) {
        List<EnumPlayerPart> rest = new ArrayList<>(List.of(EnumPlayerPart.values()));
        EnumPlayerPart start = rest.remove(player.getRandom().nextInt(rest.size()));
        Collections.shuffle(rest);
        List<EnumPlayerPart> order = new ArrayList<>(List.of(start));
        if (nearestFirst) for (EnumPlayerPart part : rest) if (part.slot == start.slot) order.add(part);
        for (EnumPlayerPart part : rest) if (!order.contains(part)) order.add(part);
        float left = damage;
        for (EnumPlayerPart part : order) {
            if (left <= 0) return 0;
            left = new StandardDamageDistributionAlgorithm(Map.of(part.slot, List.of(part)), false, false) {
                @Override
                protected float minHealth(Player target, AbstractDamageablePart damageable) {
                    return tryNoKill && damageable.canCauseDeath ? 1 : 0;
                }
            }.distributeDamage(left, player, source, addStat);
        }
        return left;
    }
}
