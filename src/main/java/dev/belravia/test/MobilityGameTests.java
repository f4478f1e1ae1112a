/*
 * Game tests for wheelchair and stretcher entities. They check that both kinds and their items are
 * distinct and carry the expected sitting and projectile flags, and that only a conscious rider
 * can move a chair. Driving is done by calling drive with a player and two inputs and then tick,
 * and the outcome is read from the chair's horizontal delta movement.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.next.MobilityEquipment;
import dev.belravia.next.MobilityFeatures;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries") @PrefixGameTestTemplate(false)
public final class MobilityGameTests {
    /**
     * Builds a full ServerPlayer rather than a FakePlayer, borrowing the
     * connection of a fake player with the same profile.
     */
    private static ServerPlayer rider(GameTestHelper h) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "chair-real-rider");
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        return p;
    }

    /**
     * The projectile check covers both kinds, so neither entity may stop a projectile before it
     * reaches its rider.
     */
    @GameTest(template = "empty") public static void rescueEntitiesAndItemsExist(GameTestHelper h) {
        MobilityEquipment chair = new MobilityEquipment(MobilityFeatures.WHEELCHAIR.get(), h.getLevel());
        MobilityEquipment bed = new MobilityEquipment(MobilityFeatures.STRETCHER.get(), h.getLevel());
        h.assertTrue(chair.chair() && !bed.chair(), "Distinct equipment types");
        h.assertTrue(!chair.canBeHitByProjectile() && !bed.canBeHitByProjectile(), "Equipment cannot intercept vanilla bullets before riders");
        h.assertTrue(chair.shouldRiderSit() && !bed.shouldRiderSit(), "Stretcher patients do not use seated limbs");
        h.assertTrue(MobilityFeatures.WHEELCHAIR_ITEM.get() != MobilityFeatures.STRETCHER_ITEM.get(), "Distinct inventory items"); h.succeed();
    }

    @GameTest(template = "empty")
    public static void onlyOwnChairPassengerCanDrive(GameTestHelper h) {
        // The actor is a full ServerPlayer from rider(), while the outsider is a FakePlayer that
        // never mounts. The cleared area is 5 by 5 blocks and three high around the chair. The
        // outsider's input must leave zero horizontal motion, and the mounted actor's input must
        // give some. Once faintSeconds is 5, a tick with no new drive call must bring it back to
        // zero. The test ends by dismounting the actor and discarding the chair.
        ServerPlayer actor = rider(h);
        FakePlayer outsider = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "chair-outsider"));
        MobilityEquipment chair = new MobilityEquipment(MobilityFeatures.WHEELCHAIR.get(), h.getLevel());
        chair.setPos(h.absoluteVec(new Vec3(1, 2, 1)));
        h.getLevel().addFreshEntity(chair);
        // Clear the area around the chair so terrain does not affect driving.
        for(BlockPos pos : BlockPos.betweenClosed(chair.blockPosition().offset(-2,0,-2), chair.blockPosition().offset(2,2,2)))
            h.getLevel().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        actor.setPos(chair.position());
        h.assertTrue(actor.startRiding(chair), "Patient mounts chair");
        chair.drive(outsider, 1, 1); chair.tick();
        h.assertTrue(chair.getDeltaMovement().horizontalDistanceSqr() == 0, "Outsider cannot move occupied equipment");
        chair.drive(actor, 1, 0); chair.tick();
        h.assertTrue(chair.getDeltaMovement().horizontalDistanceSqr() > 0, "Conscious rider can propel");
        actor.getData(InjuryData.STATE).faintSeconds = 5; chair.tick();
        h.assertTrue(chair.getDeltaMovement().horizontalDistanceSqr() == 0, "Unconscious rider cannot propel");
        actor.stopRiding(); chair.discard(); h.succeed();
    }
}
