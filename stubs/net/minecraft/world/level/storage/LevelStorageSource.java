// Stand-in for Minecraft's world storage: access to one world folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public final class LevelStorageSource {
    private LevelStorageSource() {
    }

    public static final class LevelStorageAccess {
        private final Path levelDirectory;

        public LevelStorageAccess(Path levelDirectory) {
            this.levelDirectory = levelDirectory;
        }

        public Path getLevelPath(LevelResource resource) {
            return levelDirectory.resolve(resource.id());
        }
    }
}
