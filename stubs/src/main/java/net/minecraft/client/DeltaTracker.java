// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client;

/** Frame timing: how far the current frame is between two ticks. */
@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
