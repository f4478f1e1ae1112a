/*
 * Tests the Treat button on the legacy body screen in First Aid health mode. On one's own body it
 * starts First Aid's healing; on a patient it starts the mod's own care. Every test runs inside
 * healthMode, which switches injury-only off and restores it afterwards. Helpers build a player
 * hurt on the left arm, open the screen with First Aid bandages, and click a region followed by
 * Treat. The shared ScreenJobsTest helpers supply the players, clicks, reflection and packet
 * slicing. Each test records the size of the outgoing packet list before Treat, so the assertions
 * see only what that click sent.
 */
package dev.belravia.client;

import static dev.belravia.client.ScreenJobsTest.beside;
import static dev.belravia.client.ScreenJobsTest.button;
import static dev.belravia.client.ScreenJobsTest.diagramPoint;
import static dev.belravia.client.ScreenJobsTest.field;
import static dev.belravia.client.ScreenJobsTest.host;
import static dev.belravia.client.ScreenJobsTest.local;
import static dev.belravia.client.ScreenJobsTest.sent;
import static dev.belravia.client.ScreenJobsTest.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import dev.belravia.BelraVia;
import dev.belravia.InjuryConfig;
import dev.belravia.InjuryData;
import dev.belravia.InjuryNetwork;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import ichttt.mods.firstaid.api.damagesystem.AbstractDamageablePart;
import ichttt.mods.firstaid.api.enums.EnumPlayerPart;
import ichttt.mods.firstaid.common.network.MessageApplyHealing;
import ichttt.mods.firstaid.common.util.CommonUtils;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;

