/*
 * Draws the loading artwork over the generic progress screen after each render-state pass, unless
 * the screen is flagged to stop. Its integer percent, stage and header are read from shadowed
 * fields and mapped to the fraction and caption the artwork takes.
 */
package studio.dordetia.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.LoadingArtwork;

@Mixin(ProgressScreen.class)
public abstract class ProgressArtworkMixin {
    @Shadow private Component header;
    @Shadow private Component stage;
    @Shadow private int progress;
    @Shadow private boolean stop;

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void apex$progressPicture(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (stop) return;
        // A progress of 45 becomes 0.45, and 0 or below becomes -1. The caption prefers the stage,
        // then the header, then a fixed phrase when both are null.
        LoadingArtwork.draw(graphics, progress > 0 ? progress / 100.0F : -1, stage != null ? stage.getString() : header != null ? header.getString() : "Preparing your world", true);
    }
}
