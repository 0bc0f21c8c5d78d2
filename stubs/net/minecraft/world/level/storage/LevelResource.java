// Stand-in for Minecraft's named files inside a world folder: only the world's resource pack.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource MAP_RESOURCE_FILE = new LevelResource("resources.zip");
}
