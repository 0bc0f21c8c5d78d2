// Stand-in for Minecraft's chunk map: synchronize flushes pending chunk IO, of which there is none here.
package net.minecraft.server.level;

public final class ChunkMap {
    private int synchronizations;

    public void synchronize(boolean flush) {
        synchronizations++;
    }

    public int synchronizations() {
        return synchronizations;
    }
}
