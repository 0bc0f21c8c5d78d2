/*
 * Derives the garage screen's panel geometry from the screen size: a centred column at most 760
 * wide, between a fixed 80 top and a bottom 72 above the screen edge.
 */
package studio.dordetia;

public record GarageLayout(int left, int width, int top, int bottom, int columns,
		int cardHeight, int heroWidth, int sideLeft, int sideWidth, boolean collectionStrip) {
	public static GarageLayout of(int screenWidth, int screenHeight) {
		int width = Math.min(screenWidth - 24, 760);
		int left = (screenWidth - width) / 2;
		int top = 80;
		int bottom = screenHeight - 72;
		int height = bottom - top;
		// Example: a 1000-wide screen gives width 760 and left 120, so heroWidth is 750*64/100 =
		// 480 and the side panel gets 270 after the 10 gap.
		int heroWidth = (width - 10) * 64 / 100;
		return new GarageLayout(left, width, top, bottom, width >= 500 ? 4 : 2,
				Math.max(30, Math.min(110, (height - 8) / 2)), heroWidth,
				left + heroWidth + 10, width - heroWidth - 10, height >= 190);
	}

	public int height() {
		return bottom - top;
	}
}
