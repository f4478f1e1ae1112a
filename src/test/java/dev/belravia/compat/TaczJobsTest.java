package dev.belravia.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ori.taczplus.ballistics.HitInfo;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import dev.belravia.InjuryData;
import dev.belravia.TestHost;
import dev.belravia.core.ArmorBallistics;
import dev.belravia.core.InjuryState;
import dev.belravia.core.Region;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Tacz;

/** With TACZ and TaCZ Expert loaded: a player shoots, reloads, melees and works the bolt with the keys; bullets fly and hit. */
@Tag("tacz")
class TaczJobsTest {
    static final Host host = TestHost.get();
    private static final AtomicInteger SPOT = new AtomicInteger();

    /**
     * This client's player holding that gun of the pack, and a target 3 blocks in front of it facing it; the shooter
     * looks at the point x to the target's left at that share of its height. Both are past spawn protection.
     */
    static ServerPlayer[] pair(String gun, double x, double height) {
        ServerPlayer target = TestHost.join(), shooter = TestHost.join();
        target.teleportTo(SPOT.incrementAndGet() * 50 + 5000, 64, 0);
        target.yBodyRot = 0;
        shooter.teleportTo(target.getX() + x, target.getY() + target.getBbHeight() * height - shooter.getEyeHeight(), 3);
        shooter.setYRot(180);
        host.playAs(shooter);
        host.minecraft.setScreen(null);
        shooter.setItemInHand(InteractionHand.MAIN_HAND, Tacz.gun(ResourceLocation.parse(gun)));
        host.tick(61);
        return new ServerPlayer[] {shooter, target};
    }

    /** A pair as above whose target wears that plate, the shooter aiming at its chest. */
    static ServerPlayer[] plated(String gun, Item plate) {
        ServerPlayer[] pair = pair(gun, 0, .7);
        pair[1].setItemSlot(EquipmentSlot.CHEST, new ItemStack(plate));
        return pair;
    }

    /** The plate stopped the round: a bruise and no wound. */
    static void assertStopped(ServerPlayer target) {
        var chest = state(target).get(Region.CHEST);
        assertEquals(ArmorBallistics.Outcome.STOPPED, chest.lastArmor);
        assertEquals(0f, chest.wound);
        assertTrue(chest.bruise + chest.pendingBruise > 0);
    }

    /** The player taps the key; the client sends it on that tick. */
    static void press(KeyMapping key) {
        key.setDown(true);
        key.setDown(false);
        host.tick();
    }

    static InjuryState state(ServerPlayer p) {
        return p.getData(InjuryData.STATE);
    }

    static ShooterDataHolder gunState(ServerPlayer p) {
        return IGunOperator.fromLivingEntity(p).getDataHolder();
    }

    /** The shooter's bullets in flight. */
    static List<EntityKineticBullet> bullets(ServerPlayer shooter) {
        return host.level.tickingEntities().stream().filter(e -> e instanceof EntityKineticBullet b && b.getOwner() == shooter)
                .map(EntityKineticBullet.class::cast).toList();
    }

    static List<Region> injured(ServerPlayer p) {
        return Arrays.stream(Region.values()).filter(r -> state(p).get(r).injured()).toList();
    }

    // --- 1. guns respect injured arms ---

    @Test
    void aShotInterruptsCareAndWorksTheArmAndAReloadStopsWhenTheSupportArmFails() {
        ServerPlayer p = pair("tacz:ak47", 0, .7)[0];
        state(p).selected = Region.LEFT_FOREARM.ordinal();
        press(Tacz.SHOOT);
        assertEquals(1, bullets(p).size());
        assertEquals(29, Tacz.ammo(p.getMainHandItem()));
        assertEquals(-1, state(p).selected, "the shot interrupts the treatment");
        assertEquals(1f, state(p).rightArmActivity);
        press(Tacz.RELOAD);
        assertTrue(gunState(p).reloadStateType.isReloading());
        state(p).get(Region.LEFT_FOREARM).fracture = 1f;
        host.tick(60);
        assertFalse(gunState(p).reloadStateType.isReloading());
        assertEquals(29, Tacz.ammo(p.getMainHandItem()), "the stopped reload never fills the magazine");
    }

    // --- 2. working the bolt ---

    @Test
    void aBoltActionGunFiresOnceABoltStrokeWhichABrokenSupportArmRefuses() {
        ServerPlayer p = pair("tacz:m700", 0, .7)[0];
        press(Tacz.SHOOT);
        press(Tacz.SHOOT);
        assertEquals(4, Tacz.ammo(p.getMainHandItem()), "the second press finds the bolt not worked");
        press(Tacz.BOLT);
        assertTrue(gunState(p).isBolting);
        host.tick(20);
        press(Tacz.SHOOT);
        assertEquals(3, Tacz.ammo(p.getMainHandItem()), "the worked bolt lets the next round fire");
        state(p).get(Region.LEFT_FOREARM).fracture = 1f;
        press(Tacz.BOLT);
        assertFalse(gunState(p).isBolting);
        host.tick(20);
        press(Tacz.SHOOT);
        assertEquals(3, Tacz.ammo(p.getMainHandItem()));
    }

    // --- 3. bullet impacts ---

    @Test
    void aBulletMakesOneArmorDecisionWithItsFullPowerInTheRegionItCrossed() {
        // its armor-ignoring share would go past the plate as a hurt of its own
        ServerPlayer target = plated("tacz:ak47", Items.NETHERITE_CHESTPLATE)[1];
        press(Tacz.SHOOT);
        host.tick();
        assertStopped(target);
        assertEquals(List.of(Region.CHEST), injured(target));
    }

    @Test
    void aBulletWearsThePlateOnce() {
        ServerPlayer target = plated("tacz:ak47", Items.IRON_CHESTPLATE)[1];
        press(Tacz.SHOOT);
        host.tick();
        // a quarter of the one armor decision's dose: 9 damage scaled by the projectile and gun impact scales (2 x 1.5)
        assertEquals(6, target.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    // --- 4. TACZ's hit search sees the body's shape ---

    @Test
    void aBulletBesideTheVanillaBoxHitsTheArmThatSticksOutThere() {
        ServerPlayer[] pair = pair("tacz:ak47", .4, .455);
        press(Tacz.SHOOT);
        host.tick();
        assertTrue(bullets(pair[0]).isEmpty());
        assertTrue(state(pair[1]).get(Region.LEFT_HAND).wound > 0);
        assertEquals(0f, state(pair[1]).get(Region.HEAD).wound);
    }

    // --- 6. TaCZ Expert's armor outcome ---

    @Test
    void aStopThatTaczExpertRecordedForTheBulletStandsOverThePlateRulesOfTheMod() {
        // by the mod's own rules this rifle round goes through the steel plate
        ServerPlayer[] pair = plated("tacz:m700", Items.IRON_CHESTPLATE);
        press(Tacz.SHOOT);
        HitInfo.record(bullets(pair[0]).getFirst(), 1, 1, 1.0, HitInfo.Kind.PLATE_STEEL, pair[1].position().add(0, 1.2, 0));
        host.tick();
        assertStopped(pair[1]);
        assertEquals(0, pair[1].getItemBySlot(EquipmentSlot.CHEST).getDamageValue(), "the plate TaCZ Expert judged is not worn a second time");
    }
}
