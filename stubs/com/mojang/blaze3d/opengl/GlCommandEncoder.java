// Stand-in for Minecraft's OpenGL command encoder: presentTexture presents the frame into the window's back
// buffer; the caller flips the window afterwards, as the game does.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTextureView;

public class GlCommandEncoder {
    /** Presents the frame in the window; the texture is already the window's back buffer here. */
    public void presentTexture(long windowHandle, GpuTextureView texture, int polygonModeIndex, int presentationIntervalIndex) {
    }
}
