// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the food exhaustion a hit of it costs. */
public record DamageType(String msgId, float exhaustion) {
}
