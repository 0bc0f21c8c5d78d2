/*
 * Runs on the client each tick. Every tenth tick it rescans nearby race cars and keeps an engine
 * loop and a brake loop playing for the closest ones. Every tick it checks whether the car the
 * player rides in a running race has changed, and if so fades out the old pair of music layers and
 * starts a new pair. The sound instances move themselves and set their own pitch and volume in
 * their tick methods, from the car's speed and input flags. All state is static, and it is wiped
 * whenever there is no level or player.
 */
package studio.dordetia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Engine and brake loops for the nearest cars, and race music while the player drives in a race. */
public final class RacingAudio {
	/**
	 * Each value holds the engine loop at index 0 and the brake loop at index 1. Keys are compared
	 * by identity.
	 */
	private static final Map<RaceCar, CarLoop[]> CARS = new IdentityHashMap<>();
	private static MusicLoop bed;
	private static MusicLoop drive;
	private static RaceCar musicCar;
	private static int ticks;
	/**
	 * Tick count at the last music start. The bed loop is not judged ended until 40 ticks after
	 * this.
	 */
	private static int musicStarted;

	public static void tick(Minecraft minecraft) {
		if (minecraft.level == null || minecraft.player == null) {
			// Leaving the world stops every loop and clears the state, so the next world starts
			// with no sounds.
			CARS.values().forEach(loops -> { for (CarLoop loop : loops) loop.finish(); });
			CARS.clear();
			if (bed != null) bed.finish();
			if (drive != null) drive.finish();
			bed = null;
			drive = null;
			musicCar = null;
			return;
		}
		// Only cars within 40 blocks count (1600 is 40 squared), and showcase cars (DRIVE bit 64)
		// are skipped.
		if (++ticks % 10 == 0) {
			List<RaceCar> cars = new ArrayList<>();
			for (Entity entity : minecraft.level.entitiesForRendering()) {
				if (entity instanceof RaceCar car && !car.isRemoved()
						&& !car.isShowcase()
						&& car.distanceToSqr(minecraft.player) < 1600.0) cars.add(car);
			}
			cars.sort(Comparator.comparingDouble(car -> car.distanceToSqr(minecraft.player)));
			// Only the eight nearest cars keep loops. Cars that drop out of this set have both
			// loops finished and their entry removed.
			Set<RaceCar> wanted = new HashSet<>(cars.subList(0, Math.min(8, cars.size())));
			CARS.entrySet().removeIf(entry -> {
				if (wanted.contains(entry.getKey())) return false;
				for (CarLoop loop : entry.getValue()) loop.finish();
				return true;
			});
			for (RaceCar car : wanted) {
				CarLoop[] loops = CARS.get(car);
				// A car keeps its loops only while its engine loop is still playing. Otherwise
				// both loops are finished and replaced by new instances.
				if (loops != null && !loops[0].isStopped() && minecraft.getSoundManager().isActive(loops[0])) continue;
				if (loops != null) for (CarLoop loop : loops) loop.finish();
				loops = new CarLoop[] {new CarLoop(car, false), new CarLoop(car, true)};
				CARS.put(car, loops);
				for (CarLoop loop : loops) {
					SoundEngine.PlayResult result = minecraft.getSoundManager().play(loop);
					// The play result is printed only for the car the player is riding.
					if (minecraft.player.getVehicle() == car) {
						System.out.println("APEX audio " + (loop.brakes ? "brakes" : "engine") + ": " + result);
					}
				}
			}
		}
		// Null unless the player rides a race car whose race is running, so leaving the car or the
		// race ending also counts as a change.
		RaceCar racing = minecraft.player.getVehicle() instanceof RaceCar car && car.raceRunning() ? car : null;
		// Restart the music when the race car changes, or when the bed loop has ended for the same car.
		if (racing != musicCar || racing != null && ticks - musicStarted > 40
				&& (bed == null || bed.isStopped() || !minecraft.getSoundManager().isActive(bed))) {
			// Old layers fade rather than stop at once. Their own tick stops them once they are
			// nearly silent.
			if (bed != null) bed.fadeOut();
			if (drive != null) drive.fadeOut();
			musicCar = racing;
			bed = null;
			drive = null;
			if (musicCar != null) {
				musicStarted = ticks;
				bed = new MusicLoop(racing, false);
				drive = new MusicLoop(racing, true);
				// The regular game music is stopped before the race layers start.
				minecraft.getMusicManager().stopPlaying();
				System.out.println("APEX race music: bed=" + minecraft.getSoundManager().play(bed)
						+ ", drive=" + minecraft.getSoundManager().play(drive));
				System.out.println("APEX horizon diagnostic: eye=" + minecraft.player.getEyeY()
						+ ", horizon=" + minecraft.level.getLevelData().getHorizonHeight(minecraft.level)
						+ ", chunks=" + minecraft.level.gatherChunkSourceStats());
			}
		}
		// Keep the regular game music stopped during the race.
		if (racing != null && ticks % 100 == 0) minecraft.getMusicManager().stopPlaying();
	}

