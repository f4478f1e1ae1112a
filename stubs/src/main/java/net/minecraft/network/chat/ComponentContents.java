// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.network.chat;

/** What a component itself says, before its siblings. */
public interface ComponentContents {
    String getText();
}
