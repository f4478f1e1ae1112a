/*
 * Game tests for saving and loading injury state, fall and explosion handling, ear defenders, and
 * team care on a shared vehicle, run in a server level with the First Aid damage model. The save
 * tests call InjuryData.save and load directly, with no player. The other tests use the player
 * helper, which builds a real ServerPlayer with every body part at full health so each test starts
 * from a known baseline. Event tests post NeoForge events straight onto the global bus instead of
 * causing them in the world, so only the registered handlers act. Team care tests move entities by
 * hand and call TeamCare.tick to check when an active care session lasts or cancels.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;

import dev.belravia.InjuryData;
import dev.belravia.BelraVia;
import dev.belravia.TeamCare;
import dev.belravia.compat.EnvironmentImpacts;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.damagesystem.distribution.DamageDistribution;
import ichttt.mods.firstaid.common.damagesystem.distribution.DirectDamageDistributionAlgorithm;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class ExtendedRealismGameTests {
    /**
     * Builds a ServerPlayer x blocks along the X axis from the relative point (1, 2, 1), so two
     * players can stand side by side in one test.
     */
    private static ServerPlayer player(GameTestHelper h, double x) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "realism-test");
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile, ClientInformation.createDefault());
        // A ServerPlayer built this way has no connection of its own, so it takes the fake
        // player's connection for any code that sends it packets.
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        p.setPos(h.absoluteVec(new Vec3(1 + x, 2, 1)));
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        // Every part starts at its maximum health, so later checks against getMaxHealth or a
        // summed total begin from full.
        for (EnumPlayerPart part : EnumPlayerPart.values()) model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        return p;
    }

    @GameTest(template = "empty")
    public static void schemaSixPreservesScarsHearingAndImpairment(GameTestHelper h) {
        InjuryState s = new InjuryState();
        s.get(Region.LEFT_HAND).scar = 0.5F;
        s.get(Region.LEFT_HAND).pendingScar = 0.7F;
        s.get(Region.LEFT_HAND).residualWeakness = 0.25F;
        s.organ(Organ.HEART).severity = 0.15F;
        s.organ(Organ.HEART).residualImpairment = 0.15F;
        s.blastHearing(0.6F, 0.0F);
        // careTargetId is set only to prove it is not saved: the loaded copy must hold -1, not 13.
        s.careTargetId = 13;
        CompoundTag saved = InjuryData.save(s);
        InjuryState copy = InjuryData.load(saved);
        // The saved tag must carry schema 27 and every value set above must survive the round
        // trip; the copy is also expected to hold the ringing time of 54 seconds left by the blast
        // exposure.
        h.assertTrue(saved.getInt("Schema") == 27 && copy.get(Region.LEFT_HAND).scar == 0.5F
                && copy.get(Region.LEFT_HAND).pendingScar == 0.7F
                && copy.get(Region.LEFT_HAND).residualWeakness == 0.25F
                && copy.organ(Organ.HEART).residualImpairment == 0.15F
                && copy.acousticTrauma == 0.6F && copy.ringingSeconds == 54
                && copy.careTargetId == -1, "New fields persist; transient selection does not");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void oldSaveDoesNotInventScarsOrDisability(GameTestHelper h) {
        // The tag holds schema 5 and a single wound on left_hand, with none of the newer keys.
        CompoundTag old = new CompoundTag();
        old.putInt("Schema", 5);
        CompoundTag part = new CompoundTag();
        part.putFloat("Wound", 1.0F);
        old.put("left_hand", part);
        InjuryState s = InjuryData.load(old);
        // Keys missing from the tag must load as zero, so the old wound of 1.0 survives while
        // scar, weakness and acoustic trauma stay empty.
        h.assertTrue(s.get(Region.LEFT_HAND).wound == 1.0F && s.get(Region.LEFT_HAND).scar == 0.0F
                && s.get(Region.LEFT_HAND).residualWeakness == 0.0F && s.acousticTrauma == 0.0F,
                "Additive defaults preserve existing injuries");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void malformedNewFieldsAreBounded(GameTestHelper h) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("AcousticTrauma", Float.NaN);
        tag.putInt("RingingSeconds", Integer.MAX_VALUE);
        CompoundTag part = new CompoundTag();
        part.putFloat("Scar", 9.0F);
        part.putFloat("ResidualWeakness", 99.0F);
        tag.put("head", part);
        InjuryState s = InjuryData.load(tag);
        // The expected clamps are: NaN trauma loads as 0, a ringing time of MAX_VALUE becomes 90,
        // scar 9 becomes 1 and residual weakness 99 becomes 0.25.
        h.assertTrue(s.acousticTrauma == 0.0F && s.ringingSeconds == 90
                && s.get(Region.HEAD).scar == 1.0F && s.get(Region.HEAD).residualWeakness == 0.25F,
                "Loaded fields must remain finite and bounded");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void uprightFallUsesInjuryDamageOnce(GameTestHelper h) {
        ServerPlayer p = player(h, 0);
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        // Health is summed over all parts before and after, so a loss in any part shows up as a
        // difference.
        float before = 0.0F;
        for (EnumPlayerPart part : EnumPlayerPart.values()) before += model.getFromEnum(part).currentHealth;
        // The fall event (5 blocks, multiplier 1) is posted before the damage, as in a landing,
        // and then 2 points of fall damage go straight to the head through First Aid's
        // distribution.
        NeoForge.EVENT_BUS.post(new LivingFallEvent(p, 5.0F, 1.0F));
        DamageDistribution.handleDamageTaken(new DirectDamageDistributionAlgorithm(EnumPlayerPart.HEAD, true),
                model, 2.0F, p, p.damageSources().fall(), false, false);
        float after = 0.0F;
        for (EnumPlayerPart part : EnumPlayerPart.values()) after += model.getFromEnum(part).currentHealth;
        // The test passes only if total health is unchanged within 0.001 while the left foot, not
        // the head, gained a bruise, meaning the fall was recorded in injury state and limb health
        // was left alone.
        h.assertTrue(Math.abs(before - after) < 0.001
                && p.getData(dev.belravia.InjuryData.STATE).get(Region.LEFT_FOOT).bruise > 0.0F
                && p.getData(dev.belravia.InjuryData.STATE).get(Region.HEAD).bruise == 0.0F,
                "Directional falls allocate original damage once and spare head on upright landing");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void hearingProtectionRecipeAndSlotLoad(GameTestHelper h) {
        ServerPlayer p = player(h, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.EAR_DEFENDERS.get()));
        // The item is used from the main hand, and the test then expects it in the head slot with
        // the hearing protection tag.
        BelraVia.EAR_DEFENDERS.get().use(p.level(), p, InteractionHand.MAIN_HAND);
        h.assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).is(EnvironmentImpacts.HEARING_PROTECTION)
                && h.getLevel().getRecipeManager().byKey(BelraVia.id("ear_defenders")).isPresent(),
                "Ear defenders equip and datapack tag/recipe load");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void explosionExposureUsesRealProtectionAndDoesNotAddHealthDamage(GameTestHelper h) {
        // Both players stand at the same spot, so the only difference in exposure between them is
        // the ear defenders on one head.
        ServerPlayer bare = player(h, 0);
        ServerPlayer protectedPlayer = player(h, 0);
        protectedPlayer.setItemSlot(EquipmentSlot.HEAD, new ItemStack(BelraVia.EAR_DEFENDERS.get()));
        Vec3 center = bare.position().add(0, 1, 1);
        // Radius 4, no fire, and KEEP leaves blocks intact; the explosion itself is never run, and
        // only the Detonate event is posted with both players as the affected entities.
        Explosion explosion = new Explosion(h.getLevel(), null, center.x, center.y, center.z,
                4.0F, false, Explosion.BlockInteraction.KEEP);
        var entities = new ArrayList<Entity>();
        entities.add(bare);
        entities.add(protectedPlayer);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(h.getLevel(), explosion, entities));
        h.assertTrue(bare.getData(dev.belravia.InjuryData.STATE).acousticTrauma
                > protectedPlayer.getData(dev.belravia.InjuryData.STATE).acousticTrauma
                && bare.getData(dev.belravia.InjuryData.STATE).ringingSeconds > 0,
                "Actual event uses equipment tag and exposure");
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(bare);
        // Every part of the bare player must still be at maximum health, so the hearing handler
        // changes injury state only.
        for (EnumPlayerPart part : EnumPlayerPart.values())
            h.assertTrue(model.getFromEnum(part).currentHealth == model.getFromEnum(part).getMaxHealth(),
                    "Hearing handler must not add health damage");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void movingSharedBoatPreservesCareButWalkingCancels(GameTestHelper h) {
        ServerPlayer actor = player(h, 0);
        // The patient stands 0.6 blocks along X from the actor, close enough for care to start.
        ServerPlayer patient = player(h, 0.6);
        Boat boat = new Boat(EntityType.BOAT, h.getLevel());
        boat.setPos(actor.position());
        actor.startRiding(boat, true);
        patient.startRiding(boat, true);
        patient.getData(dev.belravia.InjuryData.STATE).get(Region.LEFT_HAND).wound = 1.0F;
        actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
        // Care must start even though both players are riders of the same boat.
        h.assertTrue(TeamCare.start(actor, patient, Region.LEFT_HAND, InteractionHand.MAIN_HAND),
                "Shared vehicle care starts");
        Vec3 origin = boat.position();
        // The boat and both riders are shifted together by (10, 0, 5), so their offsets from the
        // boat stay the same.
        Vec3 move = new Vec3(10, 0, 5);
        boat.setPos(origin.add(move));
        actor.setPos(actor.position().add(move));
        patient.setPos(patient.position().add(move));
        TeamCare.tick(actor);
        h.assertTrue(TeamCare.active(actor),
                "Translation of shared vehicle must not cancel care");
        // Offsets are taken relative to the boat so they can be turned with it in the next step.
        Vec3 a = actor.position().subtract(boat.position());
        Vec3 p = patient.position().subtract(boat.position());
        // The boat turns to yaw 90 and each rider's offset is rotated by -π/2 radians about Y, so
        // both riders swing with the boat and stay fixed in its frame.
        boat.setYRot(90.0F);
        actor.setPos(boat.position().add(a.yRot(-1.5707964F)));
        patient.setPos(boat.position().add(p.yRot(-1.5707964F)));
        TeamCare.tick(actor);
        h.assertTrue(TeamCare.active(actor), "Shared rotation must not cancel care");
        // Moving only the patient 0.5 along X is motion relative to the actor, which must cancel
        // care; the actor still holds both dressings, so nothing was spent.
        patient.setPos(patient.position().add(.5, 0, 0));
        TeamCare.tick(actor);
        h.assertTrue(!TeamCare.active(actor) && actor.getMainHandItem().getCount() == 2,
                "Relative motion cancels without consuming supplies");
        // Both players dismount and the boat is discarded so nothing is left behind in the test
        // level.
        actor.stopRiding();
        patient.stopRiding();
        boat.discard();
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void movingPatientOnDifferentVehicleCancels(GameTestHelper h) {
        ServerPlayer actor = player(h, 0);
        ServerPlayer patient = player(h, 0.6);
        patient.getData(dev.belravia.InjuryData.STATE).get(Region.LEFT_HAND).wound = 1.0F;
        actor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BelraVia.DRESSING.get(), 2));
        // Care starts while both players stand on the ground; the result of start is not checked
        // here.
        TeamCare.start(actor, patient, Region.LEFT_HAND, InteractionHand.MAIN_HAND);
        Boat boat = new Boat(EntityType.BOAT, h.getLevel());
        boat.setPos(patient.position());
        // Mounting gives the patient a vehicle while the actor has none, and the next tick must
        // treat that as a change of movement frame and cancel.
        patient.startRiding(boat, true);
        TeamCare.tick(actor);
        h.assertTrue(!TeamCare.active(actor), "Changing movement frame cancels care");
        patient.stopRiding();
        boat.discard();
        h.succeed();
    }

}