	/**
	 * Example: "brake" becomes the event dordetia:racing.brake.
	 */
	private static SoundEvent event(String name) {
		return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("dordetia", "racing." + name));
	}

	/**
	 * A looping sound that follows the car each tick, either the engine or the brakes.
	 */
	private static final class CarLoop extends AbstractTickableSoundInstance {
		private final RaceCar car;
		private final boolean brakes;

		CarLoop(RaceCar car, boolean brakes) {
			super(event(brakes ? "brake" : "engine_loop"), SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
			this.car = car;
			this.brakes = brakes;
			looping = true;
			delay = 0;
			// The brake loop starts silent, which canStartSilent permits. It only becomes audible
			// once braking raises its target volume.
			volume = brakes ? 0f : 0.05f;
			x = car.getX();
			y = car.getY();
			z = car.getZ();
		}
		@Override public boolean canStartSilent() { return true; }
		void finish() { stop(); }

		@Override public void tick() {
			Minecraft minecraft = Minecraft.getInstance();
			// Stops for good if the car is gone, the level changed or there is no player.
			if (car.isRemoved() || minecraft.level != car.level() || minecraft.player == null) { stop(); return; }
			x = car.getX();
			y = car.getY();
			z = car.getZ();
			float speed = Math.abs(car.getHSpeed());
			boolean inside = minecraft.player.getVehicle() == car;
			if (brakes) {
				// Example: braking at speed 1.0 gives min(0.38, 0.18) = 0.18, or 0.099 when heard
				// from outside the car. Volume then moves 28% of the way there each tick.
				float target = car.braking() && speed > 0.12f ? Math.min(0.38f, speed * 0.18f) : 0f;
				volume = Mth.lerp(0.28f, volume, target * (inside ? 1f : 0.55f));
				pitch = 0.8f + speed * 0.12f;
			} else {
				// Pitch rises within each of six speed bands, like shifting through gears.
				float gear = Mth.clamp((speed - Math.min(5, (int) (speed / 0.44f)) * 0.44f) / 0.44f, 0f, 1f);
				// Example: at speed 1.0 the band is 2, so gear is (1.0 - 0.88) / 0.44 ≈ 0.27 and
				// the pitch target is 0.74 + 0.14 + 0.115 ≈ 1.0.
				float target = 0.74f + gear * 0.52f + Math.min(1f, speed / 2.6f) * 0.30f;
				pitch = Mth.lerp(0.22f, pitch, target);
				volume = Mth.lerp(0.15f, volume, (inside ? 0.30f : 0.13f)
						+ Math.min(0.20f, speed * 0.09f) + (car.accelerating() ? 0.07f : 0f));
			}
		}
	}

	/**
	 * Music layer played relative to the listener with no attenuation, so its loudness does not
	 * depend on where the car is. It fades in from silence.
	 */
	private static final class MusicLoop extends AbstractTickableSoundInstance {
		private final RaceCar car;
		private final boolean intense;
		private boolean fading;

		MusicLoop(RaceCar car, boolean intense) {
			super(event(intense ? "music_drive" : "music_bed"), SoundSource.MUSIC, SoundInstance.createUnseededRandom());
			this.car = car;
			this.intense = intense;
			looping = true;
			delay = 0;
			relative = true;
			attenuation = Attenuation.NONE;
			volume = 0f;
		}
		@Override public boolean canStartSilent() { return true; }
		void fadeOut() { fading = true; }
		void finish() { stop(); }

		@Override public void tick() {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.level != car.level() || minecraft.player == null) { stop(); return; }
			// Once fading is set it is never cleared, so a layer that starts fading always ends.
			if (car.isRemoved() || minecraft.player.getVehicle() != car || !car.raceRunning()) fading = true;
			float speed = Mth.clamp(Math.abs(car.getHSpeed()) / 2.6f, 0f, 1f);
			// The bed holds at 0.19. The drive layer rises from 0.04 when stopped to 0.20 at speed
			// 2.6 or above.
			float target = fading ? 0f : intense ? 0.04f + 0.16f * speed : 0.19f;
			volume = Mth.lerp(0.045f, volume, target);
			// Example: starting from 0.19, volume shrinks by 4.5% each tick, so it passes 0.002
			// after about 100 ticks.
			if (fading && volume < 0.002f) stop();
		}
	}
}
