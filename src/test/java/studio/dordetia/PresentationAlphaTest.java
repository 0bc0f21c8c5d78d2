/*
 * Opens a hidden 64x36 GLFW window and presents two frames through GlCommandEncoder. It checks
 * that exactly one APEX_PRESENTATION_ALPHA line is printed, reporting enabled=false with the os,
 * arch and GL renderer. The test is skipped when no DISPLAY is set, and GLFW is terminated in the
 * finally block whether or not the checks pass.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.opengl.GlCommandEncoder;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;

class PresentationAlphaTest {
	@Test
	void theFirstPresentationReportsThatTheAlphaClearIsOffHere() throws Exception {
		// .ci/run starts an X display (Xvfb, Mesa's software GL); without one there is no GL context.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		assertTrue(GLFW.glfwInit());
		try {
			GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
			long window = GLFW.glfwCreateWindow(64, 36, "APEX", 0, 0);
			assertNotEquals(0, window);
			GLFW.glfwMakeContextCurrent(window);
			GL.createCapabilities();
			GlCommandEncoder encoder = new GlCommandEncoder();
			String out = DuplicateWorldPackTest.printed(() -> {
				// Two frames are presented but only one line is expected, so the report must be
				// printed only on the first presentation.
				for (int frame = 0; frame < 2; frame++) {
					encoder.presentTexture(window, new GpuTextureView(0, 64, 36), 0, 0);
					GLFW.glfwSwapBuffers(window);
				}
				return null;
			});
			assertEquals("APEX_PRESENTATION_ALPHA enabled=false, os=linux, arch=" + System.getProperty("os.arch")
				+ ", renderer=" + GL11C.glGetString(GL11C.GL_RENDERER) + System.lineSeparator(), out);
		} finally {
			GLFW.glfwTerminate();
		}
	}
}
