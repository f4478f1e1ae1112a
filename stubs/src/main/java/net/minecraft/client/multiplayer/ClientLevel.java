// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level as the client sees it: the entities the server sent, with its players kept apart. */
public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(RegistryAccess registryAccess) {
        super(true, registryAccess);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        players.removeIf(Entity::isRemoved);
        return players;
    }

    /** An entity the server sent; players go to the player list. */
    public void addEntity(Entity entity) {
        if (entity instanceof AbstractClientPlayer player) {
            if (!players.contains(player)) players.add(player);
        } else addFreshEntity(entity);
    }
}
