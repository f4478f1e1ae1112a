// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
