/*
 * Drives the garage screen on the host's client. Widgets are found by label prefix and clicked one
 * pixel inside their corner. Rendering is read back as an image whose exact colours show selection
 * bars, text spans, placeholder models and route maps. Server state comes in through sync with a
 * JSON string, and menu scores show which id each click sent. The host is static and shared, so
 * each test joins and resets the start state first, then closes the screen and disconnects after.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import standin.IntegratedHost;

class GarageScreenTest {
	static final IntegratedHost host = new IntegratedHost();
	/**
	 * ARGB colours the screen draws for selection and route, muted text, and the start marker.
	 */
	static final int ACCENT = 0xFF63B9FF, MUTED = 0xFFB5C9E0, SIGNAL = 0xFFFF7A5C;

	@BeforeEach
	void join() {
		host.join("Driver", 552.5, 528.5);
		for (String name : new String[] {"apex_seen", "apex_menu", "apex_start_state"})
			host.server.getScoreboard().addObjective(name);
		// The start state is set to 0 so each test begins with no start in progress.
		score("apex_start_state", 0);
	}

	@AfterEach
	void leave() {
		host.client.gui.setScreen(null);
		host.disconnect();
	}

	/**
	 * Returns the player's score on the objective, setting it first when a value is passed.
	 */
	static int score(String objective, int... set) {
		var board = host.server.getScoreboard();
		var score = board.getOrCreatePlayerScore(host.player, board.getObjective(objective));
		if (set.length > 0) score.set(set[0]);
		return score.get();
	}

	static Screen open(int width, int height, int tab) {
		// The scaled size is set before the screen opens so its layout is built for that size.
		host.client.getWindow().setGuiScaledSize(width, height);
		host.client.gui.setScreen(new GarageScreen(tab));
		return host.client.gui.screen();
	}

	static AbstractWidget widget(String label) {
		// Takes the first child whose text starts with the label, and throws
		// NoSuchElementException when there is none, which the tests use to show a card is on
		// another page.
		return host.client.gui.screen().children().stream().map(AbstractWidget.class::cast)
				.filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
	}

	static void click(String label) {
		AbstractWidget widget = widget(label);
		host.client.gui.screen().mouseClicked(widget.getX() + 1, widget.getY() + 1);
	}

	static BufferedImage draw() {
		Screen screen = host.client.gui.screen();
		var graphics = new GuiGraphicsExtractor(screen.width, screen.height);
		// The mouse at (-1, -1) means no widget counts as hovered while pixels are read.
		screen.extractRenderState(graphics, -1, -1, 0);
		return graphics.image();
	}

	/** A selected tab or card shows its accent bar. */
	static boolean lit(String label) {
		AbstractWidget widget = widget(label);
		return draw().getRGB(widget.getX() + 2, widget.getY() + 2) == ACCENT;
	}

	/** How many glyph cells the text of this colour on the line at y spans (right of the screen's accent edge). */
	static int text(int y, int color) {
		BufferedImage image = draw();
		int first = -1, last = -1;
		// Scans row y + 3 from x 4 and assumes 6-pixel glyph cells. For example, the first match
		// at 10 and the last at 24 give (24 - 10) / 6 + 1 = 3.
		for (int x = 4; x < image.getWidth(); x++)
			if (image.getRGB(x, y + 3) == color) {
				if (first < 0) first = x;
				last = x;
			}
		return first < 0 ? 0 : (last - first) / 6 + 1;
	}

	static int placeholder(String model) {
		// The expected colour for a model id: the low 24 bits of the id string's hash, made fully
		// opaque.
		return 0xFF000000 | Identifier.fromNamespaceAndPath("dordetia", model).toString().hashCode() & 0xFFFFFF;
	}

	@Test
	void cardsSendTheirIdsAndTheServersStateReplacesTheChoice() {
		open(800, 450, 0);
		// The click lights the card straight away and the server scores id 2 on the next tick. The
		// state that arrives three ticks later names Waterfront GP, so Crownfield goes dark.
		click("Crownfield GP / Lap: 769 m");
		assertTrue(lit("Crownfield GP"));
		host.tick();
		assertEquals(2, score("apex_menu"));
		host.tick(3);
		assertFalse(lit("Crownfield GP"));
		assertTrue(lit("Waterfront GP"));
		// Each row gives the tab, a card label prefix and the menu id that click must score.
		Object[][] picks = {{"CIRCUITS", "Azure Harbor GP / Lap: 1339 m", 1}, {"CIRCUITS", "Desert GP", 8},
				{"CARS", "Vela Racing / Team car", 9}, {"CARS", "Orbit Racing", 16}, {"RACE", "4 cars", 17},
				{"RACE", "11 cars", 19}, {"RACE", "1 lap", 20}, {"RACE", "5 laps", 22}, {"RACE", "Practice", 23},
				{"RACE", "Pro", 25}, {"HELMETS", "Ember / Glowing coals", 28}, {"HELMETS", "Storm", 35},
				{"SUITS", "Ember Red / Glowing coals", 36}, {"SUITS", "Storm Grey", 43}, {"PITS", "Off", 45}, {"PITS", "On", 46}};
		for (Object[] pick : picks) {
			click((String) pick[0]);
			click((String) pick[1]);
			host.tick();
			assertEquals(pick[2], score("apex_menu"), (String) pick[1]);
		}
	}

	@Test
	void startRequestsLockTheScreenUntilTheirReply() {
		Screen screen = open(427, 240, -1);
		click("START");
		// START disables every widget and shows the preparing text at y 191.
		assertTrue(screen.children().stream().noneMatch(w -> ((AbstractWidget) w).active));
		assertEquals("Preparing your race... Loading grid and cars.".length(), text(191, ACCENT));
		host.tick(4);
		// A reply to another request leaves the screen open.
		GarageScreen.sync("{\"request\":44,\"start\":2}");
		assertSame(screen, host.client.gui.screen());
		assertEquals(26, score("apex_menu"));
		// A start state of -1 turns the next reply into the failure message and unlocks the
		// widgets.
		score("apex_start_state", -1);
		host.tick();
		assertEquals("Grid loading failed. Select START RACE to retry.".length(), text(191, MUTED));
		assertTrue(screen.children().stream().allMatch(w -> ((AbstractWidget) w).active));
		click("START");
		host.tick();
		// A reply to 26 with start 2 closes the screen.
		GarageScreen.sync("{\"request\":26,\"start\":2}");
		assertNull(host.client.gui.screen());

		// A key press made while the screen is open must not leave this mapping held once the
		// screen closes.
		KeyMapping held = new KeyMapping("key.test.held", 87, KeyMapping.Category.register(Identifier.fromNamespaceAndPath("test", "keys")));
		open(427, 240, 5);
		score("apex_start_state", 0);
		// A city card sends its track, 3, and then request 44 on the following tick.
		click("Palmline GP / CITY / FREE DRIVE");
		host.tick();
		assertEquals(3, score("apex_menu"));
		host.tick();
		assertEquals(44, score("apex_menu"));
		assertEquals("Preparing your city... Loading car and streets.".length(), text(191, ACCENT));
		score("apex_start_state", 3);
		KeyMapping.click(87);
		host.tick(2);
		assertNull(host.client.gui.screen());
		assertFalse(held.isDown());
	}

	@Test
	void narrowWindowsPageTheGridTabs() {
		open(427, 240, 0);
		// At 427 by 240 the circuits are split into pages, with Vellora on the second and Azure
		// Harbor only on the first. At 800 by 450 they all fit and there is no paging.
		assertFalse(widget("Previous page").active);
		assertThrows(NoSuchElementException.class, () -> widget("Vellora GP"));
		click("Next page");
		widget("Desert GP");
		assertFalse(widget("Next page").active);
		assertTrue(widget("Previous page").active);
		assertThrows(NoSuchElementException.class, () -> widget("Azure Harbor GP"));
		open(800, 450, 0);
		widget("Azure Harbor GP");
		widget("Desert GP");
		assertThrows(NoSuchElementException.class, () -> widget("Next page"));
		click("BACK TO DRIVE");
		assertNull(host.client.gui.screen());
	}

	@Test
	void showroomShowsTheChosenKitWithLinksAndCarChips() {
		open(800, 450, -1);
		// The synced kit sets the helmet and suit images. Clicking Noctis shows its car
		// placeholder at once and scores 15 on the next tick.
		GarageScreen.sync("{\"team\":0,\"helmet\":2,\"suit\":5}");
		click("Select Noctis Racing");
		BufferedImage image = draw();
		GarageLayout layout = GarageLayout.of(800, 450);
		assertEquals(placeholder("garage/car/noctis"), image.getRGB(layout.left() + layout.heroWidth() / 2, layout.bottom() - 100));
		assertEquals(placeholder("garage/helmet_forest"), image.getRGB(layout.sideLeft() + layout.sideWidth() / 4, layout.top() + 40));
		assertEquals(placeholder("garage/suit_citrus"), image.getRGB(layout.sideLeft() + layout.sideWidth() * 3 / 4, layout.top() + 40));
		host.tick();
		assertEquals(15, score("apex_menu"));
		// The showroom links switch to the matching tab, which lights up.
		click("Select helmet");
		assertTrue(lit("HELMETS"));
		click("SHOWROOM");
		click("Select racing suit");
		assertTrue(lit("SUITS"));
		open(427, 240, -1);
		click("Choose your car");
		assertTrue(lit("CARS"));
	}

	@Test
	void pitsTabWordsTheRivalPitStatus() {
		open(427, 240, 6);
		// Each case pairs a synced state with the status line it must show, checked by the length
		// of the muted text run.
		String[][] cases = {
				{"{\"track\":6,\"laps\":3,\"rival_pits\":0,\"rival_pits_available\":0}", "OFF (only works at Azure Harbor with 3 or 5 laps)"},
				{"{\"track\":0,\"laps\":1,\"rival_pits\":1,\"rival_pits_available\":0}", "ON, but only works at Azure Harbor with 3 or 5 laps"},
				{"{\"track\":0,\"laps\":3,\"rival_pits\":1,\"rival_pits_available\":0}", "ON, waiting for the server to confirm"},
				{"{\"track\":0,\"laps\":5,\"rival_pits\":0,\"rival_pits_available\":1}", "OFF for the next race grid"}};
		for (String[] status : cases) {
			GarageScreen.sync(status[0]);
			assertEquals(status[1].length(), text(GarageLayout.of(427, 240).top() + 17, MUTED), status[1]);
		}
	}

	@Test
	void circuitCardsDrawTheirRouteMapAndStartMarker() {
		Screen screen = open(800, 450, 0);
		BufferedImage image = draw();
		Set<Set<Integer>> maps = new HashSet<>();
		// At 800 by 450 children 8 to 15 are the eight circuit cards. Each needs 25 marker pixels
		// and more than 100 route pixels, and no two routes may match.
		for (var child : screen.children().subList(8, 16)) {
			AbstractWidget card = (AbstractWidget) child;
			Set<Integer> route = new HashSet<>();
			int marker = 0;
			for (int y = 7; y < card.getHeight() - 31; y++)
				for (int x = 8; x < card.getWidth() - 8; x++) {
					int rgb = image.getRGB(card.getX() + x, card.getY() + y);
					if (rgb == SIGNAL) marker++;
					// The value y * 1000 + x packs a pixel into one int, which stays unique while
					// card widths are under 1000.
					if (rgb == ACCENT) route.add(y * 1000 + x);
				}
			assertEquals(25, marker);
			assertTrue(route.size() > 100);
			maps.add(route);
		}
		assertEquals(8, maps.size());
	}

	@Test
	void routeRasterAndPreviewFitPlaceShapesInTheirBoxes() {
		double[][] route = {{0, 0}, {7, 7}, {7, 7}, {1, 0}, {7, 7}, {7, 7}, {4, 0}, {9, 9}};
		assertArrayEquals(new int[][] {{4, 3}, {4, 3, 7, 4}, {8, 3, 10, 4}, {4, 4, 7, 5}, {8, 4, 10, 5}},
				RouteRaster.build(route, 17, 15));
		// The flag changes only the second coordinate (72 against 47). Bounds twice as wide halve
		// the scale, from 46 / 16 to 46 / 32.
		assertEquals(new PreviewFit(12, 72, 46 / 16f), PreviewFit.of(-0.5, -0.5, 0.5, 0.5, 10, 20, 50, 100, true));
		assertEquals(new PreviewFit(12, 47, 46 / 16f), PreviewFit.of(-0.5, -0.5, 0.5, 0.5, 10, 20, 50, 100, false));
		assertEquals(new PreviewFit(0.5f, 47, 46 / 32f), PreviewFit.of(0, -1, 2, 0, 10, 20, 50, 100, false));
	}
}
