/*
 * Registers a loading-screen picture as a reloadable texture and draws it across the whole GUI
 * with a slow side-to-side pan, a dark gradient at the bottom, a progress bar and optional caption
 * text. The texture loader reads the PNG from the classpath and sets a static flag, and draw does
 * nothing until that flag is set. Pan timing is also kept in static fields. It restarts whenever
 * more than a second passes between draws, so each new loading screen starts the pan from the same
 * edge.
 */
package studio.dordetia;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.MipmapStrategy;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

public final class LoadingArtwork {
    public static final Identifier IMAGE = Identifier.fromNamespaceAndPath("dordetia", "textures/gui/loading-garage-v2.png");
    /**
     * Set only by GarageTexture.loadContents after the image has decoded. Before that, draw
     * returns immediately, so no frame tries to blit a texture that has not loaded.
     */
    private static boolean ready;
    private static long panStart;
    private static long lastDraw;

    public static void register(TextureManager textures) {
        textures.registerAndLoad(IMAGE, new GarageTexture());
    }

    private static final class GarageTexture extends ReloadableTexture {
        GarageTexture() {
            super(IMAGE);
        }

        @Override
        public TextureContents loadContents(ResourceManager manager) throws IOException {
            // A null stream means the PNG is not on the classpath. It is turned into an
            // IOException so the texture load fails and ready stays false.
            try (InputStream input = LoadingArtwork.class.getResourceAsStream("/assets/dordetia/textures/gui/loading-garage-v2.png")) {
                if (input == null) throw new IOException("Missing APEX loading artwork");
                TextureContents contents = new TextureContents(NativeImage.read(input),
                        new TextureMetadataSection(true, true, MipmapStrategy.MEAN, 0f));
                ready = true;
                return contents;
            }
        }
    }

    public static void draw(GuiGraphicsExtractor graphics, float progress, String label, boolean showProgressText) {
        if (!ready) return;
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        float screenAspect = screenWidth / (float) screenHeight;
        float imageAspect = 1.7768332f;
        long now = System.nanoTime();
        // lastDraw is 0 only before the first draw. A gap of over 1_000_000_000 ns (one second)
        // counts as a fresh screen, so the pan phase resets to zero.
        if (lastDraw == 0 || now - lastDraw > 1_000_000_000L) panStart = now;
        lastDraw = now;
        // The texture is cropped to the screen's aspect ratio and then zoomed in by 1.12, leaving
        // room to pan. On a 4:3 screen, 1.3333 / 1.7768 ≈ 0.750, so coverWidth ≈ 0.670 and
        // coverHeight = 1 / 1.12 ≈ 0.893 of the texture.
        float coverWidth = Math.min(1f, screenAspect / imageAspect) / 1.12f;
        float coverHeight = Math.min(1f, imageAspect / screenAspect) / 1.12f;
        // The phase grows by π every 8 seconds. (1 + cos) / 2 therefore runs from 1 to 0 and back
        // over 16 seconds, sliding u between the right-most crop (1 - coverWidth) and the left
        // edge. v stays centred.
        double phase = (now - panStart) / 8_000_000_000.0 * Math.PI;
        float u = (1f - coverWidth) * (float) ((1.0 + Math.cos(phase)) / 2.0);
        float v = (1f - coverHeight) / 2f;
        graphics.nextStratum();
        graphics.blit(IMAGE, 0, 0, screenWidth, screenHeight, u, u + coverWidth, v, v + coverHeight);
        // The gradient covers the bottom quarter of the screen. It runs from fully transparent to
        // mostly opaque in the same colour, so the bar and text stay readable over the picture.
        graphics.fillGradient(0, screenHeight * 3 / 4, screenWidth, screenHeight, 0x00070D16, 0xE6070D16);
        // The bar is at most 360 wide, with 24 units of margin on each side on narrower screens.
        // It sits 26 units above the bottom and is 4 tall.
        int barWidth = Math.min(360, screenWidth - 48);
        int barLeft = (screenWidth - barWidth) / 2;
        int barTop = screenHeight - 26;
        graphics.fill(barLeft, barTop, barLeft + barWidth, barTop + 4, 0xFF344451);
        // A negative progress value means the progress is unknown. In that case a moving segment
        // is drawn instead of a fill proportional to progress.
        if (progress >= 0) {
            graphics.fill(barLeft, barTop, barLeft + Math.round(barWidth * Mth.clamp(progress, 0f, 1f)), barTop + 4, 0xFF66E8C4);
        } else {
            int segmentWidth = Math.max(12, barWidth / 5);
            // The offset advances one unit every 15 ms and wraps over the free space. With
            // barWidth 360, the segment is 72 wide and its offset cycles 0 to 287. The Math.max(1,
            // …) keeps the modulo from dividing by zero.
            int segmentOffset = (int) ((System.nanoTime() / 15_000_000L) % Math.max(1, barWidth - segmentWidth));
            graphics.fill(barLeft + segmentOffset, barTop, barLeft + segmentOffset + segmentWidth, barTop + 4, 0xFF66E8C4);
        }
        if (showProgressText) {
            Font font = Minecraft.getInstance().font;
            graphics.text(font, "APEX GRID  /  GARAGE", barLeft, barTop - 31, 0xFFE7F0F9, false);
            // A percentage is added only for known progress. For example, 0.437 becomes "  44%".
            // The combined string is cut to the bar's width so it never runs past the bar.
            String percentage = progress >= 0 ? "  " + Math.round(Mth.clamp(progress, 0f, 1f) * 100) + "%" : "";
            graphics.text(font, font.plainSubstrByWidth(label + percentage, barWidth), barLeft, barTop - 15, 0xFFB8CAD7, false);
        }
    }
}
