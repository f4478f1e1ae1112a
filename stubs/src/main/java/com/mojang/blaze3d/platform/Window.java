// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.platform;

/** The game window: a pixel size and a GUI scale; the handle is a plain id. */
public class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
