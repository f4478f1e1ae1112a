/*
 * Unit tests of InjuryState and the core rules it feeds, with no game running: organ hits and
 * internal bleeding, organ healing with and without trauma support, collapsing lungs, splinted
 * fractures, timed pain medication, pain losses, mobility rules, and permanent losses. Time moves
 * only through the seconds helper, which calls tickSecond with the same arguments each second, so
 * every duration in a test is a count of those calls.
 */
package dev.belravia.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InjuryStateTest {
    /**
     * Each loop pass is one simulated second with fixed arguments to tickSecond.
     */
    private static void seconds(InjuryState s, int n) { for (int i = 0; i < n; i++) s.tickSecond(true, true, 1, 1); }

    @Test void piercingChestHitBleedsInsideAndCostsBreath() {
        InjuryState s = new InjuryState();
        // A puncture of 8 to the left lung must start internal bleeding, a lung leak and a
        // breathing loss at once, before any time passes.
        s.organHit(Organ.LEFT_LUNG, InjuryState.Kind.PUNCTURE, 8, 0);
        OrganInjury lung = s.organ(Organ.LEFT_LUNG);
        assertTrue(lung.internalBleeding > 0 && lung.lungLeak && s.lungLoss() > 0);
        seconds(s, 5);
        // Five seconds of internal bleeding bring blood below 100.
        assertTrue(s.blood < 100);
    }

    @Test void moderateOrganInjuryHealsWithTime() {
        InjuryState s = new InjuryState();
        // A non-piercing 0.3 injury to the liver must ease on its own within 60 seconds.
        s.organ(Organ.LIVER).damage(Organ.LIVER, 0.3f, false);
        seconds(s, 60);
        assertTrue(s.organ(Organ.LIVER).severity < 0.3f);
    }

    @Test void severeOrganInjuryWaitsForTraumaSupport() {
        InjuryState s = new InjuryState();
        s.organ(Organ.HEART).damage(Organ.HEART, 0.8f, false);
        seconds(s, 60);
        // An exact 0.8 after a minute shows a severe heart injury does not heal at all until the
        // trauma kit is taken.
        assertEquals(0.8f, s.organ(Organ.HEART).severity);
        s.takeMedicine(Medicine.TRAUMA_KIT);
        seconds(s, 60);
        assertTrue(s.organ(Organ.HEART).severity < 0.8f);
    }

    @Test void traumaKitSealsLeakingLung() {
        InjuryState s = new InjuryState();
        s.organ(Organ.RIGHT_LUNG).collapseLung(0.3f);
        float collapse = s.organ(Organ.RIGHT_LUNG).lungCollapse;
        seconds(s, 10);
        // Left alone, the leaking lung collapses further over 10 seconds.
        assertTrue(s.organ(Organ.RIGHT_LUNG).lungCollapse > collapse);
        s.takeMedicine(Medicine.TRAUMA_KIT);
        seconds(s, 10);
        // After the kit, the leak is sealed and the collapse falls below where it started, so it
        // is reversing rather than only halting.
        assertFalse(s.organ(Organ.RIGHT_LUNG).lungLeak);
        assertTrue(s.organ(Organ.RIGHT_LUNG).lungCollapse < collapse);
    }

    @Test void splintMovesDisplacedFractureOutOfAcuteStage() {
        InjuryState s = new InjuryState();
        Injury shin = s.get(Region.LEFT_SHIN);
        shin.fracture = 1;
        shin.fractureType = FractureType.DISPLACED;
        // A displaced full fracture stays ACUTE until treated; the splint must both report success
        // and move it to STABILIZED.
        assertEquals(RecoveryStage.ACUTE, shin.stage());
        assertTrue(s.treat(Region.LEFT_SHIN, InjuryState.Treatment.SPLINT));
        assertEquals(RecoveryStage.STABILIZED, shin.stage());
    }

    @Test void morphineEasesPainOnlyOnceItsDelayRunsOut() {
        InjuryState s = new InjuryState();
        // Morphine for 300 seconds with a 10-second delay: 9 seconds in, pain is untouched but the
        // status already lists the medication.
        assertTrue(s.painMedication.begin(PainMedication.Dose.MORPHINE, 300, 10));
        seconds(s, 9);
        assertEquals(1f, s.painMultiplier());
        assertFalse(s.medicationStatus().isEmpty());
        seconds(s, 1);
        assertTrue(s.painMultiplier() < 1f);
        // The remaining 300 seconds show that the delay is not taken out of the dose's duration.
        assertEquals(300, s.painMedication.seconds);
    }

    @Test void painCostsMovementOnlyAboveNothing() {
        InjuryState s = new InjuryState();
        // With no injury both losses are exactly zero; a bruise of 3 on one thigh costs more in
        // actions than in movement.
        assertEquals(0f, s.painMovementLoss());
        s.get(Region.LEFT_THIGH).bruise = 3;
        assertTrue(s.painMovementLoss() > 0 && s.painActionLoss() > s.painMovementLoss());
    }

    @Test void onlyAConsciousRiderPropelsTheChair() {
        InjuryState s = new InjuryState();
        assertTrue(MobilityRules.chairSpeed(s) > 0);
        // Five seconds of fainting drop the chair's speed to exactly zero.
        s.faintSeconds = 5;
        assertEquals(0f, MobilityRules.chairSpeed(s));
    }

    @Test void pushingNeedsFreeArms() {
        InjuryState s = new InjuryState();
        assertTrue(MobilityRules.canPush(s));
        // A rescue load of 1 occupies the arms, so pushing is refused.
        s.rescueLoad = 1;
        assertFalse(MobilityRules.canPush(s));
    }

    @Test void onlyPiercingLungDamageBleeds() {
        OrganInjury blunt = new OrganInjury(), pierced = new OrganInjury();
        blunt.damage(Organ.LEFT_LUNG, 0.5f, false);
        pierced.damage(Organ.LEFT_LUNG, 0.5f, true);
        // The same 0.5 lung damage bleeds inside only when piercing.
        assertEquals(0f, blunt.internalBleeding);
        assertTrue(pierced.internalBleeding > 0);
    }

    @Test void onlyEyesAreDestroyedAndStayLost() {
        InjuryState s = new InjuryState();
        // Full piercing damage does not destroy the heart but does destroy the left eye, which
        // keeps severity 1 through 30 seconds of trauma support.
        s.organ(Organ.HEART).damage(Organ.HEART, 1, true);
        s.organ(Organ.LEFT_EYE).damage(Organ.LEFT_EYE, 1, true);
        assertFalse(s.organ(Organ.HEART).destroyed);
        s.takeMedicine(Medicine.TRAUMA_KIT);
        seconds(s, 30);
        assertTrue(s.organ(Organ.LEFT_EYE).destroyed);
        assertEquals(1f, s.organ(Organ.LEFT_EYE).severity);
    }

    @Test void aSeveredNerveStaysSeveredUnderTraumaSupport() {
        InjuryState s = new InjuryState();
        // Amputating the forearm must succeed and leave nerve damage at 1, which trauma support
        // does not lower.
        assertTrue(s.amputate(Region.LEFT_FOREARM));
        s.takeMedicine(Medicine.TRAUMA_KIT);
        seconds(s, 30);
        assertEquals(1f, s.get(Region.LEFT_FOREARM).nerveDamage);
    }

    @Test void injectorActsAtOnceAndBlocksOtherPainRelief() {
        InjuryState s = new InjuryState();
        assertTrue(s.painMedication.begin(PainMedication.Dose.MORPHINE_INJECTOR, 100, 0));
        // An injector with no delay acts the moment it starts, at a pain multiplier of 0.30.
        assertEquals(0.30f, s.painMultiplier());
        // While it runs, neither a new painkiller dose nor the pain-relief medicine is accepted.
        assertFalse(s.painMedication.begin(PainMedication.Dose.PAINKILLERS, 100, 5));
        assertFalse(s.takeMedicine(Medicine.PAIN_RELIEF));
    }
}
