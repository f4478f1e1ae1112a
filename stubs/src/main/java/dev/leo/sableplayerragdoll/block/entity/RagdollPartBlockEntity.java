// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.block.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A ragdoll part's block entity: the players holding the part, who pull the ragdoll along. */
public class RagdollPartBlockEntity extends BlockEntity {
    private final Set<UUID> grabbers = new LinkedHashSet<>();

    public RagdollPartBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public void startGrab(UUID player) {
        grabbers.add(player);
    }

    public void stopGrab(UUID player) {
        grabbers.remove(player);
    }

    public Set<UUID> grabbers() {
        return Set.copyOf(grabbers);
    }
}
