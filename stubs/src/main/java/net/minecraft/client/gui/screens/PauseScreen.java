// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The in-game menu opened with escape. */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }
}
