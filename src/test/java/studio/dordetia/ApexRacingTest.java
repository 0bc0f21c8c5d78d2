/*
 * Tests how race cars and menu items are handled on a server run by an in-process host. Menu items
 * are moved into their hotbar slots every twentieth tick. A car joins the active set on its tenth
 * tick and then holds chunk tickets around itself and around a point ahead. Finished and showcase
 * cars stay out of that set, and stopping the server empties it. JUnit makes a new instance for
 * each test, so each test gets a fresh host.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueOutput;

import standin.IntegratedHost;

class ApexRacingTest {
	private final IntegratedHost host = new IntegratedHost();
	private final ServerChunkCache chunks = host.overworld().getChunkSource();

	/**
	 * Places the car on the fixed row z 528.5 before adding it to the world, so the server's first
	 * view of it is already at the test position.
	 */
	private RaceCar car(double x, String tag) {
		RaceCar car = ApexRacing.CAR.create(host.overworld());
		car.snapTo(x, -59, 528.5, 0, 0);
		car.addTag(tag);
		host.overworld().addFreshEntity(car);
		return car;
	}

	/**
	 * Saves the car and reads one integer back, giving -1 when the key is absent, so counters the
	 * car keeps can be checked without accessors.
	 */
	private static int saved(RaceCar car, String key) {
		ValueOutput output = new ValueOutput();
		car.saveWithoutId(output);
		return output.asInput().getIntOr(key, -1);
	}

	@Test
	void menuItemsMoveIntoTheirHotbarSlotsOnceASecond() {
		var inventory = host.join("Driver", 552.5, 528.5).getInventory();
		// teams1 is already in the hotbar, and only the first circuits moves
		List<ItemStack> items = Stream.of("", "speed", "teams1", "circuits", "circuits").map(kids -> GarageNetworkTest.paper(1, kids, false)).toList();
		// The end slots checked afterwards are 20, 4, 7, 0 and 31, so the plain item and the speed
		// item swap, and only the first circuits item moves, into slot 0.
		int[] slots = {4, 20, 7, 30, 31};
		for (int i = 0; i < 5; i++) inventory.setItem(slots[i], items.get(i));
		// After 19 ticks nothing has moved yet; the move lands on the twentieth tick.
		host.tick(19);
		assertSame(items.get(1), inventory.getItem(20));
		host.tick();
		for (int i = 0; i < 5; i++) assertSame(items.get(i), inventory.getItem(new int[] {20, 4, 7, 0, 31}[i]));
		assertTrue(inventory.getItem(30).isEmpty());
		assertEquals(2, host.player.inventoryMenu.broadcasts());
	}

	@Test
	void anActiveCarKeepsTicketsAtItsChunkAndAheadEachServerTick() {
		RaceCar car = car(552.5, "plain");
		// Nine ticks are not enough to register the car; the tenth tick adds it and loads its
		// chunks.
		host.tick(9);
		assertFalse(ApexRacing.activeCars().contains(car));
		assertNull(chunks.getChunkNow(38, 39));
		host.tick();
		assertTrue(ApexRacing.activeCars().contains(car));
		// radius 4 around chunk (34, 33) and around the chunk 32 blocks ahead, (34, 35)
		assertNotNull(chunks.getChunkNow(30, 29));
		assertNotNull(chunks.getChunkNow(38, 39));
		// The car at x 552.5 is in chunk x 34, and radius 4 reaches chunk x 38, so chunk x 39
		// stays unloaded.
		assertNull(chunks.getChunkNow(39, 39));
		// At 3000.5 the car is in chunk (187, 187) and the point ahead is in (187, 189). The new
		// tickets appear only on the fifth tick after the move, and (191, 193) is the far corner
		// of radius 4 around the point ahead.
		car.setPos(3000.5, -59, 3000.5);
		host.tick(4);
		assertNull(chunks.getChunkNow(187, 187));
		host.tick();
		assertNotNull(chunks.getChunkNow(191, 193));
	}

	@Test
	void carsLeaveTheMapWhenRemovedOrFinishedAndRequestAheadOnlyOnChange() {
		// The bm_ai_finished and bm_showcase tags keep those two cars out of the active set.
		RaceCar kept = car(552.5, "plain"), gone = car(600.5, "plain"), finished = car(700.5, "bm_ai_finished"), showcase = car(800.5, "bm_showcase");
		host.tick(10);
		assertEquals(List.of(true, true, false, false), List.of(kept, gone, finished, showcase).stream().map(ApexRacing.activeCars()::contains).toList());
		// After its chunk is unloaded, the kept car loads it again, which makes two refreshes. The
		// ahead point has not moved, so it still counts one request.
		chunks.unload(34, 33);
		gone.discard();
		host.tick(5);
		assertEquals(List.of(true, false), List.of(kept, gone).stream().map(ApexRacing.activeCars()::contains).toList());
		assertNotNull(chunks.getChunkNow(34, 33));
		assertEquals(List.of(2, 1), List.of(saved(kept, "ChunkRefreshes"), saved(kept, "ChunkRequests")));
		// Turning the car moves its ahead point, which gives a second request.
		kept.setYRot(90);
		host.tick(5);
		assertEquals(2, saved(kept, "ChunkRequests"));
		host.server.stopServer();
		assertTrue(ApexRacing.activeCars().isEmpty());
	}

	@Test
	void ioKickStaysOffWithoutItsProperty() {
		host.join("Driver", 552.5, 528.5).setPos(5000, -59, 5000);
		host.tick(40);
		// With its property unset, a distant player over 40 ticks causes no chunk map
		// synchronizations.
		assertEquals(0, chunks.chunkMap.synchronizations());
	}
}
