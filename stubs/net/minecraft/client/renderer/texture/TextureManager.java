// Stand-in for Minecraft's texture manager: registerAndLoad loads a texture's contents at once and keeps it by id.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureManager {
    private final Map<Identifier, ReloadableTexture> textures = new HashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public void registerAndLoad(Identifier id, ReloadableTexture texture) {
        textures.put(id, texture);
        try {
            texture.apply(texture.loadContents(resources));
        } catch (IOException failure) {
            System.err.println("Failed to load texture " + id + ": " + failure.getMessage());
        }
    }

    /** The registered texture, or null. */
    public ReloadableTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
