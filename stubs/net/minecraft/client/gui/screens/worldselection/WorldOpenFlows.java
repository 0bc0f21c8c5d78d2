// Stand-in for Minecraft's world-opening flow: only the bundled resource pack load the mod hooks.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.server.DownloadedPackSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;

public class WorldOpenFlows {
    /** Loads the world's resources.zip, when it has one, as a local pack; done at once here. */
    public CompletableFuture<Void> loadBundledResourcePack(DownloadedPackSource packs, LevelStorageSource.LevelStorageAccess access) {
        Path pack = access.getLevelPath(LevelResource.MAP_RESOURCE_FILE);
        if (Files.isRegularFile(pack)) packs.pushLocalPack(pack);
        return CompletableFuture.completedFuture(null);
    }
}
