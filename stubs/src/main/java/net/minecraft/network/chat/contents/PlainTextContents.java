// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String getText() { return text; }
}
