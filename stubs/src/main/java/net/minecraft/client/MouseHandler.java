// Plain stand-in for Minecraft 1.21.1: the mouse as the host moves it (no mod code calls it).
package net.minecraft.client;

/** Where the cursor is, in window pixels; the game renderer hands it to the open screen. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host side: the cursor moved. */
    public void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
