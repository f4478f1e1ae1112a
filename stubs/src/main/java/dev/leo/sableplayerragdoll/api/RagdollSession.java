// Plain stand-in for Sable Player Ragdoll: only what model_injuries calls.
package dev.leo.sableplayerragdoll.api;

/** A player's ragdoll, as other mods hold it. */
public interface RagdollSession {
    /** The player gets up from the ragdoll, which is taken away. */
    void release();
}
