/*
 * Derives pose factors from limb loss. Stride falls by .55 per unit of leg loss, and roll follows
 * sin(phase) times the left-right leg gap, clamped movement and .12. Arm drop adds .25 for a
 * dislocated upper arm and is capped at .65.
 */
package dev.belravia.core;

/** Small, deterministic limb deformations derived from existing mobility damage. */
public record InjuryPose(float leftStride,float rightStride,float roll,float leftArmDrop,float rightArmDrop) {
    public static InjuryPose of(InjuryState s,float phase,float moving){
        float left=s.sideLegLoss(true),right=s.sideLegLoss(false);
        float imbalance=(left-right)*Injury.clamp(moving,0,1)*.12f;
        return new InjuryPose(1-left*.55f,1-right*.55f,(float)Math.sin(Float.isFinite(phase)?phase:0)*imbalance,
            Math.min(.65f,s.armLoss(true)*.45f+(s.get(Region.LEFT_UPPER_ARM).dislocated?.25f:0)),
            Math.min(.65f,s.armLoss(false)*.45f+(s.get(Region.RIGHT_UPPER_ARM).dislocated?.25f:0)));
    }
}
