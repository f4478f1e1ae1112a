// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A player right-clicks a part block of a ragdoll (the part's plot position); cancelling it takes the click. */
public class RagdollInteractEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final UUID rootId;
    private final UUID partId;
    private final BlockPos pos;

    public RagdollInteractEvent(ServerPlayer player, UUID rootId, UUID partId, BlockPos pos) {
        this.player = player;
        this.rootId = rootId;
        this.partId = partId;
        this.pos = pos;
    }

    public ServerPlayer player() {
        return player;
    }

    public UUID rootId() {
        return rootId;
    }

    public UUID partId() {
        return partId;
    }

    public BlockPos pos() {
        return pos;
    }
}
