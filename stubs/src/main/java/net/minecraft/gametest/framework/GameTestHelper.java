// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/** What a running game test sees: its level and its origin (the host runs no game tests: the mod's compile against it). */
public class GameTestHelper {
    private ServerLevel level;
    private BlockPos origin;

    public ServerLevel getLevel() { return level; }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void succeed() {}

    public void runAfterDelay(long ticks, Runnable task) {}

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    /** A bare player (no connection) in this level, in the given game mode. */
    public Player makeMockPlayer(GameType type) {
        return new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isSpectator() { return type == GameType.SPECTATOR; }

            @Override public boolean isCreative() { return type == GameType.CREATIVE; }
        };
    }
}
