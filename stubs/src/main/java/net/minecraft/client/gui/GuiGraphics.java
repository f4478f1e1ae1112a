// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** 2D drawing in GUI units, painted into the main render target's image through the buffer source. */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Painting is immediate, so there is nothing batched to draw. */
    public void flush() {
    }

    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        bufferSource.fill(pose.last().pose(), x0, y0, x1, y1, color);
    }

    public void fill(RenderType type, int x0, int y0, int x1, int y1, int color) {
        // The render type is ignored in this stub, unlike Minecraft, which draws the fill with the
        // given render type.
        fill(x0, y0, x1, y1, color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return font.drawInBatch(text, x, y, color, shadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        bufferSource.blit(pose.last().pose(), texture, x, y, width, height, u, v, uWidth, vHeight,
                textureWidth, textureHeight);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Items have no models here: a framed slot with the item's initial stands in for the icon. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        renderOutline(x, y, 16, 16, 0xFF373737);
        String name = stack.getHoverName().getString();
        if (!name.isEmpty()) drawString(minecraft.font, name.substring(0, 1), x + 5, y + 4, 0xFFFFFFFF, true);
    }

    /** The stack size in the bottom right corner when more than one. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // This stub draws only the count; Minecraft also draws the durability bar and the cooldown
        // overlay.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    /** Clips to the rectangle (inside any scissor already set) until the matching disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector3f from = pose.last().pose().transformPosition(new Vector3f(x0, y0, 0));
        Vector3f to = pose.last().pose().transformPosition(new Vector3f(x1, y1, 0));
        int[] box = {Math.round(Math.min(from.x, to.x)), Math.round(Math.min(from.y, to.y)),
                Math.round(Math.max(from.x, to.x)), Math.round(Math.max(from.y, to.y))};
        int[] outer = scissors.peek();
        if (outer != null) box = new int[]{Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        scissors.push(box);
        applyScissor();
    }

    public void disableScissor() {
        // An unmatched call passes silently here because poll gives null on an empty stack;
        // Minecraft's scissor stack throws an underflow error instead.
        scissors.poll();
        applyScissor();
    }

    private void applyScissor() {
        int[] box = scissors.peek();
        if (box == null) {
            RenderSystem.disableScissor();
            return;
        }
        int scale = minecraft.getWindow().getGuiScale();
        // This stub scales the top-left y as is, unlike Minecraft, which flips y to OpenGL's
        // bottom-left origin using the window height before calling RenderSystem.
        RenderSystem.enableScissor(box[0] * scale, box[1] * scale, (box[2] - box[0]) * scale, (box[3] - box[1]) * scale);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> text = new ArrayList<>();
        for (Component line : lines) text.add(line.getVisualOrderText());
        renderTooltip(font, text, mouseX, mouseY);
    }

    /** A dark framed box next to the mouse, kept inside the screen, one line every 10 units. */
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line.text()));
        int height = lines.size() * 10 - 2;
        int x = mouseX + 12, y = mouseY - 12;
        if (x + width + 4 > guiWidth()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 4 > guiHeight()) y = guiHeight() - height - 4;
        y = Math.max(4, y);
        pose.pushPose();
        pose.translate(0f, 0f, 400f);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        renderOutline(x - 3, y - 3, width + 6, height + 6, 0x505000FF);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        pose.popPose();
    }
}
