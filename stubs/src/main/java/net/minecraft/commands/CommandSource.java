// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes (a player's chat, the console). */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
