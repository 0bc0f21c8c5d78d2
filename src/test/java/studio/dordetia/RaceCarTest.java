/*
 * Tests a player riding and steering RaceCar, the pit-lane and track-limit speed caps, chunk
 * waiting, walls, locks, showcases and save data. It also holds helpers that other tests import.
 * car() spawns a car facing +x with tags and a chunk ticket. saved() and reload() round-trip the
 * save data, and reload lets the caller add or override keys before loading. wall() builds a
 * barrier, and ride() sets the player's input before interacting.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import standin.IntegratedHost;

class RaceCarTest {
	final IntegratedHost host = new IntegratedHost();
	final ServerLevel level = host.overworld();

	/** A car facing +x on the track surface, its chunks loaded. */
	static RaceCar car(ServerLevel level, double x, double z, String... tags) {
		RaceCar car = ApexRacing.CAR.create(level);
		// Yaw -90 faces +x, and y -59 is the track surface.
		car.snapTo(x, -59, z, -90, 0);
		for (String tag : tags) car.addTag(tag);
		level.addFreshEntity(car);
		// The radius-2 ticket keeps the car's chunks loaded, so it ticks with no player nearby.
		level.getChunkSource().addTicketWithRadius(ApexRacing.CAR_TICKET, car.chunkPosition(), 2);
		return car;
	}

	static ValueInput saved(RaceCar car) {
		ValueOutput out = new ValueOutput();
		car.saveWithoutId(out);
		return out.asInput();
	}

	/** Reads the car back from its own save data with the given additions. */
	static RaceCar reload(RaceCar car, Consumer<ValueOutput> change) {
		ValueOutput out = new ValueOutput();
		car.saveWithoutId(out);
		change.accept(out);
		// Loads back into the same entity; RivalDriverTest.readBack instead makes a new one.
		car.load(out.asInput());
		return car;
	}

	/** A two-block-high wall across x = wallX. */
	static void wall(ServerLevel level, int wallX, int fromZ, int toZ) {
		for (int y = -59; y <= -58; y++)
			for (int z = fromZ; z <= toZ; z++) level.setBlock(new BlockPos(wallX, y, z), Blocks.STONE_BRICKS.defaultBlockState(), 3);
	}

	/** Sets the player's keys (f forward, b back, l left) and right-clicks the car, which a rider may do again. */
	static InteractionResult ride(ServerPlayer player, RaceCar car, String keys) {
		player.setLastClientInput(new Input(keys.contains("f"), keys.contains("b"), keys.contains("l"), false, false));
		return car.interact(player, InteractionHand.MAIN_HAND, car.position());
	}

	@Test
	void playerRidesAndDrivesTheCar() {
		ServerPlayer driver = host.join("Driver", 560.5, 540.5);
		RaceCar car = car(level, 560.5, 540.5);
		// A car tagged bm_ai cannot be ridden.
		assertEquals(InteractionResult.PASS, ride(driver, car(level, 570.5, 550.5, "bm_ai"), "f"));
		assertEquals(InteractionResult.SUCCESS, ride(driver, car, "f"));
		// A second player cannot take a car that already has a rider.
		assertEquals(InteractionResult.PASS, ride(new ServerPlayer(level, "Second"), car, "f"));
		driver.setYRot(-90);
		host.tick(60);
		RaceCar seen = (RaceCar) host.clientCopy(car);
		// After 60 ticks the client copy must be at RacePace.limit(1), accelerating and not
		// braking.
		assertEquals(RacePace.limit(1), seen.getHSpeed(), 1e-6);
		assertTrue(seen.accelerating() && !seen.braking());
		assertTrue(car.getX() > 640 && car.getZ() == 540.5);
		ride(driver, car, "fl");
		host.tick(5);
		// Five ticks holding left turn the yaw from -90 to -114.
		assertEquals(-114, car.getYRot(), 1e-3);
		assertEquals(-1f, seen.steering());
		// Without turning keys the car turns toward the rider's view.
		ride(driver, car, "f");
		host.tick(25);
		assertEquals(-90, car.getYRot(), 1);
		ride(driver, car, "b");
		host.tick(5);
		// Holding back first slows the car to between 1 and 1.6.
		assertTrue(car.getHSpeed() > 1 && car.getHSpeed() < 1.6 && seen.braking());
		host.tick(60);
		// After 60 more ticks the car has reversed to -0.22.
		assertEquals(-0.22f, car.getHSpeed());
		driver.stopRiding();
		// Dismounting puts the driver 2.3 blocks on +x from the car.
		assertEquals(car.getX() + 2.3, driver.getX(), 1e-6);
		assertEquals(car.getZ(), driver.getZ());
	}

	@Test
	void pitLaneAndTrackLimitsCapTheSpeed() {
		ServerPlayer driver = host.join("Limited", 560.5, 499.5);
		driver.setYRot(-90);
		var raceActive = host.server.getScoreboard().getOrCreatePlayerScore(driver, host.server.getScoreboard().addObjective("race_active"));
		raceActive.set(1);
		// Harbor's pit lane (legal on the mask), start straight and infield: pit bit, none, track bit.
		double[] spotZ = {499.5, 528.5, 600.5};
		for (int spot = 0; spot < 3; spot++) {
			RaceCar car = car(level, 560.5, spotZ[spot]);
			ride(driver, car, "f");
			host.tick(40);
			assertEquals(spot != 1, car.getHSpeed() <= PitLaneLimit.SPEED + 1e-6);
			assertEquals(spot == 0, car.pitLimiterActive());
			assertEquals(spot == 2, car.trackLimiterActive());
			driver.stopRiding();
		}
		// With race_active at 0, the infield no longer caps the speed.
		raceActive.set(0);
		RaceCar free = car(level, 560.5, 610.5);
		ride(driver, free, "f");
		host.tick(40);
		assertTrue(free.getHSpeed() > PitLaneLimit.SPEED && !free.trackLimiterActive());
	}

	@Test
	void unloadedChunksWallsLocksAndShowcases() {
		// Far from any loaded chunk, a throttled car waits until its own ticket loads them on tick 10.
		RaceCar waiting = ApexRacing.CAR.create(level);
		waiting.snapTo(3000.5, -59, 3000.5, -90, 0);
		level.addFreshEntity(waiting);
		// QaThrottle 60 in the save data makes each car below drive without a rider.
		Consumer<ValueOutput> throttle = out -> out.putInt("QaThrottle", 60);
		reload(waiting, throttle);
		RaceCar walled = reload(car(level, 700.5, 700.5), throttle);
		wall(level, 712, 697, 703);
		RaceCar locked = car(level, 800.5, 700.5, "apex_locked");
		// Raised to y -55: the locked car must settle at -59 yet never leave x 800.5.
		locked.setPos(800.5, -55, 700.5);
		reload(locked, throttle);
		RaceCar showcase = reload(car(level, 900.5, 700.5, "bm_showcase"), throttle);
		assertEquals(InteractionResult.PASS, ride(host.join("Visitor", 900.5, 705.5), showcase, "f"));
		host.tick(9);
		assertEquals(3000.5, waiting.getX());
		assertEquals(9, saved(waiting).getIntOr("ChunkWaitTicks", 0));
		host.tick();
		assertTrue(waiting.getX() > 3000.5);
		double before;
		// The loop stops at the first tick whose speed drops, which is the wall hit, or at tick
		// 60.
		do {
			before = walled.getHSpeed();
			host.tick();
		} while (walled.getHSpeed() >= before && walled.tickCount < 60);
		assertTrue(walled.getX() > 709 && walled.getX() < 710);
		// The speed after the hit must be (before + RacePace.acceleration(1)) * 0.991 * 0.35.
		assertEquals((before + RacePace.acceleration(1)) * 0.991 * 0.35, walled.getHSpeed(), 1e-5);
		assertEquals(800.5, locked.getX());
		assertEquals(-59, locked.getY(), 1e-9);
		assertEquals(900.5, showcase.getX());
	}

	@Test
	void saveAndLoadKeepTheDrivingState() {
		RaceCar car = reload(ApexRacing.CAR.create(level),
				out -> { out.putInt("Livery", 3); out.putDouble("Speed", 0.5); out.putInt("Pace", 9); out.putInt("TargetLaps", 3); });
		assertEquals(3, car.team());
		assertEquals(0.5, saved(car).getDoubleOr("Speed", 0));
		assertEquals(2, car.pace());
		assertEquals(3, car.targetLaps);
		// A "frame" key sets the team, with or without the dordetia namespace: car_blue gives 1
		// and car_purple gives 7.
		assertEquals(1, reload(car, out -> out.putString("frame", "dordetia:car_blue")).team());
		assertEquals(7, reload(car, out -> out.putString("frame", "car_purple")).team());
	}
}
