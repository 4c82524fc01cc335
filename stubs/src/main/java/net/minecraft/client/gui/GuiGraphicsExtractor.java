// Stand-in for Minecraft's GuiGraphicsExtractor: draws GUI elements into an image and records the text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public BufferedImage image() {
        return image;
    }

    public List<DrawnText> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        float[] r = rect(x1, y1, x2, y2);
        int h = Math.max(1, Math.round(r[3]) - Math.round(r[1]));
        for (int py = Math.round(r[1]); py < Math.round(r[3]); py++) {
            int color = lerp((py - Math.round(r[1])) / (float) h, top, bottom);
            for (int px = Math.round(r[0]); px < Math.round(r[2]); px++) {
                put(px, py, color);
            }
        }
    }

    /**
     * The pipeline argument is ignored; pixels always blend by source alpha in put.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load);
        // A texture absent from the classpath gives a flat fill of one colour and a note in texts,
        // unlike Minecraft's checkered missing-texture image.
        if (tex == null) {
            record("missing texture " + texture, x, y);
            fill(x, y, x + w, y + h, 0xFFF800F8);
            return;
        }
        float[] r = rect(x, y, x + w, y + h);
        float sx = w / Math.max(1e-6f, r[2] - r[0]);
        float sy = h / Math.max(1e-6f, r[3] - r[1]);
        for (int py = Math.round(r[1]); py < Math.round(r[3]); py++) {
            for (int px = Math.round(r[0]); px < Math.round(r[2]); px++) {
                int tx = (int) ((u + (px + 0.5f - r[0]) * sx) * tex.getWidth() / texW);
                int ty = (int) ((v + (py + 0.5f - r[1]) * sy) * tex.getHeight() / texH);
                if (tx >= 0 && ty >= 0 && tx < tex.getWidth() && ty < tex.getHeight()) {
                    put(px, py, tex.getRGB(tx, ty));
                }
            }
        }
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    /**
     * Each non-space character becomes a 5x7 block at a 6 px step and the font and shadow are
     * ignored, where Minecraft draws glyphs and a shadow when asked; e.g. "a b" at x=10 fills x 10
     * to 15 and 22 to 27.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y);
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                int gx = x + i * Font.ADVANCE;
                fill(gx, y, gx + 5, y + 7, color);
            }
        }
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    private void record(String text, int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        texts.add(new DrawnText(text, Math.round(p.x), Math.round(p.y)));
    }

    private float[] rect(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        return new float[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
    }

    private static int lerp(float t, int a, int b) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }

    private void put(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
            return;
        }
        float alpha = (argb >>> 24) / 255f;
        int dst = image.getRGB(x, y);
        int out = Math.round(Math.max(alpha, (dst >>> 24) / 255f) * 255) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = argb >>> shift & 0xFF;
            int d = dst >>> shift & 0xFF;
            out |= Math.round(s * alpha + d * (1 - alpha)) << shift;
        }
        image.setRGB(x, y, out);
    }

    private static BufferedImage load(Identifier id) {
        try (InputStream in = GuiGraphicsExtractor.class.getResourceAsStream("/assets/" + id.getNamespace() + "/" + id.getPath())) {
            return in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            return null;
        }
    }

    public record DrawnText(String text, int x, int y) {
    }
}
