/*
 * Checks that the level loading screen, the loading overlay and the progress screen draw the same
 * artwork: a dark picture at the top, a gradient below it, a bar whose fill tracks progress, a
 * title and a caption. Each is rendered into a 427x240 image. assertArtwork then counts pixels of
 * the exact known colours on fixed rows.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class LoadingArtworkTest {
	/** The placeholder's colour; on 427x240 the bar is 360 wide at y 214, the title 31 and the caption 15 above. */
	private static final int PICTURE = 0xFF101824, BAR = 0xFF66E8C4, TITLE = 0xFFE7F0F9, CAPTION = 0xFFB8CAD7;

	private static BufferedImage draw(Consumer<GuiGraphicsExtractor> pass) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
		pass.accept(graphics);
		return graphics.image();
	}

	private static BufferedImage draw(Screen screen) {
		// The screen is set on the client before drawing so it is drawn as the current screen.
		Minecraft.getInstance().gui.setScreen(screen);
		return draw(graphics -> screen.extractRenderState(graphics, 0, 0, 0));
	}

	private static IntStream pixels(BufferedImage image, int y, int color) {
		// Counts the pixels on row y that exactly match the colour.
		return IntStream.range(0, 427).filter(x -> image.getRGB(x, y) == color);
	}

	/** The picture above the gradient, the bar's fill, and the title and caption, 5 pixels a glyph. */
	private static void assertArtwork(BufferedImage image, int fill, boolean title, String caption) {
		assertEquals(PICTURE, image.getRGB(0, 0));
		// The bottom-left pixel must differ from the picture colour, which shows the gradient
		// reaches the bottom.
		assertNotEquals(PICTURE, image.getRGB(0, 239));
		assertEquals(fill, pixels(image, 214, BAR).count());
		assertEquals(title ? 75 : 0, pixels(image, 183, TITLE).count());
		// Spaces draw nothing. For example, "Preparing your world  10%" has 21 other characters
		// and so 105 caption pixels.
		assertEquals(5 * caption.replace(" ", "").length(), pixels(image, 199, CAPTION).count());
	}

	@Test
	void theThreeLoadingScreensDrawTheArtworkRegisteredAtStartUp() {
		LevelLoadTracker tracker = new LevelLoadTracker();
		tracker.setProgress(0.5f);
		// The screen's smoothed progress is 0.1 on its first frame.
		assertArtwork(draw(new LevelLoadingScreen(tracker)), 36, true, "Preparing your world  10%");
		// The overlay draws only the bar: 0.25 of 360 is 90, with no title and no caption.
		assertArtwork(draw(graphics -> new LoadingOverlay(() -> 0.25).extractRenderState(graphics, 0, 0, 0)), 90, false, "");
		ProgressScreen progress = new ProgressScreen(false);
		progress.progressStart(Component.literal("Saving world"));
		progress.progressStagePercentage(45);
		// 45% of 360 is 162.
		assertArtwork(draw(progress), 162, true, "Working...  45%");
	}

	@Test
	void unknownProgressMovesASegmentAndAStoppedProgressScreenDrawsNothing() throws InterruptedException {
		LevelLoadingScreen world = new LevelLoadingScreen(new LevelLoadTracker());
		BufferedImage first = draw(world);
		// With unknown progress the bar shows a 72-pixel segment, one fifth of 360.
		assertArtwork(first, 72, true, "Preparing your world");
		Thread.sleep(100);
		// After 100 ms the segment's leftmost pixel must have moved.
		assertNotEquals(pixels(first, 214, BAR).min(), pixels(draw(world), 214, BAR).min());
		ProgressScreen progress = new ProgressScreen(false);
		// A progress screen with nothing started shows the world-loading caption.
		assertArtwork(draw(progress), 72, true, "Preparing your world");
		progress.stop();
		// Once stopped, the screen leaves even the top row without any picture pixels.
		assertEquals(0, pixels(draw(progress), 0, PICTURE).count());
	}
}
