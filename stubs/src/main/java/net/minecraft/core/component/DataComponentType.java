// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.core.component;

/** The key of one kind of data an item stack can carry. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}
