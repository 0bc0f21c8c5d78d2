// Stand-in for Minecraft's zip-file resource pack: root files read from the zip.
package net.minecraft.server.packs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.resources.IoSupplier;

public final class FilePackResources implements PackResources {
    private final String id;
    private final Path file;

    public FilePackResources(String id, Path file) {
        this.id = id;
        this.file = file;
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        String name = String.join("/", path);
        // Each call opens the zip and reads the whole entry at once, whereas Minecraft keeps the
        // zip open and reads the entry only when the supplier is called.
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) return null;
            byte[] bytes;
            try (InputStream input = zip.getInputStream(entry)) {
                bytes = input.readAllBytes();
            }
            return () -> new ByteArrayInputStream(bytes);
        } catch (IOException exception) {
            return null;
        }
    }
}
