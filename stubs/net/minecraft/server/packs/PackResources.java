// Stand-in for Minecraft's resource pack: an id and its root files.
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources {
    String packId();

    /** The file at the pack's root, or null when it has none. */
    IoSupplier<InputStream> getRootResource(String... path);
}
