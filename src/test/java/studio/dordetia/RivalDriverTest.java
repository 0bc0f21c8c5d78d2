/*
 * Tests AI rivals: two laps of crownfield with a save and reload mid-race, waiting on a grid,
 * avoiding a parked car, reversing away from a wall, and a finished rival parking only on a dry,
 * free slot. race() reads the BmRacing child of a car's save data. readBack swaps a car for a
 * freshly loaded copy; HarborPitDetourTest uses both.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.dordetia.RaceCarTest.car;
import static studio.dordetia.RaceCarTest.reload;
import static studio.dordetia.RaceCarTest.saved;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import standin.IntegratedHost;

class RivalDriverTest {
	final IntegratedHost host = new IntegratedHost();
	final ServerLevel level = host.overworld();

	static ValueInput race(RaceCar car) {
		return saved(car).childOrEmpty("BmRacing");
	}

	/** Saved in the middle of a lap and read back as a new entity that drives on. */
	static RaceCar readBack(RaceCar car) {
		// The original is discarded before the copy is added, so the two never share the level.
		RaceCar copy = ApexRacing.CAR.create(car.level());
		copy.load(saved(car));
		car.discard();
		car.level().addFreshEntity(copy);
		return copy;
	}

	@Test
	void rivalLapsCrownfieldAndParksAtItsSlot() {
		// Rank 2 stands 8 blocks behind rank 1's local (52, 28); crownfield's origin is 4000.
		RaceCar rival = car(level, 4044.5, 4028.5, "bm_ai", "bm_ai_running", "bm_ai_2", "bm_circuit_crownfield");
		rival.targetLaps = 2;
		double farthest = 0;
		// The loop runs up to 1500 game ticks. At tick 800 the rival is swapped for a reloaded
		// copy, which must keep its origin, route error, index, laps and diagnostic ticks.
		while (!rival.entityTags().contains("bm_ai_parked") && level.getGameTime() < 1500) {
			host.tick();
			farthest = Math.max(farthest, rival.getX() - 4000.5);
			if (level.getGameTime() == 800) {
				ValueInput state = race(rival), read = race(rival = readBack(rival));
				for (String key : "OriginX OriginZ MaxRouteError".split(" ")) assertEquals(state.getDoubleOr(key, -1), read.getDoubleOr(key, -2));
				for (String key : "Index Laps DiagnosticTicks".split(" ")) assertEquals(state.getIntOr(key, -1), read.getIntOr(key, -2));
			}
		}
		// When the rival finishes, bm_ai_running is gone and it is finished, parked and locked.
		assertEquals(Set.of("bm_ai", "bm_ai_2", "bm_circuit_crownfield", "bm_ai_finished", "bm_ai_parked", "apex_locked"), rival.entityTags());
		assertEquals(2, race(rival).getIntOr("Laps", 0));
		assertTrue(race(rival).getDoubleOr("MaxRouteError", 99) < 4);
		// Its farthest local x must be 230 within 3 blocks.
		assertEquals(230, farthest, 3);
		// Slot 2 of the finished grid: origin + (16, -51), facing +x.
		assertEquals("4016.5 3977.5 -90.0", rival.getX() + " " + rival.getZ() + " " + rival.getYRot());
	}

	@Test
	void rivalWaitsAvoidsAndBacksOut() {
		// Not running: rank 3 on a compact staggered grid brakes to a stop.
		RaceCar waiting = reload(car(level, 552.5, 700.5, "bm_ai", "bm_ai_3", "bm_grid_compact", "bm_grid_staggered"),
				out -> out.putDouble("Speed", 1.0));
		// Running toward a parked car 40 blocks ahead on harbor's start straight, and into a wall.
		RaceCar avoiding = car(level, 552.5, 528.5, "bm_ai", "bm_ai_running", "bm_ai_1");
		RaceCar parked = car(level, 592.5, 528.5);
		// It runs into a stone wall at x 1556 spanning z 524 to 533.
		RaceCar stuck = car(level, 1552.5, 528.5, "bm_ai", "bm_ai_running", "bm_ai_1");
		RaceCarTest.wall(level, 1556, 524, 533);
		double lowest = 0;
		int braking = 0;
		for (int tick = 1; tick <= 200; tick++) {
			host.tick();
			lowest = Math.min(lowest, stuck.getHSpeed());
			if (stuck.braking()) braking++;
			// One reversal of 18 ticks after 30 free ticks and 36 standing still.
			if (tick == 110) assertEquals(18, braking);
			if (tick == 2) assertTrue(waiting.braking());
		}
		ValueInput grid = race(waiting);
		// The grid origin for this rank-3 car is (508.5, 704.1), offset from its spawn by (-44,
		// +3.6).
		assertEquals(552.5 - 44, grid.getDoubleOr("OriginX", 0));
		assertEquals(700.5 + 3.6, grid.getDoubleOr("OriginZ", 0));
		// The waiting car must brake from speed 1.0 to within 0.03 of a stop.
		assertEquals(0, waiting.getHSpeed(), 0.03);
		assertTrue(avoiding.getX() > parked.getX() + 20);
		// A negative lowest speed shows that the stuck car reversed.
		assertTrue(lowest < 0);
	}

	@Test
	void finishedRivalParksOnlyOnADryFreeSpot() {
		RaceCar finished = car(level, 552.5, 800.5, "bm_ai", "bm_ai_finished");
		// Rank 1's slot: origin (500.5, 800.5) + (-9, -51).
		BlockPos floor = new BlockPos(491, -60, 749);
		level.setBlock(floor, Blocks.WATER.defaultBlockState(), 3);
		host.tick(25);
		// Water under the slot blocks parking, but the car is already locked.
		assertFalse(finished.entityTags().contains("bm_ai_parked"));
		assertTrue(finished.entityTags().contains("apex_locked"));
		level.setBlock(floor, Blocks.STONE_BRICKS.defaultBlockState(), 3);
		RaceCar occupant = car(level, 491.5, 749.5);
		host.tick(20);
		// Another car standing on the slot also blocks parking; once it is removed, the rival
		// parks there.
		assertFalse(finished.entityTags().contains("bm_ai_parked"));
		occupant.discard();
		host.tick(20);
		assertTrue(finished.entityTags().contains("bm_ai_parked"));
		assertEquals("491.5 749.5", finished.getX() + " " + finished.getZ());
	}
}
