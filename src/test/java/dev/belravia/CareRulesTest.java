/*
 * Tests of when care is refused or stops, built on the static helpers of CareJobsTest. A refusal
 * is checked by what did not change: selected and careTargetId stay -1, stacks keep their count
 * and no medicine becomes active. For diagram holds, the newest DiagramStatus is compared by
 * equals with REFUSED or INTERRUPTED, so both the active flag and the exact text must match.
 */
package dev.belravia;

import static dev.belravia.CareJobsTest.hold;
import static dev.belravia.CareJobsTest.holdOnDiagram;
import static dev.belravia.CareJobsTest.lastActionBar;
import static dev.belravia.CareJobsTest.lastSent;
import static dev.belravia.CareJobsTest.medicine;
import static dev.belravia.CareJobsTest.patientBeside;
import static dev.belravia.CareJobsTest.player;
import static dev.belravia.CareJobsTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dev.belravia.core.Medicine;
import dev.belravia.core.Region;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;

/** The refusals and interruptions the care jobs rest on. */
class CareRulesTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final InjuryNetwork.DiagramStatus REFUSED = new InjuryNetwork.DiagramStatus(false, "Cannot apply or reach patient.");
    private static final InjuryNetwork.DiagramStatus INTERRUPTED = new InjuryNetwork.DiagramStatus(false, "Care interrupted.");
    private final Host host = TestHost.get();

    @Test
    void aTreatmentNotNeededThereIsNotSelectedAndReleasingUseEarlyAppliesNothing() {
        ServerPlayer p = player(host);
        // A splint on a forearm without a fracture is not selected, and use then does not start.
        hold(p, BelraVia.SPLINT.get(), 2);
        host.toServerAs(p, new InjuryNetwork.StartTreatment(Region.LEFT_FOREARM.ordinal(), 0));
        assertEquals(-1, state(p).selected);
        host.useItem(p, MAIN);
        assertFalse(p.isUsingItem());

        state(p).get(Region.LEFT_FOREARM).wound = 1F;
        hold(p, BelraVia.DRESSING.get(), 2);
        host.toServerAs(p, new InjuryNetwork.StartTreatment(Region.LEFT_FOREARM.ordinal(), 0));
        host.useItem(p, MAIN);
        // Use is released after 30 of the 60 ticks, and the 40 further ticks show that nothing
        // lands late.
        host.tick(30);
        host.releaseUse(p);
        host.tick(40);
        assertEquals(-1, state(p).selected);
        assertEquals(0, state(p).get(Region.LEFT_FOREARM).dressingSeconds);
        assertEquals(2, p.getMainHandItem().getCount());

        // A medicine released early is also not taken, and the single item stays in the hand.
        hold(p, medicine(Medicine.ANTIBIOTIC), 1);
        host.useItem(p, MAIN);
        host.tick(30);
        host.releaseUse(p);
        host.tick(40);
        assertFalse(state(p).active(Medicine.ANTIBIOTIC));
        assertEquals(1, p.getMainHandItem().getCount());
    }

    @Test
    void careNeedsTheCareItemAndAPatientInReachThatStillNeedsIt() {
        ServerPlayer actor = player(host), patient = patientBeside(actor);
        // Clearing first lets assertNull see only the payloads sent by this interaction.
        host.sentToClient.clear();
        hold(actor, Items.PAPER, 1);
        host.interact(actor, patient, MAIN);
        assertNull(lastSent(host, InjuryNetwork.OpenCare.class), "paper opens no care screen");
        host.toServerAs(actor, new InjuryNetwork.InspectTarget(patient.getId()));
        assertEquals(new InjuryNetwork.OpenCare(patient.getId(), 0), lastSent(host, InjuryNetwork.OpenCare.class),
                "the inspect key needs no care item");

        hold(actor, medicine(Medicine.ANTIBIOTIC), 2);
        // The patient already has an active antibiotic, so StartCare with another is refused.
        state(patient).takeMedicine(Medicine.ANTIBIOTIC);
        host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.CHEST.ordinal(), 0));
        assertEquals(-1, state(actor).careTargetId, "an active dose is not given again");

        state(patient).get(Region.LEFT_FOREARM).wound = 1F;
        hold(actor, BelraVia.DRESSING.get(), 2);
        // Four blocks is out of reach: the interaction, StartCare and the later use all leave the
        // patient untreated and the dressings unspent.
        patient.setPos(actor.getX() + 4, actor.getY(), actor.getZ());
        host.sentToClient.clear();
        host.interact(actor, patient, MAIN);
        assertNull(lastSent(host, InjuryNetwork.OpenCare.class), "out of reach");
        host.toServerAs(actor, new InjuryNetwork.StartCare(patient.getId(), Region.LEFT_FOREARM.ordinal(), 0));
        assertEquals(-1, state(actor).careTargetId);
        host.useItem(actor, MAIN);
        host.tick(60);
        assertEquals(0, state(patient).get(Region.LEFT_FOREARM).dressingSeconds);
        assertEquals(2, actor.getMainHandItem().getCount());
    }

    @Test
    void diagramCareIsRefusedWhereItIsNotNeededAndStopsWhenTheHoldEnds() {
        ServerPlayer actor = player(host);
        // 61 ticks past the spawn invulnerability, so that the hurt call further down lands.
        host.tick(61);
        actor.getInventory().setItem(3, new ItemStack(medicine(Medicine.SALINE_IV), 2));
        state(actor).get(Region.LEFT_FOREARM).wound = 0.5F;
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.CHEST.ordinal(), 3));
        assertEquals(REFUSED, lastSent(host, InjuryNetwork.DiagramStatus.class), "an IV goes on a forearm");
        // In the vanilla inventory, slots 0 to 35 hold items, 36 to 39 armour and 40 the offhand,
        // so 36 is the first armour slot.
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_FOREARM.ordinal(), 36));
        assertEquals(REFUSED, lastSent(host, InjuryNetwork.DiagramStatus.class), "only inventory and offhand slots");

        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_FOREARM.ordinal(), 3));
        // The pulses come at ticks 4 and 8, then 11 ticks pass without one, a gap longer than 10
        // ticks.
        holdOnDiagram(host, actor, 8);
        host.tick(11);
        assertEquals(INTERRUPTED, lastSent(host, InjuryNetwork.DiagramStatus.class), "no pulse for over 10 ticks");

        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_FOREARM.ordinal(), 3));
        holdOnDiagram(host, actor, 8);
        // A pulse with true means the mouse was released, which interrupts at once.
        host.toServerAs(actor, new InjuryNetwork.DiagramPulse(true));
        assertEquals(INTERRUPTED, lastSent(host, InjuryNetwork.DiagramStatus.class), "mouse released");

        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_FOREARM.ordinal(), 3));
        holdOnDiagram(host, actor, 8);
        // Being hurt interrupts without waiting for a tick.
        assertTrue(actor.hurt(actor.damageSources().generic(), 1F));
        assertEquals(INTERRUPTED, lastSent(host, InjuryNetwork.DiagramStatus.class), "hurt");
        // 120 more ticks of pulses do not restart the interrupted care; the checks below cover all
        // three attempts, with nothing active and both IVs still in slot 3.
        holdOnDiagram(host, actor, 120);
        assertFalse(state(actor).active(Medicine.SALINE_IV));
        assertEquals(2, actor.getInventory().getItem(3).getCount());
    }

    @Test
    void aRecentExamIsNotRepeated() {
        ServerPlayer actor = player(host);
        actor.getInventory().setItem(4, new ItemStack(BelraVia.ULTRASOUND_SCANNER.get()));
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_THIGH.ordinal(), 4));
        holdOnDiagram(host, actor, 60);
        assertEquals("Exam complete; hover for findings.", lastActionBar(actor));
        // The same exam on the same region right after the first is refused immediately.
        host.toServerAs(actor, new InjuryNetwork.DiagramStart(-1, Region.LEFT_THIGH.ordinal(), 4));
        assertEquals(REFUSED, lastSent(host, InjuryNetwork.DiagramStatus.class));
    }
}
