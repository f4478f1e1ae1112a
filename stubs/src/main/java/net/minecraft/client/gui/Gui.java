// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.gui;

/** The in-game HUD; only passed around as a type by the mod. */
public class Gui {
}
