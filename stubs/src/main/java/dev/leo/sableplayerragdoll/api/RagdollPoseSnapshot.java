// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.api;

/** The player's pose a ragdoll starts from: its limbs and the body's yaw (degrees). */
public record RagdollPoseSnapshot(RagdollLimbOptions limbs, float bodyYaw) {
}
