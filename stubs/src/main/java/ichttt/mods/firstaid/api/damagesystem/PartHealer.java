// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.damagesystem;

import net.minecraft.nbt.CompoundTag;

/** Heals a part by one point every ticksPerHeal ticks, heals times in all. */
public class PartHealer {
    private final int heals;
    private final int ticksPerHeal;
    private int ticks;
    private int healed;

    public PartHealer(int heals, int ticksPerHeal) {
        this.heals = heals;
        this.ticksPerHeal = ticksPerHeal;
    }

    /** Advances one tick; true when a point of health is due. */
    public boolean tick() {
        if (hasFinished() || ++ticks < ticksPerHeal) return false;
        ticks = 0;
        healed++;
        return true;
    }

    public boolean hasFinished() {
        return healed >= heals;
    }

    /** Its progress, for the model's sync: a copy read back with load goes on where this one is. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Heals", heals);
        tag.putInt("TicksPerHeal", ticksPerHeal);
        tag.putInt("Ticks", ticks);
        tag.putInt("Healed", healed);
        return tag;
    }

    public static PartHealer load(CompoundTag tag) {
        PartHealer healer = new PartHealer(tag.getInt("Heals"), tag.getInt("TicksPerHeal"));
        healer.ticks = tag.getInt("Ticks");
        healer.healed = tag.getInt("Healed");
        return healer;
    }
}
