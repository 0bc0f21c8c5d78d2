// Stand-in for Minecraft's GUI graphics: draws straight into a BufferedImage (fills, outlines, gradients,
// block-glyph text, blits of loaded textures, items as placeholder boxes), with the JOML pose applied and
// scissors as clips, and saves it as PNG. Only what the mod and the host call.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    /** Clip rectangles in pixels, {x0, y0, x1, y1}, each already cut by the one below it. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Starts a new layer on top of what was drawn; drawing into one picture in order already does that. */
    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        int[] area = area(x0, y0, x1, y1);
        for (int y = area[1]; y < area[3]; y++)
            for (int x = area[0]; x < area[2]; x++) blend(x, y, color);
    }

    /** A one-pixel frame just inside the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** A vertical gradient from the top colour to the bottom colour, both ARGB. */
    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        int[] area = area(x0, y0, x1, y1);
        float[] full = corners(x0, y0, x1, y1);
        float span = Math.max(1e-6f, full[3] - full[1]);
        for (int y = area[1]; y < area[3]; y++) {
            float t = Math.clamp((y + 0.5f - full[1]) / span, 0f, 1f);
            int color = mix(top, bottom, t);
            for (int x = area[0]; x < area[2]; x++) blend(x, y, color);
        }
    }

    /** Each glyph is a 5x7 block in its 6-pixel cell; blanks draw nothing. The shadow is drawn one pixel down-right. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (shadow) glyphs(text, x + 1, y + 1, (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2));
        glyphs(text, x, y, color);
    }

    private void glyphs(String text, int x, int y, int color) {
        int cell = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1), cell++) {
            if (Character.isWhitespace(text.codePointAt(i))) continue;
            int left = x + cell * Font.GLYPH_WIDTH;
            fill(left, y, left + Font.GLYPH_WIDTH - 1, y + 7, color);
        }
    }

    /**
     * Draws the part u0..u1, v0..v1 (fractions of the picture) of a loaded texture into the rectangle x0, y0 to
     * x1, y1, nearest pixel. Nothing is drawn for a texture that is not registered and loaded.
     */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        ReloadableTexture registered = Minecraft.getInstance().getTextureManager().getTexture(texture);
        NativeImage source = registered == null ? null : registered.image();
        if (source == null) return;
        int[] area = area(x0, y0, x1, y1);
        float[] full = corners(x0, y0, x1, y1);
        float width = Math.max(1e-6f, full[2] - full[0]);
        float height = Math.max(1e-6f, full[3] - full[1]);
        for (int y = area[1]; y < area[3]; y++) {
            float v = v0 + (y + 0.5f - full[1]) / height * (v1 - v0);
            int sy = Math.clamp((int) Math.floor(v * source.getHeight()), 0, source.getHeight() - 1);
            for (int x = area[0]; x < area[2]; x++) {
                float u = u0 + (x + 0.5f - full[0]) / width * (u1 - u0);
                int sx = Math.clamp((int) Math.floor(u * source.getWidth()), 0, source.getWidth() - 1);
                blend(x, y, source.getPixel(sx, sy));
            }
        }
    }

    /** An item as a 16x16 placeholder box, its colour taken from the item model id. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        int color = 0xFF000000 | (model == null ? 0x808080 : model.toString().hashCode() & 0xFFFFFF);
        fill(x, y, x + 16, y + 16, color);
        outline(x, y, 16, 16, 0xFF000000);
    }

    /** Clips later drawing to the rectangle (under the current pose), inside any clip already on. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] area = area(x0, y0, x1, y1);
        scissors.push(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public BufferedImage image() {
        return image;
    }

    public void savePng(Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        ImageIO.write(image, "png", file.toFile());
    }

    /** The rectangle's corners under the pose, as {minX, minY, maxX, maxY}. */
    private float[] corners(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f b = pose.transformPosition(x1, y1, new Vector2f());
        return new float[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
    }

    /** The pixels the rectangle covers, cut by the picture and the current clip. */
    private int[] area(int x0, int y0, int x1, int y1) {
        float[] c = corners(x0, y0, x1, y1);
        int[] clip = scissors.isEmpty() ? new int[] {0, 0, image.getWidth(), image.getHeight()} : scissors.peek();
        return new int[] {
            Math.max(clip[0], Math.round(c[0])), Math.max(clip[1], Math.round(c[1])),
            Math.min(clip[2], Math.round(c[2])), Math.min(clip[3], Math.round(c[3]))
        };
    }

    private static int mix(int from, int to, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
            result |= Math.round(a + (b - a) * t) << shift;
        }
        return result;
    }

    /** Source-over blending of an ARGB colour onto one pixel. */
    private void blend(int x, int y, int color) {
        float sa = (color >>> 24) / 255f;
        if (sa <= 0f) return;
        int under = image.getRGB(x, y);
        float da = (under >>> 24) / 255f;
        float oa = sa + da * (1f - sa);
        int out = Math.round(oa * 255f) << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            float s = (color >>> shift & 0xFF), d = (under >>> shift & 0xFF);
            out |= Math.round((s * sa + d * da * (1f - sa)) / oa) << shift;
        }
        image.setRGB(x, y, out);
    }
}
