// Plain stand-in for Minecraft 1.21.1: only what model_injuries calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Hands out vertex sinks per render type. 3D geometry is dropped; GUI drawing is painted with Java2D. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The buffers of one render target. GUI quads, text and textures are painted straight into the
     * target's image, with the GUI scale, the pose, the shader colour and the scissor applied.
     */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() { };
        /** Same cell as Font: 6 units per character. */
        private static final int CELL = 6;
        private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
        private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new HashMap<>();
        /** Texture regions in the colours they were drawn in: worked out once, as a frame is drawn every tick. */
        private static final Map<java.util.List<Object>, BufferedImage> TINTED = new HashMap<>();
        private final RenderTarget target;
        private final int guiScale;

        public BufferSource(RenderTarget target, int guiScale) {
            this.target = target;
            this.guiScale = guiScale;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return DISCARD;
        }

        /** A solid quad from (x0, y0) to (x1, y1) in GUI units. */
        public void fill(Matrix4f pose, float x0, float y0, float x1, float y1, int argb) {
            Graphics2D g = begin(pose);
            g.setColor(tinted(argb));
            g.fill(new java.awt.geom.Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0)));
            g.dispose();
        }

        /** One line of text; a colour without alpha is drawn opaque, as the game's font does. */
        public void drawText(Matrix4f pose, String text, float x, float y, int argb, boolean shadow) {
            if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
            Graphics2D g = begin(pose);
            g.setFont(GLYPHS);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            if (shadow) glyphs(g, text, x + 1, y + 1, tinted((argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2));
            glyphs(g, text, x, y, tinted(argb));
            g.dispose();
        }

        /**
         * Draws the (u, v, uWidth, vHeight) region of a texture sized textureWidth x textureHeight over
         * (x, y, width, height). A texture that is not on the class path is drawn as its outline.
         */
        public void blit(Matrix4f pose, ResourceLocation texture, float x, float y, float width, float height,
                         float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
            Optional<BufferedImage> image = TEXTURES.computeIfAbsent(texture, BufferSource::load);
            float[] tint = RenderSystem.getShaderColor();
            if (image.isEmpty()) {
                int colour = new Color(tint[0], tint[1], tint[2], Math.min(1f, tint[3])).getRGB();
                fill(pose, x, y, x + width, y + 1, colour);
                fill(pose, x, y + height - 1, x + width, y + height, colour);
                fill(pose, x, y, x + 1, y + height, colour);
                fill(pose, x + width - 1, y, x + width, y + height, colour);
                return;
            }
            BufferedImage source = image.get();
            float sx = source.getWidth() / (float) textureWidth, sy = source.getHeight() / (float) textureHeight;
            int px = Math.round(u * sx), py = Math.round(v * sy);
            int pw = Math.max(1, Math.min(source.getWidth() - px, Math.round(uWidth * sx)));
            int ph = Math.max(1, Math.min(source.getHeight() - py, Math.round(vHeight * sy)));
            BufferedImage region = source.getSubimage(px, py, pw, ph);
            BufferedImage coloured = TINTED.computeIfAbsent(java.util.List.of(texture, px, py, pw, ph, tint[0], tint[1], tint[2]),
                    key -> new RescaleOp(new float[] {tint[0], tint[1], tint[2], 1}, new float[4], null).filter(region, null));
            Graphics2D g = begin(pose);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, clamp(tint[3])));
            g.drawImage(coloured, Math.round(x), Math.round(y), Math.round(width), Math.round(height), null);
            g.dispose();
        }

        private static Optional<BufferedImage> load(ResourceLocation texture) {
            String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
            try (InputStream in = BufferSource.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return Optional.empty();
                BufferedImage read = ImageIO.read(in);
                if (read == null) return Optional.empty();
                BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
                argb.getGraphics().drawImage(read, 0, 0, null);
                return Optional.of(argb);
            } catch (IOException e) {
                return Optional.empty();
            }
        }

        private void glyphs(Graphics2D g, String text, float x, float y, Color colour) {
            g.setColor(colour);
            for (int i = 0; i < text.length(); i++) {
                g.drawString(String.valueOf(text.charAt(i)), x + i * CELL, y + 7);
            }
        }

        /** A painter for the target image with scissor, GUI scale and pose set up. */
        private Graphics2D begin(Matrix4f pose) {
            BufferedImage image = target.image();
            Graphics2D g = image.createGraphics();
            g.setComposite(AlphaComposite.SrcOver);
            Rectangle scissor = RenderSystem.scissor();
            if (scissor != null) g.setClip(scissor);
            AffineTransform transform = AffineTransform.getScaleInstance(guiScale, guiScale);
            transform.concatenate(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m30(), pose.m31()));
            g.transform(transform);
            return g;
        }

        private static Color tinted(int argb) {
            float[] tint = RenderSystem.getShaderColor();
            return new Color(clamp(((argb >> 16) & 255) / 255f * tint[0]), clamp(((argb >> 8) & 255) / 255f * tint[1]),
                    clamp((argb & 255) / 255f * tint[2]), clamp((argb >>> 24) / 255f * tint[3]));
        }

        private static float clamp(float value) {
            return Math.max(0f, Math.min(1f, value));
        }
    }
}
