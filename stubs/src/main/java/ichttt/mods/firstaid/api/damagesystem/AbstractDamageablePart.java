// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.damagesystem;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import net.minecraft.world.entity.player.Player;

/** One body part's health pool. */
public class AbstractDamageablePart {
    public final EnumPlayerPart part;
    /** Whether this part at zero health puts the player into critical condition. */
    public final boolean canCauseDeath;
    private final int maxHealth;
    public float currentHealth;
    /** The healing item working on this part, null when none. */
    public PartHealer activeHealer;

    public AbstractDamageablePart(EnumPlayerPart part, int maxHealth, boolean canCauseDeath) {
        this.part = part;
        this.maxHealth = maxHealth;
        this.canCauseDeath = canCauseDeath;
        this.currentHealth = maxHealth;
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    /**
     * Adds health up to the maximum and returns what did not fit. applyDebuff asks for the part's
     * debuffs to be refreshed; this replacement keeps no per-part debuffs.
     */
    public float heal(float amount, Player player, boolean applyDebuff) {
        float healed = Math.min(amount, maxHealth - currentHealth);
        currentHealth += healed;
        return amount - healed;
    }

    /** Takes damage down to minHealth at most and returns what this part could not take. */
    public float damage(float amount, Player player, float minHealth) {
        float taken = Math.min(amount, Math.max(0, currentHealth - minHealth));
        currentHealth -= taken;
        return amount - taken;
    }
}
