// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A clickable rectangle with a label; a left click on an active, visible button runs its action. */
public class Button {
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    protected final OnPress onPress;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;

    /**
     * The narration factory is ignored in this stub, unlike Minecraft, which keeps it to build the
     * button's narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration createNarration) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isHoveredOrFocused() {
        return isHovered;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    /** Plain look: a grey box with the centred label. */
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, !active ? 0xFF2A2A2A : isHovered ? 0xFF7A7A9A : 0xFF6A6A6A);
        graphics.renderOutline(x, y, width, height, 0xFF000000);
        graphics.drawCenteredString(Minecraft.getInstance().font, message.getString(), x + width / 2,
                y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No click sound is played here, unlike Minecraft, which plays the button click sound
        // before running the action.
        onPress();
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        Component createNarrationMessage(Supplier<Component> defaultMessage);
    }
}
