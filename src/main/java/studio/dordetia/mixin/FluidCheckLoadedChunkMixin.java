/*
 * Runs at the head of hasFluidAndLoaded, and only on server levels. It answers false before
 * vanilla runs when some chunk under the span is not loaded; otherwise the original check goes
 * ahead.
 */
package studio.dordetia.mixin;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityFluidInteraction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** On the server, reports no fluid while any chunk of the queried span is not loaded. */
@Mixin(EntityFluidInteraction.class)
public abstract class FluidCheckLoadedChunkMixin {
    @Inject(method = "hasFluidAndLoaded(Lnet/minecraft/world/level/Level;IIIIII)Z", at = @At("HEAD"), cancellable = true)
    private static void apex$noFluidUntilChunkFull(Level level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ, CallbackInfoReturnable<Boolean> callback) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ServerChunkCache source = serverLevel.getChunkSource();
        // Every chunk under the inclusive X and Z block ranges is passed to getChunkNow. The Y
        // bounds play no part, and the first null ends the scan.
        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                if (source.getChunkNow(cx, cz) == null) {
                    callback.setReturnValue(false);
                    return;
                }
            }
        }
    }
}
