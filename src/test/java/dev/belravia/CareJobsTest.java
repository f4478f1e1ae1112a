/*
 * Tests of the care jobs, each driven through Host the way a client would drive them. Payloads go
 * in with toServerAs, item use starts with useItem, time advances with tick and damage comes
 * through hurt. Results are read back from the player's InjuryState attachment, the held stack
 * count, the last action-bar line and the newest payload of a given type sent to clients. The
 * static helpers are package-visible so that CareRulesTest imports and reuses them.
 */
package dev.belravia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import dev.belravia.client.InjuryScreen;
import dev.belravia.core.InjuryState;
import dev.belravia.core.InspectionFindings;
import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Host;

/** The care jobs driven as a player does them: payloads from the screen, holding use, ticks, being hurt. */
class CareJobsTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    /**
     * Shared by every call of player in this JVM, so each new player is 20 blocks further along x
     * than the last: the first goes to x 1020, the second to 1040.
     */
    private static final AtomicInteger SPOT = new AtomicInteger();
    private final Host host = TestHost.get();

    /** A fresh player well away from everyone else's, past the spawn protection so that hits land. */
    static ServerPlayer player(Host host) {
        ServerPlayer p = TestHost.join();
        p.setPos(SPOT.incrementAndGet() * 20 + 1000, 64, 0);
        return p;
    }

    static ServerPlayer patientBeside(ServerPlayer actor) {
        ServerPlayer p = TestHost.join();
        // 0.6 blocks along x is close enough for care to start, while the cancellation test shows
        // that 1.1 blocks apart already ends it.
        p.setPos(actor.getX() + 0.6, actor.getY(), actor.getZ());
        return p;
    }

    static InjuryState state(ServerPlayer p) {
        // The tests write straight into the returned object, such as setting a wound, and expect
        // the game to act on it, so it serves as the player's live state.
        return p.getData(InjuryData.STATE);
    }

    static void hold(ServerPlayer p, Item item, int count) {
        p.setItemInHand(MAIN, new ItemStack(item, count));
    }

    static Item medicine(Medicine m) {
        return BelraVia.MEDICINES.get(m).get();
    }

    static String lastActionBar(ServerPlayer p) {
        // Gives an empty string rather than throwing, so an assert with no message sent fails on
        // the compare itself.
        return p.actionBarMessages.isEmpty() ? "" : p.actionBarMessages.getLast();
    }

    @SuppressWarnings("unchecked")
    static <T extends CustomPacketPayload> T lastSent(Host host, Class<T> type) {
        // Scans from newest to oldest and returns the first match, or null if none was sent;
        // CareRulesTest asserts that null.
        for (int i = host.sentToClient.size() - 1; i >= 0; i--) {
            if (type.isInstance(host.sentToClient.get(i))) return (T) host.sentToClient.get(i);
        }
        return null;
    }

    /** The inspection screen's hold: a keep-alive pulse every 4 ticks. */
    static void holdOnDiagram(Host host, ServerPlayer actor, int ticks) {
        // Counting from 1 puts pulses after ticks 4, 8, 12 and so on, so holdOnDiagram(host,
        // actor, 8) sends two, and a run of 119 ends with three ticks after its last pulse.
        for (int t = 1; t <= ticks; t++) {
            host.tick();
            if (t % 4 == 0) host.toServerAs(actor, new InjuryNetwork.DiagramPulse(false));
        }
    }

    @Test
    void selfTreatmentSelectedThenHeldForThreeSecondsDressesTheWound() {
        ServerPlayer p = player(host);
        state(p).get(Region.LEFT_FOREARM).wound = 1F;
        // Two dressings are held so that using one shows as a count drop from 2 to 1.
        hold(p, BelraVia.DRESSING.get(), 2);
        host.toServerAs(p, new InjuryNetwork.StartTreatment(Region.LEFT_FOREARM.ordinal(), 0));
        assertEquals("Hold right-click for 3 seconds to treat left forearm.", lastActionBar(p));
        host.useItem(p, MAIN);
        assertTrue(p.isUsingItem());
        // Three seconds is 60 ticks: after 59 ticks nothing is applied, and the 60th tick applies
        // the dressing.
        host.tick(59);
        assertEquals(0, state(p).get(Region.LEFT_FOREARM).dressingSeconds);
        host.tick();
        assertTrue(state(p).get(Region.LEFT_FOREARM).dressingSeconds > 0);
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(lastActionBar(p).startsWith("Bleeding slowed"), lastActionBar(p));
        // A finished treatment resets the selection to -1, so the next use needs a new
        // StartTreatment.
        assertEquals(-1, state(p).selected);
    }

    @Test
    void selfTreatmentIsInterruptedByDamage() {
        ServerPlayer p = player(host);
        // The 61 ticks take the new player past the 60 ticks of spawn invulnerability that a
        // ServerPlayer has after joining, so that the hurt call below returns true.
        host.tick(61);
        state(p).get(Region.LEFT_FOREARM).wound = 1F;
        hold(p, BelraVia.DRESSING.get(), 2);
        host.toServerAs(p, new InjuryNetwork.StartTreatment(Region.LEFT_FOREARM.ordinal(), 0));
        host.useItem(p, MAIN);
        host.tick(20);
        // The hit lands 20 ticks into the hold; the next 60 ticks would have completed it, yet
        // nothing is applied and both dressings remain.
        assertTrue(p.hurt(p.damageSources().generic(), 2F));
        host.tick(60);
        assertFalse(p.isUsingItem());
        assertEquals(0, state(p).get(Region.LEFT_FOREARM).dressingSeconds);
        assertEquals(2, p.getMainHandItem().getCount());
    }

    @Test
    void medicineHeldForThreeSecondsIsTakenOnceAndRecoveryOnlyOnesAreRefused() {
        ServerPlayer p = player(host);
        hold(p, medicine(Medicine.ANTIBIOTIC), 3);
        host.useItem(p, MAIN);
        // A medicine taken from the hand also needs 60 ticks of use and consumes one from the
        // stack of three.
        host.tick(60);
        assertTrue(state(p).active(Medicine.ANTIBIOTIC));
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals("Care applied; support is active while recovery continues.", lastActionBar(p));
        // Use is refused at once while the dose is active, so no use begins.
        host.useItem(p, MAIN);
        assertFalse(p.isUsingItem(), "an active dose does not stack");
        // These four are refused from the hand: after a full 60 ticks none is active and the
        // single item is still held; the diagram test below applies SALINE_IV instead.
        for (Medicine m : new Medicine[] {Medicine.SALINE_IV, Medicine.BLOOD_IV, Medicine.OXYGEN_KIT, Medicine.NUTRITION_PACK}) {
            hold(p, medicine(m), 1);
            host.useItem(p, MAIN);
            host.tick(60);
            assertFalse(state(p).active(m), m.name());
            assertEquals(1, p.getMainHandItem().getCount(), m.name());
        }
    }

    @Test
    void rightClickOrInspectKeyOpensCareAndTheHeldSupplyTreatsThePatient() {
        ServerPlayer actor = player(host), patient = patientBeside(actor);
        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        hold(actor, BelraVia.DRESSING.get(), 2);
        // playAs makes the host's client act as the actor, which is why the client screen can be
        // checked after the interaction.
        host.playAs(actor);
        host.interact(actor, patient, MAIN);
        assertEquals(new InjuryNetwork.OpenCare(patient.getId(), 0), lastSent(host, InjuryNetwork.OpenCare.class));
        assertInstanceOf(InjuryScreen.class, host.minecraft.screen);
        // Closing the screen and clearing the sent list ensures that the next OpenCare found can
        // only come from the InspectTarget payload.
        host.minecraft.setScreen(null);
        host.sentToClient.clear();
        host.toServerAs(actor, new InjuryNetwork.InspectTarget(patient.getId()));
        assertEquals(new InjuryNetwork.OpenCare(patient.getId(), 0), lastSent(host, InjuryNetwork.OpenCare.class));

        host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0));
        assertTrue(lastActionBar(actor).startsWith("Hold use for 3 seconds to treat " + patient.getGameProfile().getName()));
        host.useItem(actor, MAIN);
        assertTrue(actor.isUsingItem());
        host.tick(60);
        assertTrue(state(patient).get(Region.LEFT_FOREARM).dressingSeconds > 0);
        // The dressing lands on the patient's forearm, not on the actor's, even though the actor
        // holds and uses it.
        assertEquals(0, state(actor).get(Region.LEFT_FOREARM).dressingSeconds);
        assertEquals(1, actor.getMainHandItem().getCount());
        assertTrue(lastActionBar(actor).startsWith("Bleeding slowed"), lastActionBar(actor));
        // Finished care resets careTargetId to -1, as selected is reset for self-treatment.
        assertEquals(-1, state(actor).careTargetId);
    }

    @Test
    void careOnAPatientIsCancelledByMovingAwayOrEitherBeingHurt() {
        ServerPlayer actor = player(host), patient = patientBeside(actor);
        host.tick(61);
        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        hold(actor, BelraVia.DRESSING.get(), 2);
        // Each run starts care from scratch and checks that the use is still going 10 ticks in,
        // before one way of cancelling it is tried.
        Runnable begin = () -> {
            host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0));
            host.useItem(actor, MAIN);
            host.tick(10);
            assertTrue(actor.isUsingItem());
        };
        begin.run();
        // This move puts the patient 1.1 blocks away, and one tick later the care and the item use
        // have both ended.
        patient.setPos(patient.getX() + 0.5, patient.getY(), patient.getZ());
        host.tick();
        assertFalse(actor.isUsingItem());
        assertFalse(TeamCare.active(actor));
        // The patient is put back at 0.6 blocks so that the next run starts within reach.
        patient.setPos(actor.getX() + 0.6, actor.getY(), actor.getZ());

        begin.run();
        // The patient's own hurt ends the actor's care by the next tick.
        assertTrue(patient.hurt(patient.damageSources().generic(), 1F));
        host.tick();
        assertFalse(TeamCare.active(actor));

        begin.run();
        // The actor's own hurt ends care at once, with no tick in between.
        assertTrue(actor.hurt(actor.damageSources().generic(), 1F));
        assertFalse(TeamCare.active(actor));
        // The 60 ticks show that none of the three cancelled runs applied anything later; the
        // dressing count of 2 covers all of them.
        host.tick(60);
        assertEquals(0, state(patient).get(Region.LEFT_FOREARM).dressingSeconds);
        assertEquals(2, actor.getMainHandItem().getCount());
    }

    @Test
    void diagramHoldAppliesARecoverySupplyToOneselfAndAnExamToAPatientWithoutUsingItUp() {
        ServerPlayer actor = player(host), patient = patientBeside(actor);
        state(actor).get(Region.LEFT_FOREARM).wound = 0.5F;
        actor.getInventory().setItem(5, new ItemStack(medicine(Medicine.SALINE_IV), 2));
        // A target of -1 means the actor's own body; slot 5 names where the supply sits in the
        // inventory.
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_FOREARM.ordinal(), 5));
        assertEquals(new InjuryNetwork.DiagramStatus(true, "Applying care"), lastSent(host, InjuryNetwork.DiagramStatus.class));
        // This supply needs 120 ticks of pulsed holding: nothing is applied after 119 ticks, and
        // it lands on the 120th.
        holdOnDiagram(host, actor, 119);
        assertFalse(state(actor).active(Medicine.SALINE_IV));
        holdOnDiagram(host, actor, 1);
        assertTrue(state(actor).active(Medicine.SALINE_IV));
        assertEquals(1, actor.getInventory().getItem(5).getCount());
        // After finishing, the newest status reports inactive.
        assertFalse(lastSent(host, InjuryNetwork.DiagramStatus.class).active());

        actor.getInventory().setItem(6, new ItemStack(BelraVia.PULSE_PROBE.get()));
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(patient.getId(), Region.CHEST.ordinal(), 6));
        // The exam on the patient's chest takes 60 ticks, and the probe stays in slot 6 with a
        // count of 1, so an exam consumes nothing.
        holdOnDiagram(host, actor, 60);
        assertTrue(InspectionFindings.region(state(patient), Region.CHEST, InspectionFindings.Tab.BODY, 0).details()
                .contains("Pulse: detectable; circulation adequate"));
        assertEquals(1, actor.getInventory().getItem(6).getCount());
        assertEquals(new InjuryNetwork.DiagramStatus(false, "Exam complete; hover for findings."),
                lastSent(host, InjuryNetwork.DiagramStatus.class));
        assertEquals("Exam complete; hover for findings.", lastActionBar(actor));
    }
}
