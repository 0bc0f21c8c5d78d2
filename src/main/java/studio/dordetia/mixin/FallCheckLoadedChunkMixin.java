/*
 * Runs at the head of doCheckFallDamage on every call and lets vanilla continue on client levels.
 * On the server it cancels the check for that call only, so fall damage is checked again on later
 * calls once the chunks are present.
 */
package studio.dordetia.mixin;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the server-side fall-damage check while any chunk under the entity's bounding box,
 *  inflated by one block, is not loaded. */
@Mixin(Entity.class)
public abstract class FallCheckLoadedChunkMixin {
    @Inject(method = "doCheckFallDamage(DDDZ)V", at = @At("HEAD"), cancellable = true)
    private void apex$skipFallCheckUntilChunkLoaded(double x, double y, double z, boolean onGround, CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        if (!(self.level() instanceof ServerLevel level)) return;
        // The one-block inflation and rounding the maximum up let the scan reach a neighbouring
        // chunk near edges. For example, a box max X of 31.5 rounds to 32, which is section 2, so
        // chunk 2 must also be loaded.
        AABB box = self.getBoundingBox().inflate(1.0);
        int minX = SectionPos.blockToSectionCoord(Mth.floor(box.minX));
        int maxX = SectionPos.blockToSectionCoord(Mth.ceil(box.maxX));
        int minZ = SectionPos.blockToSectionCoord(Mth.floor(box.minZ));
        int maxZ = SectionPos.blockToSectionCoord(Mth.ceil(box.maxZ));
        ServerChunkCache source = level.getChunkSource();
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // The first null from getChunkNow cancels the check and ends the scan.
                if (source.getChunkNow(cx, cz) == null) {
                    callback.cancel();
                    return;
                }
            }
        }
    }
}
