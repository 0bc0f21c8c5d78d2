/*
 * Intercepts Blender.of at its head. For a region whose level uses a FlatLevelSource generator it
 * returns Blender.empty(), and the original method never runs; a null region or any other
 * generator falls through unchanged.
 */
package studio.dordetia.mixin;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Returns the empty blender for regions whose level uses a flat generator, so no blending
 *  happens in flat worlds. Other regions keep the vanilla behaviour. */
@Mixin(Blender.class)
public abstract class FlatWorldNoBlendMixin {
    @Inject(method = "of(Lnet/minecraft/server/level/WorldGenRegion;)Lnet/minecraft/world/level/levelgen/blending/Blender;",
            at = @At("HEAD"), cancellable = true)
    private static void apex$noBlendOnFlat(WorldGenRegion region, CallbackInfoReturnable<Blender> callback) {
        // The generator is looked up on every call, so the decision follows the level of whichever
        // region is passed in.
        if (region != null && region.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            callback.setReturnValue(Blender.empty());
        }
    }
}
