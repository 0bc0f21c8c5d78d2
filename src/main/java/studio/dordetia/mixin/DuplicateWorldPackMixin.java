/*
 * Runs before the world's bundled resource pack loads. When DuplicatePackPolicy.canSkip agrees, it
 * returns an already completed future, so the load counts as done. canSkip receives the world's
 * resource file path, a fixed zip in the resource pack directory, the ids of all active packs, and
 * a reader over the root files of the last listed pack.
 */
package studio.dordetia.mixin;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.resources.server.DownloadedPackSource;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import studio.dordetia.DuplicatePackPolicy;

/** Skips loading the world's bundled resource pack when the top active pack is byte-identical. */
@Mixin(value = WorldOpenFlows.class, remap = false)
public abstract class DuplicateWorldPackMixin {
    /**
     * require = 1 makes Mixin fail at startup if this injection finds no target, so it can never
     * silently stop applying.
     */
    @Inject(method = "loadBundledResourcePack", at = @At("HEAD"),
            cancellable = true, require = 1)
    private void apex$skipIdenticalLoadedPack(DownloadedPackSource packs,
                                              LevelStorageSource.LevelStorageAccess access,
                                              CallbackInfoReturnable<CompletableFuture<Void>> callback) {
        Minecraft minecraft = Minecraft.getInstance();
        List<? extends PackResources> loaded = minecraft.getResourceManager().listPacks().toList();
        // Nothing is skipped when no pack is active or when the last listed pack is not file
        // based.
        if (loaded.isEmpty()
                || !(loaded.getLast() instanceof FilePackResources topPack))
            return;
        // Removing the file/ prefix leaves only the zip name, which is resolved directly inside
        // the resource pack directory.
        Path offered = minecraft.getResourcePackDirectory()
                .resolve(DuplicatePackPolicy.PACK_ID.substring("file/".length()));
        if (!DuplicatePackPolicy.canSkip(access.getLevelPath(LevelResource.MAP_RESOURCE_FILE),
                offered, loaded.stream().map(PackResources::packId).toList(),
                path -> {
                    // Paths are split on / into root segments, and a missing file gives null
                    // instead of data.
                    var supplier = topPack.getRootResource(path.split("/"));
                    return supplier == null ? null : supplier.get();
                })) {
            return;
        }
        System.out.println("APEX_WORLD_PACK_DEDUP skip=true byte-identical already-active top-priority pack; world fallback retained on disk");
        callback.setReturnValue(CompletableFuture.completedFuture(null));
    }
}