/** The legacy (First Aid health mode) screen's Treat button: First Aid's healing on oneself, the mod's care on a patient. */
class LegacyCareTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    @Test
    void firstAidBandageOpensTheLegacyScreenAndTreatStartsFirstAidsHealingOnThatPart() {
        healthMode(() -> {
            ServerPlayer p = hurtLeftArm();
            AbstractDamageablePart arm = CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.LEFT_ARM);
            // The arm's health before treatment, used to measure the single point the bandage
            // heals.
            float hurt = arm.currentHealth;
            openWithBandage(p);
            int toServer = host.sentToServer.size();
            treat(Region.LEFT_HAND);
            // Exactly two payloads are expected, in this order: the mod's StartTreatment for the
            // left-hand region, then First Aid's healing message for the left arm part. This shows
            // the left-hand region maps to First Aid's LEFT_ARM.
            assertEquals(List.of(new InjuryNetwork.StartTreatment(Region.LEFT_HAND.ordinal(), 0), new MessageApplyHealing(EnumPlayerPart.LEFT_ARM, MAIN)),
                    sent(host.sentToServer, toServer, CustomPacketPayload.class));
            assertNull(host.minecraft.screen, "the screen closed");
            assertNotNull(arm.activeHealer, "First Aid heals the part");
            // One tick lets the healer reach the client's copy of the damage model.
            host.tick();
            assertNotNull(CommonUtils.getDamageModel(host.minecraft.player).getFromEnum(EnumPlayerPart.LEFT_ARM).activeHealer, "and tells the client");
            // The player started with two bandages, so one left means exactly one was used.
            assertEquals(1, p.getMainHandItem().getCount(), "a bandage is used");
            host.tick(20);
            assertEquals(-1, p.getData(InjuryData.STATE).selected, "the mod saw First Aid's healer take over its selection");
            // 18 seconds is 360 ticks. Together with the 20 ticks before, the arm must have gained
            // exactly one health point.
            host.tick(18 * 20);
            assertEquals(hurt + 1, arm.currentHealth, 1e-4, "a point healed after the bandage's interval");
        });
    }

    @Test
    void rightClickingAPatientOpensTheLegacyCareScreenWhoseTreatStartsCareFinishedByHoldingUse() {
        healthMode(() -> {
            ServerPlayer actor = local(), patient = beside(actor, 1);
            // Two antibiotics are given so the count afterwards shows exactly one was used.
            actor.setItemInHand(MAIN, new ItemStack(BelraVia.MEDICINES.get(Medicine.ANTIBIOTIC).get(), 2));
            host.tick();
            host.interact(actor, patient, MAIN);
            InjuryScreen screen = assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
            assertEquals(patient.getId(), (int) field(screen, "targetId"));
            int toServer = host.sentToServer.size();
            treat(Region.CHEST);
            // StartCare carries the patient's id and the chest region's ordinal, rather than the
            // carer's own treatment.
            assertEquals(List.of(new InjuryNetwork.StartCare(patient.getId(), Region.CHEST.ordinal(), 0)),
                    sent(host.sentToServer, toServer, InjuryNetwork.StartCare.class));
            assertNull(host.minecraft.screen);
            assertTrue(actor.actionBarMessages.getLast().startsWith("Hold use for 3 seconds to treat " + patient.getGameProfile().getName()));
            // Holding use for 60 ticks, three seconds at 20 ticks a second, completes the care.
            // The patient gains the medicine and the carer's care target is cleared back to -1.
            host.pressUse(MAIN);
            assertTrue(actor.isUsingItem());
            host.tick(60);
            assertTrue(patient.getData(InjuryData.STATE).active(Medicine.ANTIBIOTIC), "the patient took it");
            assertEquals(1, actor.getMainHandItem().getCount());
            assertEquals(-1, actor.getData(InjuryData.STATE).careTargetId);
        });
    }

    @Test
    void aModTreatmentItemOpensTheLegacyScreenWhoseTreatSelectsThePartForHoldingUse() {
        healthMode(() -> {
            ServerPlayer p = hurtLeftArm();
            // A wound is set directly on the server state so the dressing has something to treat.
            p.getData(InjuryData.STATE).get(Region.LEFT_HAND).wound = 1f;
            p.setItemInHand(MAIN, new ItemStack(BelraVia.DRESSING.get(), 2));
            host.tick();
            host.pressUse(MAIN);
            assertTrue((boolean) field(assertInstanceOf(InjuryScreen.class, host.minecraft.screen), "legacy"));
            treat(Region.LEFT_HAND);
            assertEquals("Hold right-click for 3 seconds to treat left hand.", p.actionBarMessages.getLast());
            // The screen is closed by hand before use is pressed again, so the press reaches the
            // held dressing rather than the screen.
            host.minecraft.setScreen(null);
            host.pressUse(MAIN);
            host.tick(60);
            assertTrue(p.getData(InjuryData.STATE).get(Region.LEFT_HAND).dressingSeconds > 0, "dressed");
            assertEquals(1, p.getMainHandItem().getCount());
        });
    }

    @Test
    void treatOnAPatientsLegacyScreenWithATreatmentItemAsksAboutThePatientNotTheCarer() {
        healthMode(() -> {
            ServerPlayer actor = local(), patient = beside(actor, 1);
            // Only the patient is wounded. The carer is whole, so an enabled Treat shows the check
            // looks at the patient.
            patient.getData(InjuryData.STATE).get(Region.CHEST).wound = 1f;
            actor.setItemInHand(MAIN, new ItemStack(BelraVia.DRESSING.get()));
            host.tick();
            host.interact(actor, patient, MAIN);
            int toServer = host.sentToServer.size();
            treat(Region.CHEST);
            assertEquals(List.of(new InjuryNetwork.StartCare(patient.getId(), Region.CHEST.ordinal(), 0)),
                    sent(host.sentToServer, toServer, InjuryNetwork.StartCare.class), "the unhurt carer may treat the patient");
            assertTrue(actor.actionBarMessages.getLast().startsWith("Hold use for 3 seconds to treat "));
        });
    }

    @Test
    void treatOnAPatientsLegacyScreenWithAFirstAidItemAsksAboutThePatientsPartsNotTheCarers() {
        healthMode(() -> {
            // Here the carer is the hurt one and the patient is whole. A Treat that checked the
            // carer's parts would wrongly be active.
            ServerPlayer actor = hurtLeftArm(), patient = beside(actor, 1);
            actor.setItemInHand(MAIN, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("firstaid", "bandage")), 2));
            host.tick();
            // Aiming at the patient's client entity and tapping inspect opens the patient's screen
            // without any right-click.
            host.minecraft.hitResult = new EntityHitResult(host.clientLevel.getEntity(patient.getId()));
            tap(ClientSetup.INSPECT);
            assertEquals(patient.getId(), (int) field(assertInstanceOf(InjuryScreen.class, host.minecraft.screen), "targetId"));
            int toServer = host.sentToServer.size();
            treat(Region.LEFT_HAND);
            assertEquals(toServer, host.sentToServer.size(), "the patient's left arm is whole: Treat is inactive");
        });
    }

    @Test
    void treatIsRefusedOnAWholePartAndWithoutTheBandageTheScreenStaysOpen() {
        healthMode(() -> {
            ServerPlayer p = hurtLeftArm();
            InjuryScreen screen = openWithBandage(p);
            int toServer = host.sentToServer.size();
            // The right hand is unhurt, so Treat sends nothing.
            treat(Region.RIGHT_HAND);
            assertEquals(toServer, host.sentToServer.size(), "a whole part: Treat is inactive");
            // Without the bandage, only the mod's StartTreatment goes out. First Aid then has
            // nothing to heal with, so the screen stays open and no healer starts.
            p.setItemInHand(MAIN, ItemStack.EMPTY);
            host.tick();
            treat(Region.LEFT_HAND);
            assertEquals(List.of(new InjuryNetwork.StartTreatment(Region.LEFT_HAND.ordinal(), 0)), sent(host.sentToServer, toServer, CustomPacketPayload.class));
            assertSame(screen, host.minecraft.screen, "First Aid refused: the screen stays open");
            assertNull(CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.LEFT_ARM).activeHealer);
        });
    }

    /** Runs the body in First Aid health mode (injury-only off), restoring the setting after. */
    private static void healthMode(Runnable body) {
        // The finally block sets injury-only back to true even when the body throws, so later
        // tests always run in injury-only mode.
        InjuryConfig.INJURY_ONLY.set(false);
        try {
            body.run();
        } finally {
            InjuryConfig.INJURY_ONLY.set(true);
        }
    }

    /** This client's player, struck on the left hand by another player, its client told of First Aid's parts. */
    private static ServerPlayer hurtLeftArm() {
        ServerPlayer p = local(), attacker = beside(p, 2);
        host.tick(60);
        // The victim's body faces yaw 0. The attacker is placed 0.40 sideways and 2 ahead, with
        // its eye level at 0.455 of the victim's height, and looks back at yaw 180 and pitch 0.
        // For a 1.8-tall victim that puts the eye 0.819 above the victim's feet. The placement
        // decides which First Aid part the hit lands on.
        p.yBodyRot = 0f;
        attacker.setPos(p.position().add(.40, p.getBbHeight() * .455 - attacker.getEyeHeight(), 2));
        attacker.setYRot(180f);
        attacker.setXRot(0f);
        // hurt returns true only if the 3 points of damage were actually applied.
        assertTrue(p.hurt(p.damageSources().playerAttack(attacker), 3f));
        host.tick();
        float arm = CommonUtils.getDamageModel(p).getFromEnum(EnumPlayerPart.LEFT_ARM).currentHealth;
        // Left-arm health below 4 shows the hit landed on that part. The next line confirms the
        // client copy matches after one tick of sync.
        assertTrue(arm < 4f);
        assertEquals(arm, CommonUtils.getDamageModel(host.minecraft.player).getFromEnum(EnumPlayerPart.LEFT_ARM).currentHealth);
        return p;
    }

    /** Two First Aid bandages in hand, use pressed: the mod's legacy screen in place of First Aid's. */
    private static InjuryScreen openWithBandage(ServerPlayer p) {
        // Two bandages are given so the use test can see one consumed. The tick before pressing
        // use syncs the held stack to the client.
        p.setItemInHand(MAIN, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("firstaid", "bandage")), 2));
        host.tick();
        host.pressUse(MAIN);
        InjuryScreen screen = assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        assertTrue((boolean) field(screen, "legacy"));
        return screen;
    }

    /** The region is clicked on the body diagram, then Treat. */
    private static void treat(Region region) {
        // The region's diagram centre is clicked to select it, then the Treat button is clicked.
        double[] at = diagramPoint(region);
        host.click(at[0], at[1]);
        button("Treat");
    }
}
