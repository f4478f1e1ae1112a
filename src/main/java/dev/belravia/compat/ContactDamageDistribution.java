/*
 * Spreads one damage amount over FirstAid body parts using the region weights of a
 * ContactGeometry.Contact. The constructor maps each region to an EnumPlayerPart through its
 * firstAidPart name, and distributeDamage then runs a single-part standard FirstAid algorithm for
 * each weighted part. This lets FirstAid apply its own per-part and armor handling.
 */
package dev.belravia.compat;

import dev.belravia.core.ContactGeometry;

import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.damagesystem.distribution.RandomDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.damagesystem.distribution.StandardDamageDistributionAlgorithm;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** Executes one calculated event through FirstAid's standard part and armor resolution. */
public final class ContactDamageDistribution extends RandomDamageDistributionAlgorithm {
    private final Map<EnumPlayerPart, Double> weights = new EnumMap<>(EnumPlayerPart.class);
    private final boolean protectCritical;

    public ContactDamageDistribution(ContactGeometry.Contact contact, boolean protectCritical) {
        super(false, protectCritical);
        this.protectCritical = protectCritical;
        // Regions that name the same part add up: weights 0.3 and 0.2 on one part become 0.5.
        // Enum.valueOf throws if a name matches no part.
        contact.regions().forEach((region, weight) ->
                weights.merge(EnumPlayerPart.valueOf(region.firstAidPart), weight, Double::sum));
    }

    @Override
    public float distributeDamage(float amount, Player player, DamageSource source, boolean addStat) {
        float unassigned = 0;
        for (Map.Entry<EnumPlayerPart, Double> entry : weights.entrySet()) {
            EnumPlayerPart part = entry.getKey();
            // Each algorithm is limited to one part on its slot. When protectCritical is set, the
            // minHealth override keeps parts that can cause death at 1 health.
            StandardDamageDistributionAlgorithm standard = new StandardDamageDistributionAlgorithm(
                    Map.of(part.slot, List.of(part)), false, false) {
                @Override
                protected float minHealth(Player target, AbstractDamageablePart damageable) {
                    return protectCritical && damageable.canCauseDeath ? 1 : 0;
                }
            };
            // Each part receives amount times its weight (10 × 0.4 = 4.0), and whatever the parts
            // could not absorb is summed and returned.
            unassigned += standard.distributeDamage(
                    (float) (amount * entry.getValue()), player, source, addStat);
        }
        return unassigned;
    }
}
