// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers, as entities and levels hold one. */
public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    boolean nextBoolean();
}
