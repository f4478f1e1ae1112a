// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
