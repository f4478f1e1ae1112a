// Small working replacement for the First Aid mod, written from how model_injuries calls it.
package ichttt.mods.firstaid.api.damagesystem;

import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player's body parts and the state that goes with them. */
public abstract class AbstractPlayerDamageModel implements Iterable<AbstractDamageablePart> {
    public abstract AbstractDamageablePart getFromEnum(EnumPlayerPart part);

    public abstract void tick(Level level, Player player);

    public abstract boolean isCriticalConditionActive();

    /** Marks the model to be sent to the client on its next tick. */
    public abstract void scheduleResync();

    public abstract CompoundTag serializeNBT();

    public abstract void deserializeNBT(CompoundTag tag);
}
