/*
 * Game tests check how broken arms change what a player can do: a healthy arm taking over as main
 * arm, blocked attack, mining and item use, two-handed items, and the TaCZ gun events. Each test
 * builds a fake player, writes fracture values straight into its injury state, then calls the
 * mod's handlers or posts events and asserts the result. Tests for the optional TaCZ and TaCZ
 * Expert mods pass at once when those mods are not loaded.
 */
package dev.belravia.test;

import com.mojang.authlib.GameProfile;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.entity.ReloadState;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import dev.belravia.InjuryData;
import dev.belravia.InjuryEvents;
import dev.belravia.compat.FunctionalActions;
import dev.belravia.compat.PlayerCompatibility;
import dev.belravia.compat.TaczCareEvents;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Registers the tests under the model_injuries namespace, and turns off the template prefix so
 * "empty" names the structure as written.
 */
@GameTestHolder("model_injuries")
@PrefixGameTestTemplate(false)
public final class FunctionalActionGameTests {
    /**
     * A random UUID gives each test its own fake player and injury state, and the right arm is set
     * as the preferred arm so each arm-switch check starts from a known side.
     */
    private static ServerPlayer player(GameTestHelper h) {
        FakePlayer p = FakePlayerFactory.get(h.getLevel(), new GameProfile(UUID.randomUUID(), "functional-test"));
        p.setMainArm(HumanoidArm.RIGHT);
        return p;
    }

