// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** The server's level: the players in it and the server that runs it. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, RegistryAccess registryAccess) {
        super(false, registryAccess);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        players.removeIf(ServerPlayer::isRemoved);
        return players;
    }

    /** The weather the game's /weather sets: raining or not (the host keeps no durations or thunder). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    /**
     * One tick of the level: when every player here (spectators aside) has slept long enough, the
     * night is skipped to the next morning through NeoForge's SleepFinishedTimeEvent and everyone
     * wakes up; then time moves on, and NeoForge's LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        List<ServerPlayer> active = players().stream().filter(player -> !player.isSpectator()).toList();
        if (!active.isEmpty() && active.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            long morning = dayTime + 24000L - (dayTime + 24000L) % 24000L;
            dayTime = NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, morning)).getNewTime();
            for (ServerPlayer player : active) player.stopSleeping();
        }
        tickTime();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
