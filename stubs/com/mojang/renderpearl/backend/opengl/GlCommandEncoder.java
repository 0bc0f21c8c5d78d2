// Stand-in for Minecraft's OpenGL command encoder: presentTexture shows the frame by swapping the GLFW window's buffers.
package com.mojang.renderpearl.backend.opengl;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.lwjgl.glfw.GLFW;

public class GlCommandEncoder {
    private int presentations;

    /** Presents the frame in the window; the texture is already the window's back buffer here. */
    public void presentTexture(long windowHandle, GpuTextureView texture, int polygonModeIndex, int presentationIntervalIndex) {
        GLFW.glfwSwapBuffers(windowHandle);
        presentations++;
    }

    /** How many frames this encoder presented. */
    public int presentations() {
        return presentations;
    }
}
