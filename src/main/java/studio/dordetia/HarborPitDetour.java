/*
 * Steers a car through a fixed pit-lane path of [x, z] points loaded from harbor-ai-pit.json. Each
 * instance moves from unused (phase 0) to running (1) to finished (2), with forward-only progress
 * along the path. While running, tick matches the car to nearby points, credits the stop past the
 * finish index, ends the detour at the path's tail, and sets throttle, brake and steering. Speed
 * is capped by lookahead, curvature and traffic. State is persisted, and read checks it against
 * the current lap; an inconsistent detour is marked invalid, and tick then only tags the car as
 * locked. Static helpers judge whether a car on the main path may enter.
 */
package studio.dordetia;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class HarborPitDetour {
	/**
	 * Loaded during class initialisation, so a missing or malformed resource fails the class load.
	 */
	private static final JsonObject PLAN = JsonParser.parseReader(new InputStreamReader(
			HarborPitDetour.class.getResourceAsStream("/harbor-ai-pit.json"), StandardCharsets.UTF_8)).getAsJsonObject();
	private static final double[][] POINTS = new Gson().fromJson(PLAN.get("points"), double[][].class);
	/**
	 * Path index the car must reach before the stop can be credited.
	 */
	private static final int FINISH = PLAN.get("finish_index").getAsInt();
	private int phase;
	/**
	 * Progress along POINTS; tick never lets it decrease.
	 */
	private int index;
	private int entryLap;
	private boolean credited;
	private boolean invalid;
	/**
	 * Largest distance seen from the path. It is saved and restored but not used for steering.
	 */
	private double maxError;
	private int heldTicks;
	/**
	 * Extra lateral margin for traffic checks while index is at most 15.
	 */
	private static final double ENTRY_MERGE = 2.0;

	public boolean used() {
		return phase != 0;
	}

	public boolean active() {
		return phase == 1;
	}

	public boolean invalid() {
		return invalid;
	}

	public int entryLap() {
		return entryLap;
	}

	public boolean credited() {
		return credited;
	}

	/**
	 * Starts running from the first point and records the lap it began on.
	 */
	public void begin(int lap) {
		phase = 1;
		index = 0;
		entryLap = lap;
	}

	/**
	 * True within 8 blocks of the path's first point.
	 */
	public static boolean nearEntry(double x, double z) {
		return Math.hypot(x - POINTS[0][0], z - POINTS[0][1]) < 8.0;
	}

	// Returns 1 when the pit stop is credited, 2 when the detour is finished, otherwise 0
	public int tick(RaceCar car, double x, double z) {
		// An invalid detour keeps tagging the car every tick and sets no inputs.
		if (invalid) {
			car.addTag("apex_locked");
			car.addTag("bm_ai_pit_invalid");
			return 0;
		}
		int best = index;
		double bestDistance = Double.MAX_VALUE;
		// The search is limited to index-2 through index+28, so a distant stretch of path that
		// passes nearby cannot capture the match.
		for (int i = Math.max(0, index - 2); i <= Math.min(POINTS.length - 1, index + 28); i++) {
			double distance = dist(x, z, i);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		index = Math.max(index, best);
		maxError = Math.max(maxError, Math.sqrt(bestDistance));
		int event = 0;
		// Crediting needs both path progress and a position within 3 blocks of (52, -2). It fires
		// once and returns 1 on that tick.
		if (!credited && index >= FINISH && Math.hypot(x - 52.0, z + 2.0) < 3.0) {
			credited = true;
			event = 1;
		}
		// The end needs credit, one of the last three points, and a position within 3 blocks of
		// (246, 3).
		if (credited && index >= POINTS.length - 3 && Math.hypot(x - 246.0, z - 3.0) < 3.0) {
			phase = 2;
			return 2;
		}
		double speed = Math.abs(car.getHSpeed());
		// The lookahead grows with speed; at speed 0.5 it is 3 + 0.5*4 = 5 blocks. The loop
		// compares squared distances with its square.
		double lookahead = 3.0 + speed * 4.0;
		int target = index;
		while (target < POINTS.length - 1 && dist(x, z, target) < lookahead * lookahead) target++;
		double dx = POINTS[target][0] - x;
		double dz = POINTS[target][1] - z;
		// Yaw is atan2(-dx, dz) in degrees, the convention where 0 faces +z.
		float desired = (float) Math.toDegrees(Math.atan2(-dx, dz));
		float error = Mth.wrapDegrees(desired - car.getYRot());
		// Steering saturates at 24 degrees of error, so 12 degrees gives 0.5; under 2.2 degrees it
		// is zeroed.
		float steer = Mth.clamp(error / 24.0F, -1.0F, 1.0F);
		if (Math.abs(error) < 2.2F) steer = 0.0F;
		// Speed drops with heading error down to a 0.3 factor; 47.5 degrees of error gives
		// 0.65*0.5 = 0.325.
		double target_speed = 0.65 * Math.max(0.3, 1.0F - Math.abs(error) / 95.0F);
		int ahead = Math.min(POINTS.length - 1, target + 15);
		float bearing = (float) Math.toDegrees(Math.atan2(-(POINTS[ahead][0] - POINTS[target][0]),
				POINTS[ahead][1] - POINTS[target][1]));
		// Further slowdown for the bend between target and a point 15 further on, floored at 0.35.
		target_speed *= Math.max(0.35, 1.0F - Math.abs(Mth.wrapDegrees(bearing - desired)) / 90.0F);
		double entry_bias = index <= 15 ? ENTRY_MERGE : 0.0;
		target_speed = trafficSpeed(car, dx, dz, target_speed, 14.0, 6.0, 0.16, 0.0);
		// A second traffic check looks along the path a few points ahead, so cars outside the
		// steering line are still seen.
		int safety = Math.min(POINTS.length - 1, index + 3);
		if (safety > index) {
			target_speed = trafficSpeed(car, POINTS[safety][0] - POINTS[index][0],
					POINTS[safety][1] - POINTS[index][1], target_speed, 14.0, 6.0, 0.16, entry_bias);
		}
		// Counts ticks of standing still while told to stop; the tag is added exactly once, at
		// 400.
		heldTicks = target_speed < 0.02 && speed < 0.02 ? heldTicks + 1 : 0;
		if (heldTicks == 400) car.addTag("bm_ai_pit_held_long");
		// Throttle below target minus 0.025, brake only above target plus 0.05 while moving
		// forward faster than 0.1. The dead band between them avoids flicker.
		car.input.setInputs(speed < target_speed - 0.025,
				speed > target_speed + 0.05 && car.getHSpeed() > 0.1, steer, false, false);
		return event;
	}

	private static double trafficSpeed(RaceCar car, double dx, double dz, double target_speed) {
		return trafficSpeed(car, dx, dz, target_speed, 14.0, 6.0, 0.16, 0.0);
	}

	// Caps the target speed so the car keeps a gap to other cars ahead along (dx, dz)
	private static double trafficSpeed(RaceCar car, double dx, double dz, double target_speed,
			double range, double target_gap, double smoothing, double side_margin) {
		// The floor keeps a zero-length direction from dividing by zero.
		double length = Math.max(0.001, Math.hypot(dx, dz));
		double fx = dx / length;
		double fz = dz / length;
		AABB mine = car.getBoundingBox();
		// Half-extent of the own box along the direction plus a 1.13 buffer. Own_side below is the
		// half-extent across it.
		double own_projection = mine.getXsize() / 2.0 * Math.abs(fx)
				+ mine.getZsize() / 2.0 * Math.abs(fz) + 1.25;
		own_projection -= 0.12;
		double own_side = mine.getXsize() / 2.0 * Math.abs(fz)
				+ mine.getZsize() / 2.0 * Math.abs(fx);
		// Considers only cars within 20 blocks of the own box, excluding itself and finished
		// rivals.
		for (RaceCar other : car.level().getEntitiesOfClass(RaceCar.class, mine.inflate(20.0),
				candidate -> candidate != car && !candidate.isFinishedRival())) {
			double relative_x = other.getX() - car.getX();
			double relative_z = other.getZ() - car.getZ();
			double ahead = relative_x * fx + relative_z * fz;
			double lateral = Math.abs(relative_x * -fz + relative_z * fx);
			AABB theirs = other.getBoundingBox();
			double their_side = theirs.getXsize() / 2.0 * Math.abs(fz)
					+ theirs.getZsize() / 2.0 * Math.abs(fx);
			// Skips cars behind, or laterally clear by both half-widths plus 0.25 and the side
			// margin.
			if (ahead <= 0.0 || lateral >= own_side + their_side + 0.25 + side_margin) continue;
			double their_projection = theirs.getXsize() / 2.0 * Math.abs(fx)
					+ theirs.getZsize() / 2.0 * Math.abs(fz) + 1.25 - 0.12;
			double gap = ahead - own_projection - their_projection;
			if (gap > range) continue;
			double yaw = Math.toRadians(other.getYRot());
			double other_fx = -Math.sin(yaw);
			double other_fz = Math.cos(yaw);
			// Only the other car's forward motion along this direction counts; opposing motion is
			// clamped to 0.
			double their_speed = Math.max(0.0, other.getHSpeed() * (other_fx * fx + other_fz * fz));
			// Example: gap 4, target gap 6, smoothing 0.16, their speed 0.3 gives 0.3 - 0.32,
			// clamped to 0, a stop.
			target_speed = Math.min(target_speed, Math.max(0.0, their_speed + (gap - target_gap) * smoothing));
		}
		return target_speed;
	}

	/**
	 * Returns the squared distance.
	 */
	private static double dist(double x, double z, int i) {
		double dx = POINTS[i][0] - x;
		double dz = POINTS[i][1] - z;
		return dx * dx + dz * dz;
	}

	public void save(ValueOutput output) {
		// Nothing is written for an unused detour.
		if (phase == 0) return;
		ValueOutput tag = output.child("PitDetour");
		tag.putInt("Version", 1);
		tag.putInt("Phase", phase);
		tag.putInt("Index", index);
		tag.putInt("EntryLap", entryLap);
		tag.putBoolean("Credited", credited);
		tag.putBoolean("Invalid", invalid);
		tag.putDouble("MaxError", maxError);
	}

	public void read(ValueInput input, int lap, boolean valid) {
		// An absent entry leaves the current fields untouched.
		if (input.child("PitDetour").isEmpty()) return;
		ValueInput tag = input.childOrEmpty("PitDetour");
		phase = tag.getIntOr("Phase", 0);
		index = tag.getIntOr("Index", -1);
		entryLap = tag.getIntOr("EntryLap", -1);
		credited = tag.getBooleanOr("Credited", false);
		maxError = tag.getDoubleOr("MaxError", 0.0);
		// While running, lap must equal entryLap, or entryLap + 1 once credited. A finished detour
		// needs a later lap, credit and the path's tail. The version, range, finish-index credit
		// and valid-flag checks also apply.
		invalid = tag.getBooleanOr("Invalid", false) || !valid || tag.getIntOr("Version", 0) != 1
				|| phase < 1 || phase > 2 || index < 0 || index >= POINTS.length
				|| entryLap < 0 || entryLap > 4
				|| (phase == 1 ? lap != entryLap + (credited ? 1 : 0) : lap < entryLap + 1)
				|| credited && index < FINISH
				|| phase == 2 && (!credited || index < POINTS.length - 3);
		// Forcing phase 1 keeps active() true, so tick applies the lock tags.
		if (invalid) phase = 1;
	}

	public static boolean approachEligible(boolean enabled, boolean isCurrentPit, int progress,
			double x, double z, double[][] points) {
		// Needs a main path longer than 1325 points, progress from 1280 to 1324, and finite
		// coordinates.
		if (!enabled || isCurrentPit || points.length <= 1325 || progress < 1280 || progress > 1324
				|| !Double.isFinite(x) || !Double.isFinite(z)) return false;
		double best = Double.POSITIVE_INFINITY;
		for (int i = 1280; i < 1324; i++) {
			double ax = points[i][0];
			double az = points[i][1];
			double dx = points[i + 1][0] - ax;
			double dz = points[i + 1][1] - az;
			double magnitude = dx * dx + dz * dz;
			// Projects onto each segment, clamping t to its ends; zero-length segments use their
			// start point.
			double t = magnitude > 0.0 ? Math.max(0.0, Math.min(1.0,
					((x - ax) * dx + (z - az) * dz) / magnitude)) : 0.0;
			double px = x - (ax + t * dx);
			double pz = z - (az + t * dz);
			best = Math.min(best, px * px + pz * pz);
		}
		// Eligible within 6 blocks (36 squared) of that stretch.
		return best <= 36.0;
	}

	public static double approachSpeed(RaceCar car, double dx, double dz) {
		// Uses a looser profile than inside the lane: range 20, gap 8, smoothing 0.1 and a side
		// margin of 2.
		return trafficSpeed(car, dx, dz, 0.65, 20.0, 8.0, 0.1, 2.0);
	}

	public static boolean entryBlocked(RaceCar car, double dx, double dz) {
		// The same cap below 0.15 counts as blocked.
		return trafficSpeed(car, dx, dz, 0.65, 20.0, 8.0, 0.1, 2.0) < 0.15;
	}
}
