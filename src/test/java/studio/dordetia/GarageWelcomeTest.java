/*
 * Tests the client garage screen: the G key opening it, a welcome that opens it once the apex_seen
 * scoreboard state arrives, the schedule on which the welcome asks for that state, a disconnect
 * cancelling the welcome, and tagged paper items opening one tab. The host is imported statically
 * from GarageScreenTest, so every test shares it. join puts the player at a fixed spot and sets
 * apex_seen. leave runs after each test so that the next join starts with no screen and no
 * connection.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.dordetia.GarageScreenTest.host;
import static studio.dordetia.GarageScreenTest.score;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.lwjgl.glfw.GLFW;

class GarageWelcomeTest {
	/**
	 * Creates the apex_seen objective with the given score. The welcome tests treat 1 as the state
	 * that opens the screen and 0 as one that does not.
	 */
	static void join(int apex) {
		host.join("Driver", 552.5, 528.5);
		host.server.getScoreboard().addObjective("apex_seen");
		score("apex_seen", apex);
	}

	@AfterEach
	void leave() {
		// The screen is cleared before disconnecting so that one test's screen is never seen by
		// the next. welcomeAsksEveryTwentyCountedTicksUntilTick200 also calls this inside its loop
		// to reset between runs.
		host.client.gui.setScreen(null);
		host.disconnect();
	}

	@Test
	void garageKeyOpensTheShowroomAndAsksForStateOnlyWithoutAScreen() {
		join(0);
		host.server.getScoreboard().addObjective("apex_track");
		score("apex_track", 2);
		KeyMapping.click(GLFW.GLFW_KEY_G);
		host.tick();
		var shown = host.client.gui.screen();
		assertTrue(GarageScreenTest.lit("HOME"));
		// The accent-coloured text on row 240 - 62 is counted and compared to the length of the
		// header string.
		assertEquals("Palmline GP  /  Car: Vela Racing".length(), GarageScreenTest.text(240 - 62, GarageScreenTest.ACCENT));
		KeyMapping.click(GLFW.GLFW_KEY_G);
		host.tick();
		// A second press while the screen is open keeps the same instance and does not stack a new
		// one.
		assertSame(shown, host.client.gui.screen());
		shown.onClose();
		host.tick();
		assertNull(host.client.gui.screen());
		// With the networking connection set to null, the key opens no screen.
		ClientPlayNetworking.connect(null);
		KeyMapping.click(GLFW.GLFW_KEY_G);
		host.tick();
		assertNull(host.client.gui.screen());
	}

	@Test
	void welcomeOpensOnTheFirstApexStateFromCountedTick40() {
		join(1);
		ClientLevel level = host.client.level;
		// Ticks with no client level are not counted. After the 25 ticks without a level and 39
		// counted ticks, the state already sent must still wait for counted tick 40.
		host.client.level = null;
		host.tick(25);
		host.client.level = level;
		host.tick(39);
		GarageNetwork.send(host.player);
		assertNull(host.client.gui.screen());
		host.tick();
		assertTrue(GarageScreenTest.lit("HOME"));
	}

	@Test
	void welcomeAsksEveryTwentyCountedTicksUntilTick200() {
		// Each run is {ticks before apex_seen turns 1, ticks until the check, 1 if the screen
		// should open}. A state set at tick 41 is picked up 19 ticks later at tick 60. A state set
		// at tick 199 is picked up at tick 200. A state set at tick 200 opens nothing within 60
		// ticks.
		int[][] runs = {{41, 19, 1}, {199, 1, 1}, {200, 60, 0}};
		for (int[] run : runs) {
			join(0);
			host.tick(run[0]);
			score("apex_seen", 1);
			host.tick(run[1] - 1);
			assertNull(host.client.gui.screen());
			host.tick();
			assertEquals(run[2] == 1, host.client.gui.screen() instanceof GarageScreen);
			leave();
		}
	}

	@Test
	void disconnectEndsTheWelcome() {
		join(1);
		host.tick(30);
		// The event is fired directly with a fresh listener at tick 30. With apex_seen already 1,
		// the welcome would otherwise open at counted tick 40.
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(host.client), host.client);
		host.tick(60);
		assertNull(host.client.gui.screen());
	}

	@Test
	void menuItemsOpenTheirTabOnTheNextClientTick() {
		join(0);
		// Each pair maps the bm_kids string in a held paper's custom data to the tab that should
		// light. "other" has no tab, so the use passes and no screen opens.
		String[][] items = {{"circuits", "CIRCUIT"}, {"teams1", "CARS"}, {"teams2", "HELMET"}, {"format", "SUITS"},
				{"speed", "RACE"}, {"play", "EXPLORE"}, {"other", null}};
		for (String[] item : items) {
			CompoundTag tag = new CompoundTag();
			tag.putString("bm_kids", item[0]);
			ItemStack stack = new ItemStack(Items.PAPER);
			stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
			host.client.player.getInventory().setItem(0, stack);
			InteractionResult result = UseItemCallback.EVENT.invoker().interact(host.client.player, host.client.level, InteractionHand.MAIN_HAND);
			// The use callback itself opens nothing; the screen appears on the next client tick.
			assertNull(host.client.gui.screen());
			host.tick();
			if (item[1] == null) {
				assertEquals(InteractionResult.PASS, result);
				assertNull(host.client.gui.screen());
			} else {
				assertEquals(InteractionResult.SUCCESS, result);
				assertInstanceOf(GarageScreen.class, host.client.gui.screen());
				assertTrue(GarageScreenTest.lit(item[1]), item[1]);
			}
			host.client.gui.setScreen(null);
		}
	}
}
