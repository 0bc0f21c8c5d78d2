// Stand-in for Minecraft's world-loading screen: a backdrop and a bar following the load tracker's progress.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    private LevelLoadTracker loadTracker;
    private float smoothedProgress;

    public LevelLoadingScreen(LevelLoadTracker loadTracker) {
        super(Component.literal("Loading terrain"));
        this.loadTracker = loadTracker;
    }

    /** The smoothed progress moves a fifth of the way to the tracker's progress each frame. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (loadTracker.hasProgress()) smoothedProgress += (loadTracker.progress() - smoothedProgress) * 0.2f;
        graphics.fill(0, 0, width, height, 0xFF202020);
        int barLeft = width / 2 - 50, barTop = height / 2 + 20;
        graphics.fill(barLeft, barTop, barLeft + 100, barTop + 2, 0xFF404040);
        graphics.fill(barLeft, barTop, barLeft + Math.round(100 * Math.clamp(smoothedProgress, 0f, 1f)), barTop + 2, 0xFF80FF80);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