    @GameTest(template = "empty")
    public static void injuredDominantArmSwitchesWithoutChangingInventory(GameTestHelper h) {
        ServerPlayer p = player(h);
        ItemStack stack = Items.IRON_PICKAXE.getDefaultInstance();
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InjuryState s = p.getData(InjuryData.STATE);
        // A fracture on the right upper arm alone should be enough to hand the main-arm role to
        // the left arm.
        s.get(Region.RIGHT_UPPER_ARM).fracture = 1f;
        // No tick runs here, so the attribute update is called directly, and the assertion also
        // checks that the held stack keeps the same reference.
        InjuryEvents.updateAttributes(p, s);
        h.assertTrue(p.getMainArm() == HumanoidArm.LEFT && p.getMainHandItem() == stack,
                "Healthy physical arm takes over the same item without inventory mutation");

        AttackEntityEvent attack = new AttackEntityEvent(p, new Pig(EntityType.PIG, h.getLevel()));
        InjuryEvents.attack(attack);
        h.assertTrue(!attack.isCanceled(), "Healthy replacement main arm can attack");

        // Clearing the fracture does not change the arm by itself, so refreshHand is called to
        // choose the arm again.
        s.get(Region.RIGHT_UPPER_ARM).fracture = 0f;
        FunctionalActions.refreshHand(p);
        h.assertTrue(p.getMainArm() == HumanoidArm.RIGHT && p.getMainHandItem() == stack,
                "Recovery restores preferred arm");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void bothBrokenArmsBlockAttackMiningItemUseAndSelfCare(GameTestHelper h) {
        ServerPlayer p = player(h);
        InjuryState s = p.getData(InjuryData.STATE);
        // Breaks are placed at different regions on each side, the right hand and the left elbow,
        // and are expected to disable both arms.
        s.get(Region.RIGHT_HAND).fracture = 1f;
        s.get(Region.LEFT_ELBOW).fracture = 1f;

        AttackEntityEvent attack = new AttackEntityEvent(p, new Pig(EntityType.PIG, h.getLevel()));
        InjuryEvents.attack(attack);
        h.assertTrue(attack.isCanceled(), "Both broken arms block native attack event");

        // The event starts with a break speed of 3, and the mining handler is expected to lower it
        // to 0.
        PlayerEvent.BreakSpeed mining = new PlayerEvent.BreakSpeed(p, Blocks.STONE.defaultBlockState(), 3f,
                BlockPos.ZERO);
        InjuryEvents.mining(mining);
        h.assertTrue(mining.getNewSpeed() == 0F, "Both broken arms block mining");

        h.assertTrue(!FunctionalActions.itemAllowed(p, InteractionHand.MAIN_HAND)
                        && !FunctionalActions.itemAllowed(p, InteractionHand.OFF_HAND),
                "Both hands reject use");
        // Care for oneself is refused once neither arm works.
        h.assertTrue(!PlayerCompatibility.canProvideCare(p), "Cannot self-administer without functioning arms");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void twoHandedUseRequiresBothArms(GameTestHelper h) {
        ServerPlayer p = player(h);
        // Only the right forearm is broken, so the left arm can take over, yet a bow still needs
        // both arms while bread needs only one.
        p.getData(InjuryData.STATE).get(Region.RIGHT_FOREARM).fracture = 1f;
        p.setItemInHand(InteractionHand.MAIN_HAND, Items.BOW.getDefaultInstance());
        h.assertTrue(!FunctionalActions.itemAllowed(p, InteractionHand.MAIN_HAND),
                "Bow requires both arms despite main-arm fallback");
        p.setItemInHand(InteractionHand.MAIN_HAND, Items.BREAD.getDefaultInstance());
        h.assertTrue(FunctionalActions.itemAllowed(p, InteractionHand.MAIN_HAND), "One healthy arm can eat");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void nativeTaczEventsRespectFunctionalArms(GameTestHelper h) {
        // Passing early keeps the suite green when the optional mod is absent.
        if (!ModList.get().isLoaded("tacz")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        p.getData(InjuryData.STATE).get(Region.RIGHT_FOREARM).fracture = 1f;
        // These events go through the global event bus, so the mod's registered listeners handle
        // them, unlike the direct handler calls in the tests above.
        GunShootEvent shot = new GunShootEvent(p, p.getMainHandItem(), LogicalSide.SERVER);
        NeoForge.EVENT_BUS.post(shot);
        h.assertTrue(!shot.isCanceled() && p.getMainArm() == HumanoidArm.LEFT, "Healthy replacement arm can shoot");

        // With one arm still broken, a reload is expected to be cancelled even though shooting was
        // allowed.
        GunReloadEvent reload = new GunReloadEvent(p, p.getMainHandItem(), LogicalSide.SERVER);
        NeoForge.EVENT_BUS.post(reload);
        h.assertTrue(reload.isCanceled(), "Native custom reload action needs both functioning arms");

        // Breaking the left hand as well leaves no working arm, so the same shoot event must now
        // be cancelled.
        p.getData(InjuryData.STATE).get(Region.LEFT_HAND).fracture = 1f;
        GunShootEvent blocked = new GunShootEvent(p, p.getMainHandItem(), LogicalSide.SERVER);
        NeoForge.EVENT_BUS.post(blocked);
        h.assertTrue(blocked.isCanceled(), "TaCZ packet action cannot bypass disabled arms");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void nativeTaczOngoingReloadStopsAfterArmFailure(GameTestHelper h) {
        if (!ModList.get().isLoaded("tacz")) {
            h.succeed();
            return;
        }
        ServerPlayer p = player(h);
        // Uses the registered TaCZ gun item and then gives the stack a gun id and a display id
        // through the IGun API.
        ItemStack gun = BuiltInRegistries.ITEM.get(ResourceLocation.parse("tacz:modern_kinetic_gun")).getDefaultInstance();
        IGun gunApi = IGun.getIGunOrNull(gun);
        h.assertTrue(gunApi != null, "Native gun must be registered");
        gunApi.setGunId(gun, ResourceLocation.parse("tacz:ak47"));
        gunApi.setGunDisplayId(gun, ResourceLocation.parse("tacz:ak47"));
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        IGunOperator operator = IGunOperator.fromLivingEntity(p);
        // initialData resets the shooter state before the fields below are forced into a
        // mid-reload, mid-bolt state for this stack.
        operator.initialData();
        ShooterDataHolder data = operator.getDataHolder();
        data.currentGunItem = () -> gun;
        data.reloadStateType = ReloadState.StateType.TACTICAL_RELOAD_FEEDING;
        data.isBolting = true;
        // The support arm breaks only after the reload is already under way.
        p.getData(InjuryData.STATE).get(Region.LEFT_FOREARM).fracture = 1f;

        // A single pre-tick through the care handler must stop the reload and the bolting.
        TaczCareEvents.tick(new PlayerTickEvent.Pre(p));

        h.assertTrue(!data.reloadStateType.isReloading() && !data.isBolting,
                "Already running native reload/bolt must stop when the support arm fails");
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void nativeExpertTracerVisibilityOptionIsHonored(GameTestHelper h) throws ReflectiveOperationException {
        if (!ModList.get().isLoaded("taczexpert")) {
            h.succeed();
            return;
        }
        // Reflection reaches the TaCZ Expert config, because that mod is optional here.
        Class<?> c = Class.forName("com.ori.taczplus.Config");
        ModConfigSpec.BooleanValue flag = (ModConfigSpec.BooleanValue) c
                .getField("HIDE_TRACERS_ON_NON_TRACER_AMMO").get(null);
        // The flag is shared config, so its old value is put back in finally even when the
        // assertion fails.
        boolean before = flag.get();
        try {
            flag.set(false);
            h.assertTrue(!((Boolean) c.getMethod("hideTracersOnNonTracerAmmo").invoke(null)),
                    "Native Expert must honor the delivered visibility setting");
        } finally {
            flag.set(before);
        }
        h.succeed();
    }
}
