// Stand-in for Minecraft's server/world pack source: keeps the packs pushed to it, in order.
package net.minecraft.client.resources.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DownloadedPackSource {
    private final List<Path> loaded = new ArrayList<>();

    public void pushLocalPack(Path pack) {
        loaded.add(pack);
    }

    /** The packs loaded so far, in order. */
    public List<Path> loadedPacks() {
        return List.copyOf(loaded);
    }
}
