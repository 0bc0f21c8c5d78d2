// Stand-in for the GPU texture view the presentation call takes: a plain GL texture name and its size.
package com.mojang.blaze3d.textures;

public record GpuTextureView(int glId, int width, int height) {
}
