// Stand-in for Minecraft's resource-loading overlay: a dark backdrop and a progress bar that follows the
// reload's progress. Only what the mod and the host call.
package net.minecraft.client.gui.screens;

import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.TextureManager;

public class LoadingOverlay {
    private final DoubleSupplier reloadProgress;
    private float currentProgress;

    /** reloadProgress gives the reload's progress, 0 to 1. */
    public LoadingOverlay(DoubleSupplier reloadProgress) {
        this.reloadProgress = reloadProgress;
    }

    /** Registers the overlay's own textures; the stand-in overlay draws none of its own. */
    public static void registerTextures(TextureManager textures) {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        currentProgress = Math.clamp((float) reloadProgress.getAsDouble(), 0f, 1f);
        int width = graphics.guiWidth(), height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, 0xFFEF323D);
        int barLeft = width / 4, barRight = width * 3 / 4, barTop = height * 3 / 4;
        graphics.outline(barLeft, barTop, barRight - barLeft, 10, 0xFFFFFFFF);
        graphics.fill(barLeft + 2, barTop + 2, barLeft + 2 + Math.round((barRight - barLeft - 4) * currentProgress), barTop + 8, 0xFFFFFFFF);
    }
}
