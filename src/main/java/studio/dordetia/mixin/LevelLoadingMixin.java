/*
 * Draws the loading artwork over the world-loading screen after each of its render-state passes.
 * The screen's private load tracker and smoothed progress are read through shadowed fields, so the
 * artwork follows the same progress value the screen itself animates.
 */
package studio.dordetia.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.multiplayer.LevelLoadTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.LoadingArtwork;

@Mixin(LevelLoadingScreen.class)
public abstract class LevelLoadingMixin {
    @Shadow private LevelLoadTracker loadTracker;
    @Shadow private float smoothedProgress;

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void apex$worldPicture(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // When the tracker has no progress yet, -1 is passed instead of the smoothed fraction, and
        // the caption is fixed.
        LoadingArtwork.draw(graphics, loadTracker.hasProgress() ? smoothedProgress : -1, "Preparing your world", true);
    }
}
