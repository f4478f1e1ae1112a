// Host stand-in: the Sable mod's entry (dev.ryanhcode.sable), loaded when asked for ("--mod sable").
package standin;

import org.joml.Vector3d;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Steps each level's sub-level physics once a tick, before the mods that ride on it. */
@Mod("sable")
public final class SableMod {
    public SableMod(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, LevelTickEvent.Post.class, event -> SubLevelPhysicsSystem.get(event.getLevel()).tick());
    }

    /**
     * The launcher's "ship": a 3 by 3 deck of stone under the player, sailing at a block a second
     * along x and turning 3 degrees a second, that carries the player and the players within 3
     * blocks; said again aboard a ship, the player steps off.
     */
    public static void board(ServerPlayer player) {
        if (Sable.HELPER.getTrackingOrVehicleSubLevel(player) != null) {
            ((EntityMovementExtension) player).sable$setTrackingSubLevel(null);
            return;
        }
        SubLevel deck = SubLevelContainer.getContainer(player.level()).allocateNewSubLevel(new Pose3d());
        BlockPos corner = deck.getPlot().origin();
        for (BlockPos block : BlockPos.betweenClosed(corner, corner.offset(2, 0, 2))) player.level().setBlock(block, Blocks.STONE.defaultBlockState(), 3);
        deck.logicalPose().position().set(player.getX() - corner.getX() - 1.5, player.getY() - corner.getY() - 1, player.getZ() - corner.getZ() - 1.5);
        SubLevelPhysicsSystem.get(player.level()).setMotion(deck, new SubLevelMotion(new Vector3d(1, 0, 0), new Vector3d(0, Math.toRadians(3), 0), false));
        for (ServerPlayer aboard : player.serverLevel().players())
            if (aboard.distanceTo(player) <= 3) ((EntityMovementExtension) aboard).sable$setTrackingSubLevel(deck);
    }
}
