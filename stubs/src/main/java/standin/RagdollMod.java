// Host stand-in: the Sable Player Ragdoll mod's entry (dev.leo.sableplayerragdoll), loaded when asked for ("--mod sable_player_ragdoll").
package standin;

import java.util.Locale;
import java.util.UUID;

import dev.leo.sableplayerragdoll.api.RagdollInteractEvent;
import dev.leo.sableplayerragdoll.block.entity.RagdollPartBlockEntity;
import dev.leo.sableplayerragdoll.config.RagdollSettings;
import dev.leo.sableplayerragdoll.physics.RagdollAssemblyHelper;
import dev.leo.sableplayerragdoll.physics.RagdollSessionManager;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Its server config, the ragdolls' tick after the physics, and right-clicks on part blocks as ragdoll interactions. */
@Mod("sable_player_ragdoll")
public final class RagdollMod {
    public RagdollMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, RagdollSettings.SPEC);
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            if (event.getLevel() instanceof ServerLevel level) RagdollSessionManager.tick(level);
        });
        NeoForge.EVENT_BUS.addListener(PlayerInteractEvent.RightClickBlock.class, RagdollMod::click);
    }

    /** A right-click on a ragdoll's part block posts the ragdoll's interact event; cancelling that takes the click. */
    private static void click(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level().getBlockEntity(event.getPos()) instanceof RagdollPartBlockEntity)) return;
        SubLevel part = Sable.HELPER.getContaining(player.level(), event.getPos());
        UUID root = part == null ? null : RagdollAssemblyHelper.linkedRoot(part.getUniqueId());
        if (root != null && NeoForge.EVENT_BUS.post(new RagdollInteractEvent(player, root, part.getUniqueId(), event.getPos())).isCanceled()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
        }
    }

    /** The launcher's "body NAME [PART]": the plot position of that part block of the player's ragdoll, which a click lands on. */
    public static BlockPos partBlock(ServerPlayer owner, String limb) {
        ServerSubLevel root = RagdollSessionManager.activeRagdollForPlayer(owner.serverLevel(), owner.getUUID());
        if (root == null) throw new IllegalArgumentException(owner.getGameProfile().getName() + " is not in a ragdoll");
        UUID part = RagdollAssemblyHelper.linkedPartsAsMap(root.getUniqueId()).get(RagdollLimb.valueOf(limb.toUpperCase(Locale.ROOT)));
        return SubLevelContainer.getContainer(owner.level()).getSubLevel(part).getPlot().origin();
    }
}
