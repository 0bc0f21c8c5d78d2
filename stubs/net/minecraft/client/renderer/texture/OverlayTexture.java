// Stand-in for Minecraft's overlay texture: only the "no overlay" coordinates the mod passes.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10, packed as v << 16 | u. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
