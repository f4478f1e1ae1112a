/*
 * A button with custom panel styling and an optional selected state. The state comes from a
 * supplier polled on each render, so it follows outside state without the button being updated.
 */
package dev.belravia.client;

import dev.belravia.core.MedicalArtwork;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class MedicalButton extends Button {
    private final BooleanSupplier selected;

    public MedicalButton(int x, int y, int w, int h, String label, OnPress action) {
        // Without a supplier the button is never shown as selected.
        this(x, y, w, h, label, action, () -> false);
    }

    public MedicalButton(int x, int y, int w, int h, String label, OnPress action, BooleanSupplier selected) {
        super(x, y, w, h, Component.literal(label), action, DEFAULT_NARRATION);
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        boolean chosen = selected.getAsBoolean();
        // Colour priority runs inactive, then selected, then hovered or focused, then the base
        // colour.
        int color = !active ? 0xFF1D2A33 : chosen ? 0xFF294E4C : isHoveredOrFocused() ? 0xFF314651 : 0xFF233540;
        MedicalArtwork.panel(g::fill, getX(), getY(), getWidth(), getHeight(), color);
        // Selected buttons get a one-pixel accent underline inset by three pixels on each side.
        if (chosen) g.fill(getX() + 3, getY() + getHeight() - 2, getX() + getWidth() - 3, getY() + getHeight() - 1, MedicalArtwork.ACCENT);
        Font f = Minecraft.getInstance().font;
        // The label is trimmed to the width minus 8, leaving padding, and centred vertically for
        // an 8-pixel line.
        String label = f.plainSubstrByWidth(getMessage().getString(), getWidth() - 8);
        g.drawCenteredString(f, label, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, !active ? 0xFF708591 : chosen ? MedicalArtwork.ACCENT : MedicalArtwork.TEXT);
    }
}
