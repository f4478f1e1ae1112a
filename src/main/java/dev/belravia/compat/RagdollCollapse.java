/*
 * Binds the ragdoll add-on's launch and session-owner methods lazily and once, on first use by
 * available, tick or locked(level, root). tick runs per player and launches a collapse while
 * injuries leave the player fainted or fully paralysed. It uses paralysisRagdollRequested on the
 * injury state to avoid launching again and again. The locked methods tell whether a player, or
 * the owner of a ragdoll sub-level, is in such a state.
 */
package dev.belravia.compat;

import com.mojang.logging.LogUtils;

import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.core.InjuryState;

import java.lang.invoke.MethodHandle;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * Optional collapse of fainted or fully paralysed players into a Sable Player Ragdoll, resolved reflectively.
 */
public final class RagdollCollapse {
    /**
     * Both handles stay null until resolve binds them; launch is also nulled after a failed call,
     * which makes available false from then on.
     */
    private static MethodHandle launch,owner;private static boolean resolved;
    public static MethodHandle bind(Class<?> api,Class<?> session) throws ReflectiveOperationException {
        return ExactApiBinding.bind(api,"launch",session,true,ServerPlayer.class,Vec3.class);
    }
    /**
     * resolved is set first, so a missing mod or a failed bind is never retried; owner can stay
     * null even when launch bound, since launch is bound first.
     */
    private static void resolve(){if(resolved)return;resolved=true;if(!ModList.get().isLoaded("sable_player_ragdoll"))return;
        try {launch=bind(Class.forName("dev.leo.sableplayerragdoll.api.RagdollAPI"),Class.forName("dev.leo.sableplayerragdoll.api.RagdollSession"));
            owner=ExactApiBinding.bind(Class.forName("dev.leo.sableplayerragdoll.physics.RagdollSessionManager"),"getPlayerId",UUID.class,true,Class.forName("dev.ryanhcode.sable.sublevel.ServerSubLevel"));
        }catch(ReflectiveOperationException|LinkageError e){warn(e);}}
    private static void warn(Throwable t){LogUtils.getLogger().warn("Model Injuries: optional paralysis collapse unavailable; movement restrictions remain active",t);}
    public static boolean available(){resolve();return launch!=null;}
    public static void tick(ServerPlayer player,InjuryState injuries){
        // Leaving both states clears the request, so a later faint or paralysis triggers a fresh
        // attempt.
        if(!(injuries.fullParalysis()||injuries.fainted())){injuries.paralysisRagdollRequested=false;return;}
        // Once a collapse was requested, re-check only every 40 ticks.
        if(injuries.paralysisRagdollRequested&&player.tickCount%40!=0) return;
        // Dead, creative, spectating, downed or riding players are not collapsed; these exits
        // leave the request flag as it was.
        if(!InjuryConfig.PARALYSIS_RAGDOLL.get()||!player.isAlive()||player.isCreative()||player.isSpectator()
                ||PlayerCompatibility.downed(player)||player.isPassenger()) return;
        // An existing ragdoll counts as the request being met.
        if(PlayerCompatibility.ragdolled(player)){injuries.paralysisRagdollRequested=true;return;}
        if(!available()) return;
        // Set before the call, so a failing launch is not repeated each tick; the failure also
        // nulls launch.
        injuries.paralysisRagdollRequested=true;
        try {
            launch.invokeWithArguments(player,net.minecraft.world.phys.Vec3.ZERO);
        } catch(VirtualMachineError|ThreadDeath t){throw t;} catch(Throwable t){launch=null;warn(t);}
    }
    /**
     * Locked while alive, not creative or spectating, and fainted or fully paralysed.
     */
    public static boolean locked(ServerPlayer player){
        return player!=null&&player.isAlive()&&!player.isCreative()&&!player.isSpectator()
                &&(player.getData(InjuryData.STATE).fainted()||player.getData(InjuryData.STATE).fullParalysis());
    }
    /**
     * Maps a ragdoll sub-level to its owner's id, then finds that player in the server's player
     * list or, failing that, among the level's players. It then applies the player check; an
     * unknown owner or any failure gives false.
     */
    public static boolean locked(ServerLevel level,Object root){
        resolve(); if(owner==null) return false;
        try { UUID id=(UUID)owner.invoke(root); if(id==null) return false;
            ServerPlayer player=level.getServer().getPlayerList().getPlayer(id);
            if(player==null) for(var candidate:level.players()) if(candidate.getUUID().equals(id)){player=candidate;break;}
            return locked(player);
        } catch(VirtualMachineError|ThreadDeath t){throw t;} catch(Throwable t){return false;}
    }
    private RagdollCollapse(){}
}
