/*
 * Game tests for gas exposure and the injuries operator commands: saving and loading of gas
 * fields, commands that change only the named organ or tissue, and Create Big Cannons gas clouds
 * ticked against a real server player. The player helper resets First Aid part health to maximum
 * so later checks can tell whether a command changed it. Cloud tests create the cloud by registry
 * name, configure it by reflection, tick it once, and remove the player in finally.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.belravia.InjuryData;
import dev.belravia.compat.GasExposure;
import dev.belravia.core.GasProfile;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Organ;
import dev.belravia.core.Region;

import ichttt.mods.firstaid.api.damagesystem.AbstractPlayerDamageModel;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.util.CommonUtils;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class GasAndCommandsGameTests {
    private static ServerPlayer player(GameTestHelper h) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "gas-test");
        // Builds a regular ServerPlayer and borrows the connection of a fake player with the same
        // profile, so that code sending packets to it has a connection to use.
        ServerPlayer p = new ServerPlayer(h.getLevel().getServer(), h.getLevel(), profile,
                ClientInformation.createDefault());
        p.connection = FakePlayerFactory.get(h.getLevel(), profile).connection;
        // The relative position is converted into the test structure's absolute space, and clouds
        // are later placed at this spot.
        p.setPos(h.absoluteVec(new Vec3(1.0, 2.0, 1.0)));
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        // Every First Aid part starts at full health, which is what the command test compares
        // against.
        for (EnumPlayerPart part : EnumPlayerPart.values()) {
            model.getFromEnum(part).currentHealth = model.getFromEnum(part).getMaxHealth();
        }
        return p;
    }

    @GameTest(template = "empty")
    public static void gasSchemaSevenRoundtripAndOldDefaults(GameTestHelper h) {
        // A toxic exposure is saved and reloaded, and the written Schema tag must read 27 with
        // both gas fields restored unchanged.
        InjuryState s = new InjuryState();
        s.gasExposure(GasProfile.TOXIC, 0.06F);
        CompoundTag tag = InjuryData.save(s);
        InjuryState copy = InjuryData.load(tag);
        h.assertTrue(tag.getInt("Schema") == 27 && copy.gasIrritation == s.gasIrritation
                && copy.gasBurden == s.gasBurden, "Gas fields persist");

        // A NaN irritation and a burden of 100 must load clamped to 0 and 1.
        tag.putFloat("GasIrritation", Float.NaN);
        tag.putFloat("GasBurden", 100f);
        copy = InjuryData.load(tag);
        h.assertTrue(copy.gasIrritation == 0f && copy.gasBurden == 1f, "Malformed values clamped");

        // A schema 6 tag with no gas keys stands for older saves, and both gas fields must load as
        // zero.
        CompoundTag old = new CompoundTag();
        old.putInt("Schema", 6);
        old.putFloat("Blood", 100f);
        copy = InjuryData.load(old);
        h.assertTrue(copy.gasIrritation == 0f && copy.gasBurden == 0f, "Existing worlds get zero gas exposure");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void operatorCommandsAffectOnlySelectedParts(GameTestHelper h) throws Exception {
        ServerPlayer p = player(h);
        // Permission level 2 lets the commands run, and level 0 is used further down to check that
        // they are refused.
        CommandSourceStack source = p.createCommandSourceStack().withPermission(2);
        CommandDispatcher<CommandSourceStack> commands = h.getLevel().getServer().getCommands().getDispatcher();
        // With no selector, the target is the player behind the command source.
        commands.execute("injuries destroy organ left_eye", source);
        InjuryState s = p.getData(InjuryData.STATE);
        h.assertTrue(s.organ(Organ.LEFT_EYE).destroyed && s.organ(Organ.RIGHT_EYE).severity == 0f
                && s.organ(Organ.HEART).severity == 0f, "One organ only");
        commands.execute("injuries destroy organ right_eye @s", source);
        h.assertTrue(s.organ(Organ.RIGHT_EYE).destroyed, "Optional player selector resolves source");
        commands.execute("injuries restore organ right_eye @s", source);
        commands.execute("injuries restore organ left_eye", source);
        h.assertTrue(!s.organ(Organ.LEFT_EYE).destroyed && s.organ(Organ.LEFT_EYE).severity == 0f, "Restore one eye");

        // Destroying muscle is expected to set a muscle tear of 3 on that one region only, leaving
        // its wound and the other hand at zero.
        commands.execute("injuries destroy muscle left_hand", source);
        h.assertTrue(s.get(Region.LEFT_HAND).muscleTear == 3f && s.get(Region.RIGHT_HAND).muscleTear == 0f
                && s.get(Region.LEFT_HAND).wound == 0f, "One tissue only");
        commands.execute("injuries restore muscle left_hand", source);
        h.assertTrue(s.get(Region.LEFT_HAND).muscleTear == 0f, "Restore one tissue");
        // A toxic gas dose of 0.04 must reduce lung function without adding any bleeding.
        commands.execute("injuries gas toxic 0.04", source);
        h.assertTrue(s.lungLoss() > 0f && s.totalBleeding() == 0f, "Gas command does not make cuts");

        // Brigadier throws CommandSyntaxException when the permission requirement hides the
        // command, and the heart must stay untouched.
        boolean denied = false;
        try {
            commands.execute("injuries destroy organ heart", source.withPermission(0));
        } catch (CommandSyntaxException e) {
            denied = true;
        }
        h.assertTrue(denied && s.organ(Organ.HEART).severity == 0f, "Non-operators cannot change injuries");
        // Each part is compared with the maximum health set in player().
        AbstractPlayerDamageModel model = CommonUtils.getDamageModel(p);
        for (EnumPlayerPart part : EnumPlayerPart.values()) {
            h.assertTrue(model.getFromEnum(part).currentHealth == model.getFromEnum(part).getMaxHealth(),
                    "Testing commands preserve First Aid health");
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void regularPoisonAndHelpfulCloudEffectsDoNotBecomeGas(GameTestHelper h) {
        ServerPlayer p = player(h);
        // A potion effect added directly, without any cloud, must not count as inhaled gas.
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        h.assertTrue(p.getData(InjuryData.STATE).gasIrritation == 0f, "Ordinary poison is not inhaled gas");
        // GasExposure.effect is called directly with a helpful effect, and no gas burden may
        // result.
        GasExposure.effect(p, MobEffects.REGENERATION, 0);
        h.assertTrue(p.getData(InjuryData.STATE).gasBurden == 0f, "Helpful aerosol has no gas injury");
        h.succeed();
    }

    /**
     * Creates a Create Big Cannons gas cloud by registry name and configures it through reflection
     * on its class, with the given effects, a wait time of 0, a duration of 100 and a size of 4.
     */
    private static void cloud(GameTestHelper h, ServerPlayer p, List<MobEffectInstance> effects) throws Exception {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                .get(ResourceLocation.parse("createbigcannons:gas_cloud"));
        Entity cloud = type.create(h.getLevel());
        h.assertTrue(cloud != null, "CBC gas cloud registered");
        cloud.setPos(p.position());
        Class<?> cls = Class.forName("rbasamoyai.createbigcannons.munitions.GasCloudEntity");
        cls.getMethod("setPotionContents", PotionContents.class)
                .invoke(cloud, new PotionContents(Optional.empty(), Optional.empty(), effects));
        cls.getMethod("setWaitTime", int.class).invoke(cloud, 0);
        cls.getMethod("setDuration", int.class).invoke(cloud, 100);
        cls.getMethod("setSize", float.class).invoke(cloud, 4f);
        // floorMod of the negated game time by 5 gives an id such that id plus game time is a
        // multiple of five, for example game time 12 gives id 3, and 3 plus 12 is 15.
        cloud.setId(Math.floorMod(-h.getLevel().getGameTime(), 5));
        // The cloud is ticked once by hand without being added to the level, then discarded.
        cloud.tick();
        cloud.discard();
    }

    @GameTest(template = "empty")
    public static void realCbcPoisonCloudAppliesAirwayInjury(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        // Adding the player to the level lets the cloud find it, and finally removes the player
        // even when an assertion fails.
        h.getLevel().addNewPlayer(p);
        try {
            cloud(h, p, List.of(new MobEffectInstance(MobEffects.POISON, 200)));
            h.assertTrue(p.hasEffect(MobEffects.POISON) && p.getData(InjuryData.STATE).lungLoss() > 0f,
                    "Actual CBC tick supplies poison and airway exposure");
            h.assertTrue(p.getData(InjuryData.STATE).totalBleeding() == 0f,
                    "Inhalation must not puncture organs");
        } finally {
            p.discard();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void realCbcWorkingMaskBlocksOrganExposure(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        // The cloud mod's gas mask goes in the head slot before the cloud ticks, and neither
        // poison nor irritation may reach the player.
        p.setItemSlot(EquipmentSlot.HEAD,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("createbigcannons:gas_mask"))));
        h.getLevel().addNewPlayer(p);
        try {
            cloud(h, p, List.of(new MobEffectInstance(MobEffects.POISON, 200)));
            h.assertTrue(!p.hasEffect(MobEffects.POISON)
                            && p.getData(InjuryData.STATE).gasIrritation == 0f,
                    "CBC's real working mask prevents the application and organ exposure");
        } finally {
            p.discard();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void realCbcInstantHarmAndMultiEffectAreBounded(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        h.getLevel().addNewPlayer(p);
        try {
            // One instant effect and two lasting harmful effects in a single cloud must share one
            // toxic dose, so the burden stays above 0 and at most 0.0271.
            cloud(h, p, List.of(new MobEffectInstance(MobEffects.HARM, 1),
                    new MobEffectInstance(MobEffects.POISON, 200),
                    new MobEffectInstance(MobEffects.WITHER, 200)));
            h.assertTrue(p.getData(InjuryData.STATE).gasBurden > 0f
                            && p.getData(InjuryData.STATE).gasBurden <= 0.0271F,
                    "Instant/noninstant wrappers share one toxic dose budget");
        } finally {
            p.discard();
        }
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void realCbcHelpfulCloudDoesNotDamageOrgans(GameTestHelper h) throws Exception {
        if (!ModList.get().isLoaded("createbigcannons")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        h.getLevel().addNewPlayer(p);
        try {
            // Regeneration must still be applied without causing any lung loss.
            cloud(h, p, List.of(new MobEffectInstance(MobEffects.REGENERATION, 200)));
            h.assertTrue(p.hasEffect(MobEffects.REGENERATION)
                            && p.getData(InjuryData.STATE).lungLoss() == 0f,
                    "Helpful clouds retain their effect without gas injury");
        } finally {
            p.discard();
        }
        h.succeed();
    }
}
