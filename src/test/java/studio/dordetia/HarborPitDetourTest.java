/*
 * Tests rival cars taking the harbor pit detour: a full two-lap run through the pit lane, traffic
 * holding cars at the entry and in the lane, a saved detour that does not fit its lap locking the
 * car, and the static rules approachEligible, approachSpeed and entryBlocked. midRace builds a
 * mid-race rival by rewriting its BmRacing and PitDetour save data through RaceCarTest.reload.
 * RivalDriverTest.race reads that data back after ticking. Each test builds its own host and
 * overworld.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static studio.dordetia.HarborPitDetour.approachEligible;
import static studio.dordetia.HarborPitDetour.approachSpeed;
import static studio.dordetia.HarborPitDetour.entryBlocked;
import static studio.dordetia.RaceCarTest.car;
import static studio.dordetia.RaceCarTest.reload;
import static studio.dordetia.RivalDriverTest.race;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import standin.IntegratedHost;

class HarborPitDetourTest {
	final IntegratedHost host = new IntegratedHost();
	final ServerLevel level = host.overworld();

	/**
	 * These tags mark a running rank-1 rival, plus bm_ai_pit_once, which every car here that goes
	 * through a detour carries.
	 */
	static final String[] PIT_RIVAL = {"bm_ai", "bm_ai_running", "bm_ai_1", "bm_ai_pit_once"};

	/** A harbor rival with origin (500.5, 500.5) read mid-race at local (x, z). */
	RaceCar midRace(double x, double z, int laps, int index, int pitIndex) {
		RaceCar car = car(level, 500.5 + x, 500.5 + z, PIT_RIVAL);
		reload(car, out -> {
			ValueOutput race = out.child("BmRacing");
			race.putDouble("OriginX", 500.5);
			race.putDouble("OriginZ", 528.5);
			race.putInt("Laps", laps);
			race.putInt("Index", index);
			// A negative pitIndex leaves out the PitDetour child, so the car has no detour in
			// progress.
			if (pitIndex < 0) return;
			ValueOutput pit = race.child("PitDetour");
			pit.putInt("Version", 1);
			pit.putInt("Phase", 1);
			pit.putInt("Index", pitIndex);
			pit.putInt("EntryLap", 0);
			pit.putBoolean("Credited", true);
		});
		return car;
	}

	@Test
	void harborRivalTakesThePitAndFinishesLapTwo() {
		RaceCar rival = car(level, 552.5, 528.5, PIT_RIVAL);
		rival.targetLaps = 2;
		double[] credit = null;
		int rejoin = -1;
		// The loop runs until the rival parks or 2600 game ticks pass. It records the local
		// position and pit phase where lap 1 is first credited, and the route index where the
		// phase first becomes 2.
		while (!rival.entityTags().contains("bm_ai_parked") && level.getGameTime() < 2600) {
			host.tick();
			ValueInput race = race(rival), pit = race.childOrEmpty("PitDetour");
			if (credit == null && race.getIntOr("Laps", 0) == 1)
				credit = new double[] {rival.getX() - 500.5, rival.getZ() - 500.5, pit.getIntOr("Phase", 0)};
			if (rejoin < 0 && pit.getIntOr("Phase", 0) == 2) rejoin = race.getIntOr("Index", 0);
			// While the car sits at pit index 100 in phase 1, it is replaced each tick by a copy
			// loaded from its own save data. This shows the detour survives a reload.
			if (pit.getIntOr("Index", 0) == 100 && pit.getIntOr("Phase", 0) == 1) rival = RivalDriverTest.readBack(rival);
		}
		// Lap 1 must be credited within 3 blocks of local (52, -2) while the phase is still 1.
		assertEquals(0, Math.hypot(credit[0] - 52, credit[1] + 2), 3);
		assertEquals(1, credit[2]);
		// The car must rejoin the route at an index from 198 to 209.
		assertTrue(rejoin >= 198 && rejoin < 210);
		assertTrue(rival.entityTags().contains("bm_ai_finished") && rival.entityTags().contains("bm_ai_parked"));
		assertEquals(2, race(rival).getIntOr("Laps", 0));
	}

	@Test
	void trafficHoldsTheRivalAndASavedDetourNotFittingTheLapLocksIt() {
		// Credited in the lane, yet still on the lap it entered.
		RaceCar invalid = midRace(68.3, 10, 0, 1316, 60);
		// No detour yet, at index 1300. atEntry stands at local (46, 28) ahead of it, and
		// inLaneAhead blocks inLane at world (600.5, 498.5).
		RaceCar approaching = midRace(17, 28, 0, 1300, -1);
		RaceCar atEntry = car(level, 546.5, 528.5);
		RaceCar inLane = midRace(68.3, -2, 1, 1316, 60);
		RaceCar inLaneAhead = car(level, 600.5, 498.5);
		host.tick(150);
		// Stopped inside the entry window (1316 to 1324), near the entry, but not let in.
		assertTrue(race(approaching).child("PitDetour").isEmpty());
		assertTrue(race(approaching).getIntOr("Index", 0) >= 1316 && approaching.getHSpeed() < 0.05);
		assertTrue(inLane.getX() < 595 && inLane.getHSpeed() < 0.05);
		// Removing the two blockers must let both held cars move within 40 ticks.
		atEntry.discard();
		inLaneAhead.discard();
		host.tick(40);
		assertEquals(1, race(approaching).childOrEmpty("PitDetour").getIntOr("Phase", 0));
		assertTrue(inLane.getX() > 601);
		assertFalse(inLane.entityTags().contains("apex_locked"));
		assertTrue(invalid.entityTags().contains("apex_locked") && invalid.entityTags().contains("bm_ai_pit_invalid"));
		// The locked car has not moved from 500.5 + 68.3.
		assertEquals(568.8, invalid.getX());
	}

	@Test
	void approachRules() {
		// A straight line of 1326 points, with point i at (i, 0).
		double[][] line = new double[1326][];
		for (int i = 0; i < line.length; i++) line[i] = new double[] {i, 0};
		assertTrue(approachEligible(true, false, 1300, 1300, 6, line));
		// The fifth argument passes at 6 and fails at 6.1, so 6 itself is accepted.
		assertFalse(approachEligible(true, false, 1300, 1300, 6.1, line));
		assertFalse(approachEligible(false, false, 1300, 1300, 0, line));
		assertFalse(approachEligible(true, false, 1279, 1300, 0, line));
		assertFalse(approachEligible(true, false, 1325, 1300, 0, line));
		// A line one point shorter, 1325 points, is rejected at the same index.
		assertFalse(approachEligible(true, false, 1300, 1300, 0, Arrays.copyOf(line, 1325)));
		RaceCar car = car(level, 10000.5, 0.5), other = car(level, 10015.5, 0.5);
		// The gap 15 - 2 * 2.18 is 2.64 past the wanted 8 blocks; a stopped car 0.1 per block.
		assertEquals(0.264, approachSpeed(car, 1, 0), 1e-7);
		assertFalse(entryBlocked(car, 1, 0));
		assertEquals(0.65, approachSpeed(car, -1, 0));
		// With the other car at x 10012.5, a lateral offset of 3.8 from z 0.5 blocks the entry and
		// 4.4 does not. A car tagged as a finished rival never blocks it.
		other.setPos(10012.5, -59, 4.3);
		assertTrue(entryBlocked(car, 1, 0));
		other.setPos(10012.5, -59, 4.9);
		assertFalse(entryBlocked(car, 1, 0));
		other.setPos(10012.5, -59, 0.5);
		other.addTag("bm_ai");
		other.addTag("bm_ai_finished");
		assertFalse(entryBlocked(car, 1, 0));
	}
}
