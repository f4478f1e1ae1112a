// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The server's side of a joined player: its connection, game mode, stats and spawn protection. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private int spawnInvulnerableTime = 60;
    private final Map<ResourceLocation, Integer> stats = new HashMap<>();
    /** The chat and action-bar text this player's client has been shown, oldest first. */
    public final List<String> received = new ArrayList<>();
    /** What this player's client was shown, oldest first: action-bar lines and chat lines. */
    public final List<String> actionBarMessages = new ArrayList<>();
    public final List<String> chatMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        setMainArm(information.mainHand());
    }

    @Override
    public void tick() {
        super.tick();
        if (spawnInvulnerableTime > 0) spawnInvulnerableTime--;
    }

    /** The server tells this player's client that the use is complete, and the client completes it too. */
    @Override
    protected void completeUsingItem() {
        super.completeUsingItem();
        if (standin.Host.playedHere(this)) net.minecraft.client.Minecraft.getInstance().player.handleEntityEvent((byte) 9);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    /** Right after joining a player is protected, except from damage that ignores invulnerability. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        boolean bypass = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
        if (spawnInvulnerableTime > 0 && !bypass) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected int getPermissionLevel() {
        return server.getPlayerList().ops.contains(getUUID()) ? 4 : 0;
    }

    @Override
    public void awardStat(ResourceLocation stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    /**
     * Takes over from the player this one replaces (after death, or on return from the End):
     * NeoForge's PlayerEvent.Clone, wasDeath unless everything is kept.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        received.add(message.getString());
        (actionBar ? actionBarMessages : chatMessages).add(message.getString());
        System.out.println("[" + getGameProfile().getName() + (actionBar ? " action bar] " : " chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
