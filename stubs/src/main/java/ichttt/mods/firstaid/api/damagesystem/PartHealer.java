// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.damagesystem;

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
}
