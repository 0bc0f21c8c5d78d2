/*
 * Hooks the resource-loading overlay at two points. Its static texture setup gets the artwork
 * textures registered alongside its own. Each render-state pass then draws that artwork with the
 * overlay's current progress. Registration must run first for the drawn textures to exist.
 */
package studio.dordetia.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.LoadingArtwork;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {
    @Shadow private float currentProgress;

    @Inject(method = "registerTextures", at = @At("TAIL"))
    private static void apex$registerArtwork(TextureManager textures, CallbackInfo ci) {
        LoadingArtwork.register(textures);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void apex$loadingPicture(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The progress is passed unchanged, with no -1 fallback as in the other loading screens.
        LoadingArtwork.draw(graphics, currentProgress, "Loading resources", false);
    }
}
