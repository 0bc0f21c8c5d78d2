/*
 * Makes the presented window image opaque on one platform combination by clearing only the alpha
 * channel to 1 after each texture presentation. The platform check runs on the first presentation
 * and is cached in static flags shared by every encoder instance. Later calls reuse that result
 * and do GL work only when it is true and the default framebuffer is bound.
 */
package studio.dordetia.mixin;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.mojang.blaze3d.opengl.GlCommandEncoder", remap = false)
public abstract class PresentationAlphaMixin {
  /**
   * Set before querying, so the check never repeats, even if it yields false or a query throws.
   */
  @Unique
  private static boolean apex$checkedPresentation;

  @Unique
  private static boolean apex$opaquePresentation;

  @Inject(method = "presentTexture(JLcom/mojang/blaze3d/textures/GpuTextureView;II)V", at = @At("RETURN"))
  private void apex$opaquePresentation(long windowHandle, GpuTextureView texture, int polygonModeIndex, int presentationIntervalIndex, CallbackInfo ci) {
    if (!apex$checkedPresentation) {
      apex$checkedPresentation = true;
      String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
      String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
      String renderer = GL11C.glGetString(GL11C.GL_RENDERER);
      String version = GL11C.glGetString(GL11C.GL_VERSION);
      // Needs Windows, an ARM64 arch under either name, a renderer string containing D3D12 and a
      // version string containing Mesa. Null strings from glGetString turn it off.
      apex$opaquePresentation = os.startsWith("windows") && (arch.equals("aarch64") || arch.equals("arm64"))
          && renderer != null && renderer.contains("D3D12") && version != null && version.contains("Mesa");
      // Printed once, the first time any encoder presents.
      System.out.println("APEX_PRESENTATION_ALPHA enabled=" + apex$opaquePresentation + ", os=" + os + ", arch=" + arch + ", renderer=" + renderer);
    }
    // Only touches the default framebuffer (draw framebuffer binding 0)
    if (!apex$opaquePresentation || GL11C.glGetInteger(GL30C.GL_DRAW_FRAMEBUFFER_BINDING) != 0) return;

    // Force the alpha channel to 1 so the presented image is opaque, keeping the previous clear color
    try (MemoryStack stack = MemoryStack.stackPush()) {
      // Stack allocation is released when the try-with-resources block closes.
      FloatBuffer clearColor = stack.mallocFloat(4);
      GL11C.glGetFloatv(GL11C.GL_COLOR_CLEAR_VALUE, clearColor);
      // Only alpha is writable during the clear, so the color the frame already holds is
      // untouched.
      GL11C.glColorMask(false, false, false, true);
      try {
        GL11C.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT);
      } finally {
        // Runs even if the clear throws. It restores the saved clear color and reopens all
        // channels, so later drawing isn't left with an alpha-only mask.
        GL11C.glClearColor(clearColor.get(0), clearColor.get(1), clearColor.get(2), clearColor.get(3));
        GL11C.glColorMask(true, true, true, true);
      }
    }
  }
}
