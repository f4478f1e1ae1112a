// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.util;

/** One line of text laid out for drawing; text() gives its characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
