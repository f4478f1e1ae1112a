// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/** Keys and the keyboard state (which keys are held down). */
public class InputConstants {
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    /** True while the keyboard key is held on the window. */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Host side: the keyboard key goes down or up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** Printable keys show their character; a few named keys their name. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            if (value >= 32 && value <= 96) return Component.literal(String.valueOf((char) value));
            if (value >= 290 && value <= 314) return Component.literal("F" + (value - 289));
            String name = switch (value) {
                case 256 -> "Escape";
                case 257 -> "Enter";
                case 258 -> "Tab";
                case 259 -> "Backspace";
                case 260 -> "Insert";
                case 261 -> "Delete";
                case 262 -> "Right Arrow";
                case 263 -> "Left Arrow";
                case 264 -> "Down Arrow";
                case 265 -> "Up Arrow";
                case 266 -> "Page Up";
                case 267 -> "Page Down";
                case 268 -> "Home";
                case 269 -> "End";
                case -1 -> "Not Bound";
                default -> "Key " + value;
            };
            return Component.literal(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }
    }
}
