/*
 * Cancelling at the head of submitHandsWithItems skips all first-person hand and item submission
 * for that frame. The test runs on every call, so the view comes back as soon as the player
 * dismounts, and with no player the vanilla path runs.
 */
package studio.dordetia.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import studio.dordetia.RaceCar;

/** Hides the first-person hands and held items while the local player rides a RaceCar. */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class DrivingHandsMixin {
    @Inject(method = "submitHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void apexClearDrivingView(CallbackInfo callback) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.getVehicle() instanceof RaceCar) {
            callback.cancel();
        }
    }
}
