// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.world.item;

/** Whether a tooltip is built in normal or advanced mode. */
public interface TooltipFlag {
}
