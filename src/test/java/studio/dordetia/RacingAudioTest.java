package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Input;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class RacingAudioTest {
	private final IntegratedHost host = new IntegratedHost();
	private final SoundManager sounds = host.client.getSoundManager();

	private List<SoundInstance> playing(String event) {
		return sounds.playing().stream().filter(sound -> sound.getLocation().getPath().equals("racing." + event)).toList();
	}

	/** The playing loop of the event at the car's client copy, or null. */
	private TickableSoundInstance loop(String event, RaceCar car) {
		double x = host.clientCopy(car).getX();
		return (TickableSoundInstance) playing(event).stream().filter(sound -> sound.getX() == x).findFirst().orElse(null);
	}

	@Test
	void nearCarsKeepEngineAndBrakeLoopsAndARunningRacePlaysTheMusic() {
		ServerPlayer player = host.join("Driver", 552.5, 528.5);
		host.server.getScoreboard().getOrCreatePlayerScore(player, host.server.getScoreboard().addObjective("race_active")).set(1);
		// The player's car, six cars 4 to 24 blocks to its side, one 41 blocks off and a showcase car.
		List<RaceCar> cars = new ArrayList<>();
		for (int i = 0; i < 7; i++) cars.add(DrivingViewTest.car(host, 552.5 + 4 * i, 0, i == 0 ? player : null));
		RaceCar far = DrivingViewTest.car(host, 593.6, 0, null), showcase = DrivingViewTest.car(host, 550.5, 0, null);
		int stops = host.client.getMusicManager().stops();
		host.tick();
		assertTrue(playing("music_bed").size() == 1 && playing("music_drive").size() == 1);
		assertTrue(host.client.getMusicManager().stops() > stops);
		showcase.addTag("bm_showcase");
		host.tick(9);
		player.setLastClientInput(new Input(true, false, false, false, false));
		host.tick(20);
		assertEquals(7, playing("engine_loop").size());
		assertEquals(7, playing("brake").size());
		assertNull(loop("engine_loop", far));
		assertNull(loop("engine_loop", showcase));
		// The driven car's engine is loud and high, a parked car's quiet and low; no one brakes.
		TickableSoundInstance engine = loop("engine_loop", cars.get(0)), parked = loop("engine_loop", cars.get(1));
		assertTrue(engine.getVolume() > 0.35f && engine.getPitch() > parked.getPitch());
		assertEquals(0.13f, parked.getVolume(), 0.01f);
		assertEquals(0f, loop("brake", cars.get(0)).getVolume());
		player.setLastClientInput(new Input(false, true, false, false, false));
		host.tick(2);
		assertTrue(loop("brake", cars.get(0)).getVolume() > 0.01f);
		stops = host.client.getMusicManager().stops();
		host.tick(100);
		assertEquals(stops + 1, host.client.getMusicManager().stops());

		// Only the eight nearest keep loops; a car leaving them has its loops finished.
		cars.add(DrivingViewTest.car(host, 580.5, 0, null));
		cars.add(DrivingViewTest.car(host, 584.5, 0, null));
		host.tick(10);
		assertEquals(8, playing("engine_loop").size());
		assertNull(loop("engine_loop", cars.get(8)));
		TickableSoundInstance left = loop("engine_loop", cars.get(1)), brake = loop("brake", cars.get(1));
		cars.get(1).setPos(600, -59, 528.5);
		host.tick(10);
		assertTrue(left.isStopped() && brake.isStopped() && loop("engine_loop", cars.get(8)) != null);

		// Leaving the car fades the music out until it stops; without a level everything stops.
		TickableSoundInstance bed = (TickableSoundInstance) playing("music_bed").getFirst(), drive = (TickableSoundInstance) playing("music_drive").getFirst();
		float volume = bed.getVolume();
		player.stopRiding();
		host.tick(20);
		assertTrue(sounds.isActive(bed) && bed.getVolume() < volume);
		host.tick(200);
		assertTrue(bed.isStopped() && drive.isStopped() && playing("music_bed").isEmpty());
		engine = loop("engine_loop", cars.get(0));
		host.disconnect();
		host.tick();
		assertTrue(engine.isStopped() && sounds.playing().isEmpty());
	}
}
