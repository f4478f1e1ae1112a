/*
 * Forces one organ, or one tissue in a region, to a fully damaged or fully healed state by writing
 * its InjuryState fields directly rather than simulating harm. Each call also resets the related
 * care timers and secondary values, so the forced state carries no leftover treatment or stress.
 */
package dev.belravia.core;

/** Test/debugger API that sets tissue and organ states directly. */
public final class InjuryTesting {
  public enum Tissue { MUSCLE, NERVE, BONE, SKIN, FAT, TENDON, LIGAMENT, ARTERY, VEIN }

  public static void organ(InjuryState state, Organ organ, boolean disable) {
    // Only an eye is marked destroyed when disabled; other organs reach full severity but stay
    // intact.
    OrganInjury i = state.organ(organ); i.severity = disable ? 1F : 0F; i.destroyed = disable && organ.eye();
    i.internalBleeding = 0F; i.residualImpairment = 0F; i.lungCollapse = 0F; i.lungLeak = false;
  }
  public static boolean tissue(InjuryState state, Region region, Tissue tissue, boolean disable) {
    // A tissue the region lacks (a ligament away from a joint, a tendon outside arms and legs, or
    // bone where the region cannot be splinted) is rejected, and false tells the caller nothing
    // changed.
    if ((tissue == Tissue.LIGAMENT && !InjuryState.joint(region))
        || (tissue == Tissue.TENDON && !region.arm() && !region.leg()) || (tissue == Tissue.BONE && !region.canSplint()))
      return false;
    Injury i = state.get(region); float v = disable ? 1F : 0F;
    switch (tissue) {
      // Disabling sets fixed levels, such as a 3 tear or a 2.5 displaced fracture, and enabling
      // zeroes them; nerve, tendon, ligament and the vessels use 1 or 0.
      case MUSCLE -> { i.muscleTear = disable ? 3F : 0F; i.muscleStrain = 0F; i.muscleFatigue = 0F; }
      case NERVE -> i.nerveDamage = v; case BONE -> { i.fracture = disable ? 2.5F : 0F; i.fractureType = disable ? FractureType.DISPLACED : FractureType.NONE; i.splintSeconds = 0; i.fractureStress = 0F; }
      case SKIN -> { i.wound = disable ? 3F : 0F; i.woundDepth = disable ? TissueDepth.SURFACE : TissueDepth.NONE; i.dressingSeconds = 0; i.woundStress = 0F; }
      case FAT -> i.fatTrauma = disable ? 3F : 0F; case TENDON -> { i.tendonDamage = v; i.tendonSupportSeconds = 0; }
      // Restoring a ligament also clears a dislocation, but disabling one does not dislocate the
      // joint.
      case LIGAMENT -> { i.ligamentDamage = v; i.braceSeconds = 0; if (!disable) { i.dislocated = false; i.jointRecoverySeconds = 0; } }
      case ARTERY -> { i.arteryDamage = v; i.pressureSeconds = 0; i.scanExamSeconds = 0; i.pulseExamSeconds = 0; }
      case VEIN -> { i.veinDamage = v; i.pressureSeconds = 0; i.scanExamSeconds = 0; i.pulseExamSeconds = 0; } }
    // recoverySeconds is reset only for tissue that passed the check above.
    i.recoverySeconds = 0; return true;
  }
}
