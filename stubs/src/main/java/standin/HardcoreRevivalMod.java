// Host stand-in: the Hardcore Revival mod's entry (net.blay09.mods.hardcorerevival), loaded when asked for ("--mod hardcorerevival").
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player who would die is knocked out instead, for a minute; a knockout that runs out ends in death. */
@Mod("hardcorerevival")
public final class HardcoreRevivalMod {
    private static final int KNOCKOUT_TICKS = 1200;
    /** The knocked-out players and the game tick their knockout runs out. */
    private static final Map<UUID, Long> KNOCKED_OUT = new HashMap<>();

    public HardcoreRevivalMod(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, HardcoreRevivalMod::death);
        NeoForge.EVENT_BUS.addListener(PlayerTickEvent.Post.class, HardcoreRevivalMod::tick);
    }

    public static boolean isKnockedOut(Player player) {
        return KNOCKED_OUT.containsKey(player.getUUID());
    }

    private static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Long end = KNOCKED_OUT.get(player.getUUID());
        if (end != null && player.level().getGameTime() >= end) {
            KNOCKED_OUT.remove(player.getUUID());
            return;
        }
        event.setCanceled(true);
        player.setHealth(1);
        if (end == null) {
            KNOCKED_OUT.put(player.getUUID(), player.level().getGameTime() + KNOCKOUT_TICKS);
            player.displayClientMessage(Component.literal("You were knocked out. Wait for rescue."), false);
        }
    }

    private static void tick(PlayerTickEvent.Post event) {
        Long end = KNOCKED_OUT.get(event.getEntity().getUUID());
        if (end != null && event.getEntity().level().getGameTime() >= end) {
            event.getEntity().setHealth(0);
            event.getEntity().die(event.getEntity().damageSources().generic());
        }
    }
}
