/*
 * Answers player-state questions that depend on other mods: whether a player is downed, ragdolled,
 * able to give care, and how the body is tilted. Each optional mod is probed once into a static
 * OptionalQuery. That query stays null when the mod is absent or its class cannot be loaded, and
 * each use checks for null before invoking. status builds report lines on installed integrations.
 */
package dev.belravia.compat;

import com.mojang.logging.LogUtils;

import dev.belravia.InjuryData;
import dev.belravia.InjuryOnlyDamage;

import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;

public final class PlayerCompatibility {
    private static final OptionalQuery KNOCKOUT = query("hardcorerevival",
            "net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI","isKnockedOut",Player.class);
    private static final OptionalQuery RAGDOLL = query("sable_player_ragdoll",
            "dev.leo.sableplayerragdoll.api.RagdollAPI","isRagdolled",ServerPlayer.class);
    private static final OptionalQuery TILT = query("aero_player_tilt",
            "com.mlh.aero_player_tilt.tilt.PlayerTilt","getOrientation",Entity.class,float.class);
    /**
     * Returns null when the mod is not loaded, or when the class is missing or fails to link,
     * logging a warning that names the mod. The same warning callback is also passed to the
     * OptionalQuery.
     */
    private static OptionalQuery query(String mod,String owner,String method,Class<?>... parameters) {
        if(!ModList.get().isLoaded(mod)) return null;
        var failure=(Consumer<Throwable>)error -> LogUtils.getLogger().warn("Model Injuries: optional {} query unavailable; using normal player behavior",mod,error);
        try { return new OptionalQuery(Class.forName(owner),method,failure,parameters); }
        catch (ClassNotFoundException | LinkageError error) { failure.accept(error); return null; }
    }

    /**
     * Downed means First Aid's critical condition, ignored while injury-only damage is enabled, or
     * a Hardcore Revival knockout. && binds tighter than ||, so the two halves are tested
     * independently. A null or non-Boolean answer counts as not knocked out.
     */
    public static boolean downed(Player p){
        var model=CommonUtils.getDamageModel(p);
        return !InjuryOnlyDamage.enabled()&&model!=null&&model.isCriticalConditionActive()
                || KNOCKOUT != null && Boolean.TRUE.equals(KNOCKOUT.invoke(p));
    }
    /**
     * Only server players are checked, so a client-side Player is never ragdolled here.
     */
    public static boolean ragdolled(Player p){
        return p instanceof ServerPlayer server
                && RAGDOLL != null
                && Boolean.TRUE.equals(RAGDOLL.invoke(server));
    }
    /**
     * A carer must be alive, not spectating, able to use arms, and neither downed nor ragdolled.
     */
    public static boolean canProvideCare(Player p){
        return p.isAlive()
                && !p.isSpectator()
                && p.getData(InjuryData.STATE).canUseArms()
                && !downed(p) && !ragdolled(p);
    }
    /**
     * Reads the tilt with argument 1.0F and returns a normalised copy. A non-quaternion result, or
     * one whose squared length is non-finite or below 1e-10, gives null. For example, (0,0,0,2)
     * has squared length 4 and comes back as (0,0,0,1).
     */
    public static Quaterniond orientation(Player p){
        if(TILT == null) return null;
        var value = TILT.invoke(p,1.0F);
        if(value instanceof Quaterniondc q){
            double norm=q.x()*q.x()+q.y()*q.y()+q.z()*q.z()+q.w()*q.w();
            if(!Double.isFinite(norm)||norm<1.0E-10D) return null;
            return new Quaterniond(q).normalize();
        }
        return null;
    }
    /**
     * The first three integrations count as ready whenever installed; the next three also need
     * their query bound and available.
     */
    public static List<String> status(){
        var lines=new ArrayList<String>();
        lines.add(status("firstaid","First Aid",true));
        lines.add(status("tacz","TaCZ shooting/contact support",true));
        lines.add(status("createbigcannons","Create Big Cannons contacts",true));
        lines.add(status("hardcorerevival","Hardcore Revival knockout support",KNOCKOUT!=null&&KNOCKOUT.available()));
        lines.add(status("sable_player_ragdoll","Sable ragdoll state guard",RAGDOLL!=null&&RAGDOLL.available()));
        lines.add(status("aero_player_tilt","Player Tilt injury contacts",TILT!=null&&TILT.available()));
        lines.add("Moving-ship care: " + (PhysicalCare.available()?"available":"normal world/vehicle fallback"));
        lines.add("Paralysis collapse: " + (RagdollCollapse.available()?"API available":"not available; movement restrictions still work"));
        lines.add("Physical ragdoll care: " + (PhysicalCare.bodyAvailable()?"available":"not available"));
        lines.add("This checks loaded integrations. Full gameplay/rendering still needs a play test.");
        return lines;
    }
    /**
     * Reports not installed when no mod container has the id; otherwise gives the installed
     * version and whether the integration is usable.
     */
    private static String status(String id,String label,boolean ready){
        var mod = ModList.get().getModContainerById(id);
        return label + ": " + (mod.isEmpty() ? "not installed" :
                mod.get().getModInfo().getVersion() + (ready ? " — available" : " — unavailable; normal fallback"));
    }
    private PlayerCompatibility(){}
}
