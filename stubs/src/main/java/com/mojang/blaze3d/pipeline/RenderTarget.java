// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** A frame buffer. Its colour buffer is a Java2D image that GUI drawing paints into. */
public class RenderTarget {
    public int viewWidth;
    public int viewHeight;
    private BufferedImage image;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
    }

    /** Fills the colour buffer with opaque black. */
    public void clear(boolean onMac) {
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    /** Binding for GL writes: nothing to do without GL. */
    public void bindWrite(boolean setViewport) {
    }

    /** The colour buffer (what a screenshot writes out). */
    public BufferedImage image() {
        return image;
    }
}
