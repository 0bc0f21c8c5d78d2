// Stand-in for the GPU texture view the presentation call takes: a plain GL texture name and its size.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(int glId, int width, int height) {
}
