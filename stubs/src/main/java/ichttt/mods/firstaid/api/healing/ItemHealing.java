// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.healing;

import ichttt.mods.firstaid.api.damagesystem.PartHealer;
import net.minecraft.world.item.Item;

/** A bandage-like item: applied to one part, it heals that part over time. */
public class ItemHealing extends Item {
    private final int heals;
    private final int ticksPerHeal;

    public ItemHealing(Item.Properties properties, int heals, int ticksPerHeal) {
        super(properties);
        this.heals = heals;
        this.ticksPerHeal = ticksPerHeal;
    }

    public PartHealer createHealer() {
        return new PartHealer(heals, ticksPerHeal);
    }
}
