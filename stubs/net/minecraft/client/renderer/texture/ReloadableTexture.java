// Stand-in for Minecraft's reloadable texture: loadContents gives its picture, which the texture manager keeps.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class ReloadableTexture {
    private final Identifier resourceId;
    private NativeImage image;

    public ReloadableTexture(Identifier resourceId) {
        this.resourceId = resourceId;
    }

    public abstract TextureContents loadContents(ResourceManager manager) throws IOException;

    /** Takes the loaded picture, as an upload would. */
    public void apply(TextureContents contents) {
        this.image = contents.image();
    }

    /** The loaded picture, or null before a load succeeded. */
    public NativeImage image() {
        return image;
    }
}
