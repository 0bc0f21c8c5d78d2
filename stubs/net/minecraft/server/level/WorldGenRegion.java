// Stand-in for Minecraft's generation region: the level a chunk is generated in.
package net.minecraft.server.level;

public final class WorldGenRegion {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }
}
