// Stand-in for Minecraft's mipmap strategy: only what the mod calls.
package net.minecraft.client.renderer.texture;

public enum MipmapStrategy {
    MEAN
}
