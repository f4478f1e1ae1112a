/*
 * Checks that "injuries restore all" at once lifts every block on placing blocks for a survival
 * player. The test builds a real ServerPlayer in survival mode and disables it three ways: both
 * forearms fractured, a full rescue load and a legacy reach modifier. It confirms
 * FunctionalActions refuses the main hand, runs the restore command, checks that all three are
 * cleared, and then places stone through the normal gameMode.useItemOn path.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.compat.FunctionalActions;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class SurvivalPlacementGameTests {
    @GameTest(template = "empty")
    public static void restoreAllImmediatelyAllowsSurvivalPlacement(GameTestHelper h) {
        var profile = new GameProfile(UUID.randomUUID(), "restore-placement");
        // Built as a plain ServerPlayer rather than taken from the fake player factory. Its
        // connection is taken from a fake player with the same profile.
        var p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        p.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        var s = p.getData(InjuryData.STATE);
        s.get(Region.RIGHT_FOREARM).fracture = 1f;
        s.get(Region.LEFT_FOREARM).fracture = 1f;
        s.rescueLoad = 1f;
        // The modifier id lives in the firstaid namespace; the restore command must also remove a
        // modifier with this id, not only this mod's own state.
        var legacy = ResourceLocation.fromNamespaceAndPath("firstaid", "unconscious");
        var reach = p.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
        // Lowers block reach by 4 through a transient additive modifier.
        reach.addTransientModifier(new AttributeModifier(legacy, -4.0, AttributeModifier.Operation.ADD_VALUE));
        h.assertTrue(!FunctionalActions.allowed(p, InteractionHand.MAIN_HAND, false),
                "Disabled arms prevent placing before restore");
        p.getServer().getCommands().performPrefixedCommand(
                p.createCommandSourceStack().withPermission(4), "injuries restore all");
        h.assertTrue(s.bothArmsUsable() && s.rescueLoad == 0f && !reach.hasModifier(legacy),
                "Restore clears injuries, carrying and legacy reach restriction immediately");

        var ground = h.absolutePos(new BlockPos(1, 1, 1));
        var target = ground.above();
        // Flag 3 sends a block update and notifies clients. The cell above the stone is forced to
        // air so the placement has an empty target.
        h.getLevel().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        h.getLevel().setBlock(target, Blocks.AIR.defaultBlockState(), 3);
        // Stands the player at relative (3, 2, 3), two blocks from the stone on each horizontal
        // axis.
        p.setPos(h.absoluteVec(new Vec3(3, 2, 3)));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 2));
        // The hit point is the centre of the block raised by 0.5, which is its top face, and with
        // Direction.UP the new block goes into the air cell above.
        var hit = new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false);
        p.gameMode.useItemOn(p, h.getLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        h.assertTrue(h.getLevel().getBlockState(target).is(Blocks.STONE),
                "Healthy restored survival player places a block");
        h.succeed();
    }
}
