// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.api;

import java.util.EnumSet;
import java.util.Set;

import standin.RagdollLimb;

/** Which limbs a ragdoll is built with. */
public record RagdollLimbOptions(Set<RagdollLimb> limbs) {
    /** The whole body. */
    public static RagdollLimbOptions defaults() {
        return new RagdollLimbOptions(EnumSet.allOf(RagdollLimb.class));
    }
}
