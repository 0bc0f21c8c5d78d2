package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class RacingAudioTest {
	private final IntegratedHost host = new IntegratedHost();

	private List<SoundInstance> playing(String event) {
		return host.client.getSoundManager().playing().stream()
			.filter(sound -> sound.getLocation().getPath().equals("racing." + event)).toList();
	}

	/** The loop of the event that sits at the client copy of the car, or null. */
	private SoundInstance loop(String event, RaceCar car) {
		Entity copy = host.clientCopy(car);
		return playing(event).stream().filter(sound -> sound.getX() == copy.getX() && sound.getZ() == copy.getZ()).findFirst().orElse(null);
	}

	/** A racing player in a car, and parked cars 4, 8, 12, … blocks to its side. */
	private List<RaceCar> grid(ServerPlayer player, int others) {
		var racing = host.server.getScoreboard().addObjective("race_active");
		host.server.getScoreboard().getOrCreatePlayerScore(player, racing).set(1);
		List<RaceCar> cars = new ArrayList<>(List.of(CarRendererTest.car(host, 552.5, 528.5, 0, player)));
		for (int i = 1; i <= others; i++) cars.add(CarRendererTest.car(host, 552.5 + 4 * i, 528.5, i % 8, null));
		return cars;
	}

	@Test
	void nearCarsGetEngineAndBrakeLoopsAndRacingStartsTheMusic() {
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		List<RaceCar> cars = grid(player, 2);
		// The race runs from the first tick: the music layers start and the game's music stops.
		int stops = host.client.getMusicManager().stops();
		host.tick();
		assertEquals(1, playing("music_bed").size());
		assertEquals(1, playing("music_drive").size());
		assertTrue(host.client.getMusicManager().stops() > stops);
		host.tick(9);
		player.setLastClientInput(new Input(true, false, false, false, false, false, false));
		host.tick(20);
		for (RaceCar car : cars) {
			assertTrue(host.client.getSoundManager().isActive(loop("engine_loop", car)));
			assertTrue(host.client.getSoundManager().isActive(loop("brake", car)));
		}
		// The driven car's engine is loud and high; the parked car's engine is quiet; no one brakes.
		assertTrue(loop("engine_loop", cars.get(0)).getVolume() > 0.35f);
		assertTrue(loop("engine_loop", cars.get(0)).getPitch() > loop("engine_loop", cars.get(1)).getPitch());
		assertEquals(0.13f, loop("engine_loop", cars.get(1)).getVolume(), 0.01f);
		assertEquals(0f, loop("brake", cars.get(0)).getVolume());
		player.setLastClientInput(new Input(false, true, false, false, false, false, false));
		host.tick(2);
		assertTrue(loop("brake", cars.get(0)).getVolume() > 0.01f);
		// The game's music is stopped again once every 100 ticks.
		stops = host.client.getMusicManager().stops();
		host.tick(100);
		assertEquals(stops + 1, host.client.getMusicManager().stops());
		host.disconnect();
		host.tick();
	}

	@Test
	void loopsFollowTheSetOfNearCarsAndTheMusicFadesAfterTheRace() {
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		List<RaceCar> cars = grid(player, 6);
		RaceCar far = CarRendererTest.car(host, 593.6, 528.5, 0, null), showcase = CarRendererTest.car(host, 550.5, 528.5, 0, null);
		host.tick();
		host.clientCopy(showcase).addTag("bm_showcase");
		host.tick(10);
		// Cars over 40 blocks off and showcase cars get no loops.
		assertEquals(7, playing("engine_loop").size());
		assertEquals(null, loop("engine_loop", far));
		assertEquals(null, loop("engine_loop", showcase));
		// Only the eight nearest keep loops; a car leaving them has its loops finished.
		cars.add(CarRendererTest.car(host, 580.5, 528.5, 0, null));
		cars.add(CarRendererTest.car(host, 584.5, 528.5, 0, null));
		host.tick(10);
		assertEquals(8, playing("engine_loop").size());
		assertEquals(null, loop("engine_loop", cars.get(8)));
		TickableSoundInstance engine = (TickableSoundInstance) loop("engine_loop", cars.get(1)), brake = (TickableSoundInstance) loop("brake", cars.get(1));
		cars.get(1).setPos(600, -59, 528.5);
		host.tick(10);
		assertTrue(engine.isStopped() && brake.isStopped());
		assertTrue(host.client.getSoundManager().isActive(loop("engine_loop", cars.get(8))));

		TickableSoundInstance bed = (TickableSoundInstance) playing("music_bed").getFirst();
		float volume = bed.getVolume();
		player.stopRiding();
		host.tick(20);
		assertTrue(host.client.getSoundManager().isActive(bed) && bed.getVolume() < volume);
		host.tick(200);
		assertFalse(host.client.getSoundManager().isActive(bed));
		assertEquals(List.of(), playing("music_drive"));

		List<SoundInstance> loops = playing("engine_loop");
		host.disconnect();
		host.tick();
		assertEquals(List.of(), host.client.getSoundManager().playing());
		assertTrue(loops.stream().allMatch(sound -> ((TickableSoundInstance) sound).isStopped()));
	}
}
