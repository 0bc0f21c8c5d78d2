/*
 * Drives a rival race car each server tick by writing its throttle, brake and steering inputs. On
 * the first tick it reads its rank and grid flags from entity tags and fixes a local origin. From
 * then on it follows the route matching its circuit tag: it advances a forward-only cursor along
 * the route points, steers toward a point ahead of the cursor, steers around slower cars directly
 * ahead, and slows for bends. It also counts laps, may take a single pit detour on the harbor
 * route, and parks itself once finished. The cursor, origin, lap count, route-error statistics and
 * pit state are saved and restored.
 */
package studio.dordetia;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Route-following rival AI with opponent avoidance, pit detour and lap counting. */
public final class RivalDriver {
	/**
	 * Every route is read once, when the class loads, as an array of points where [0] is the local
	 * x and [1] the local z.
	 */
	private static final double[][] BM_HARBOR = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] BM_CROWNFIELD = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-crownfield.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] BM_PALMLINE = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-palmline.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] BM_HOLLOWPINE = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-hollowpine.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] BM_VELLORA = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-vellora.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] BM_SAKURA = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-sakura.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] WATERFRONT = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-waterfront.json"), StandardCharsets.UTF_8),
			double[][].class);
	private static final double[][] DESERT = new Gson().fromJson(
			new InputStreamReader(RivalDriver.class.getResourceAsStream("/bm-route-desert.json"), StandardCharsets.UTF_8),
			double[][].class);
	/**
	 * Tags are checked in this order and the first match wins. Harbor is the route when no circuit
	 * tag is present.
	 */
	private double[][] route() {
		return car.entityTags().contains("bm_circuit_desert") ? DESERT
				: car.entityTags().contains("bm_circuit_waterfront") ? WATERFRONT
				: car.entityTags().contains("bm_circuit_crownfield") ? BM_CROWNFIELD
				: car.entityTags().contains("bm_circuit_palmline") ? BM_PALMLINE
				: car.entityTags().contains("bm_circuit_hollowpine") ? BM_HOLLOWPINE
				: car.entityTags().contains("bm_circuit_vellora") ? BM_VELLORA
				: car.entityTags().contains("bm_circuit_sakura") ? BM_SAKURA : BM_HARBOR;
	}
	private double[][] bmRoute = BM_HARBOR;

	private final RaceCar car;
	private boolean bmReady;
	private double bmOriginX;
	private double bmOriginZ;
	/**
	 * Route cursor. Within a lap it only moves forward; it is reset to 0 on a new lap and set to
	 * 198 when a pit detour rejoins the route.
	 */
	private int bmIndex;
	private int bmTicks;
	/**
	 * Counts consecutive nearly stationary ticks. Once it passes 35 it is turned into 18 ticks of
	 * reversing.
	 */
	private int bmStuck;
	private int bmReverse;
	private int bmRank;
	private int bmAvoidTicks;
	/**
	 * Ticks spent holding for the pit. It resets only after more than 20 consecutive ticks without
	 * holding.
	 */
	private int bmHoldTicks;
	private int bmClearTicks;
	private int laps;
	/**
	 * Route-error statistics: the worst distance off the route and where it happened, plus counts
	 * of ticks beyond 24 and 18 blocks.
	 */
	private double maxRouteError;
	private int outsideCircuitTicks;
	private int corridorOutsideTicks;
	private int diagnosticTicks;
	private int firstCorridorOutsideTick=-1;
	private double worstRouteX;
	private double worstRouteZ;
	/**
	 * Sideways offset of plus or minus 2.8 blocks, picked when avoidance begins and kept until it
	 * runs out.
	 */
	private double bmAvoidSide;
	private final HarborPitDetour pit = new HarborPitDetour();

	public RivalDriver(RaceCar car) {
		this.car = car;
	}

	public void tick() {
		if (!bmReady) {
			bmRoute = route();
			bmRank = 1;
			// Rank is the highest bm_ai_N tag from 1 to 10. Example: rank 3 on an 8-block grid
			// puts the origin 52 - 16 = 36 blocks behind the car in x.
			for (int index = 1; index <= 10; index++) if (car.entityTags().contains("bm_ai_" + index)) bmRank = index;
			int gridSpacing = car.entityTags().contains("bm_grid_compact") ? 4 : 8;
			bmOriginX = car.getX() - (30 + 22 - gridSpacing * (bmRank - 1));
			bmOriginZ = car.getZ() - (car.entityTags().contains("bm_grid_staggered")
					? bmRank % 2 == 0 ? 3.6 : -3.6 : 0);
			bmReady = true;
		}
		// Inputs are cleared every tick, so any path that returns early leaves the car coasting or
		// braking only as that path set.
		car.input.clearInputs();
		if (car.entityTags().contains("bm_ai_finished")) {
			retireFinished();
			return;
		}
		if (!car.entityTags().contains("bm_ai_running")) {
			// While not yet running, the car brakes until it is almost stopped.
			car.input.braking = car.getHSpeed() > 0.025f;
			return;
		}
		bmTicks++;
		// The added 28 shifts z into the route's frame; the finish check compares localZ with 28.
		double localX = car.getX() - bmOriginX, localZ = car.getZ() - bmOriginZ + 28;
		boolean pitStop = car.entityTags().contains("bm_ai_pit_once") && bmRoute == BM_HARBOR;
		// The pit may start only on the harbor route, once per race, inside route window 1316 to
		// 1324, near the entry and with the entry clear along that window's direction.
		if (!pit.used() && pitStop && bmIndex >= 1316 && bmIndex <= 1324
				&& HarborPitDetour.nearEntry(localX, localZ)
				&& !HarborPitDetour.entryBlocked(car,
				bmRoute[1324][0] - bmRoute[1316][0], bmRoute[1324][1] - bmRoute[1316][1])) {
			pit.begin(laps);
		}
		if (pit.active()) {
			// Status 1 completes a lap inside the pit. Status 2 rejoins the route at index 198.
			// Any other status means the detour is still driving the car.
			int pitStatus = pit.tick(car, localX, localZ);
			if (pitStatus==1) {
				laps++;
				if (laps<car.targetLaps) {
					return;
				}
				car.addTag("bm_ai_finished");
				car.removeTag("bm_ai_running");
				retireFinished();
				return;
			}
			if (pitStatus != 2) {
				return;
			}
			bmIndex=198;
		}
		int nearest = bmIndex;
		double nearestDist = Double.MAX_VALUE;
		// The search looks from 2 points behind the cursor to 28 ahead. Taking the maximum keeps
		// the cursor from going backward.
		for (int i = Math.max(0, bmIndex - 2); i <= Math.min(bmRoute.length - 1, bmIndex + 28); i++) {
			double dist = bmDist(localX, localZ, i);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = i;
			}
		}
		bmIndex = Math.max(bmIndex, nearest);
		double measuredDist = nearestDist;
		// Near the start of a lap, also measure against the route's tail so the finish area is not counted as off-route.
		if (bmIndex < 45) {
			for (int i = Math.max(0, bmRoute.length - 128); i < bmRoute.length; i++) {
				measuredDist = Math.min(measuredDist, bmDist(localX, localZ, i));
			}
		}
		diagnosticTicks++;
		// Distances are squared, so the stored maximum is squared for the comparison.
		if (measuredDist > maxRouteError * maxRouteError) {
			maxRouteError = Math.sqrt(measuredDist);
			worstRouteX = car.getX();
			worstRouteZ = car.getZ();
		}
		if (measuredDist > 24.0 * 24.0) outsideCircuitTicks++;
		if (measuredDist > 18.0 * 18.0) {
			corridorOutsideTicks++;
			if (firstCorridorOutsideTick < 0) firstCorridorOutsideTick = bmTicks;
		}
		// Completion needs the local finish-line approach as well as the terminal route cursor.
		if (bmIndex >= bmRoute.length - 6 && localX >= 50 && Math.abs(localZ - 28) < 9) {
			laps++;
			if (laps < car.targetLaps) { bmIndex = 0; return; }
			else {
				car.addTag("bm_ai_finished");
				car.removeTag("bm_ai_running");
				retireFinished();
				return;
			}
		}
		double speed = Math.abs(car.getHSpeed());
		// Example: at speed 1.0 the look-ahead is 13 blocks, and the target is the first point at
		// least that far away.
		double lookAhead = 6.0 + speed * 7.0;
		int target = bmIndex;
		while (target < bmRoute.length - 1 && bmDist(localX, localZ, target) < lookAhead * lookAhead) target++;
		double toX = bmRoute[target][0] - localX;
		double toZ = bmRoute[target][1] - localZ;
		if (car.entityTags().contains("bm_grid_staggered") && bmIndex < 45) {
			// The staggered grid offset shrinks linearly to nothing by index 45. Example: at index
			// 0 it is the full 3.6, at index 22 about half.
			toZ += (bmRank % 2 == 0 ? 3.6 : -3.6) * (1.0 - bmIndex / 45.0);
		}
		double toLength = Math.max(0.001, Math.hypot(toX, toZ));
		double unitX = toX / toLength;
		double unitZ = toZ / toLength;
		// On the pit approach, speed is capped by the detour's approach speed.
		boolean pitApproach = HarborPitDetour.approachEligible(pitStop, pit.used(), bmIndex, localX, localZ, bmRoute);
		double pitApproachSpeed = Double.POSITIVE_INFINITY;
		if (pitApproach) {
			// The window is clamped to route indices 1280 to 1324.
			int first = Math.max(1280, bmIndex - 2), last = Math.min(1324, bmIndex + 2);
			pitApproachSpeed = HarborPitDetour.approachSpeed(car,
					bmRoute[last][0] - bmRoute[first][0], bmRoute[last][1] - bmRoute[first][1]);
		}
		// While holding for the pit, avoidance and stuck recovery are suspended for up to 200 ticks.
		boolean pitHolding = pitApproach && pitApproachSpeed < 0.65;
		if (pitHolding) {
			bmHoldTicks++;
			bmClearTicks = 0;
		} else if (++bmClearTicks > 20) bmHoldTicks = 0;
		if (pitHolding && bmHoldTicks <= 200) {
			bmAvoidTicks = 0;
			bmAvoidSide = 0;
			bmStuck = 0;
			bmReverse = 0;
		} else {
			if (bmAvoidTicks > 0) bmAvoidTicks--;
			// Checks cars within an 11-block box, leaving out finished rivals. Each one's offset
			// is split into distance ahead and distance to the side, using the current heading.
			for (RaceCar other : car.level().getEntitiesOfClass(RaceCar.class,
					car.getBoundingBox().inflate(11.0), nearby -> nearby != car && !nearby.isFinishedRival())) {
				double relX = other.getX() - car.getX(), relZ = other.getZ() - car.getZ();
				double forward = relX * unitX + relZ * unitZ;
				double side = relX * -unitZ + relZ * unitX;
				// Avoidance triggers for a car up to 10 blocks ahead, within 2.3 blocks to the
				// side and not faster by more than 0.03. The car steers to the side away from it
				// for 35 ticks.
				if (forward > 0 && forward < 10.0 && Math.abs(side) < 2.3 && other.getHSpeed() < car.getHSpeed() + 0.03) {
					if (bmAvoidTicks == 0) bmAvoidSide = side > 0 ? -2.8 : 2.8;
					bmAvoidTicks = 35;
				}
			}
			if (bmAvoidTicks > 0) {
				// The offset is added at right angles to the heading.
				toX += -unitZ * bmAvoidSide;
				toZ += unitX * bmAvoidSide;
			}
		}
		// atan2(-x, z) gives the Minecraft yaw convention, where 0 faces +z.
		float desiredYaw = (float) Math.toDegrees(Math.atan2(-toX, toZ));
		float steerError = Mth.wrapDegrees(desiredYaw - car.getYRot());
		// Full steering at 24 degrees of error, with no steering under 2.2 degrees.
		float steering = Mth.clamp(steerError / 24.0f, -1.0f, 1.0f);
		if (Math.abs(steerError) < 2.2f) steering = 0;
		double cornerSpeed = bmRoute == BM_CROWNFIELD ? 1.08 : bmRoute == BM_HOLLOWPINE ? 1.05
				: bmRoute == BM_VELLORA ? 0.90 : bmRoute == BM_PALMLINE ? 0.98 : bmRoute == BM_SAKURA ? 0.98 : 1;
		// Example: an error of 55 degrees halves the cruise speed, and the speed never drops below
		// 0.32 of it.
		double desiredSpeed = RacePace.rivalCruise(car.pace(), bmRank, cornerSpeed)
				* Math.max(0.32, 1.0f - Math.abs(steerError) / 110.0f);
		int curveLookAhead = Math.min(bmRoute.length - 1, target + 20);
		double nextYaw = Math.toDegrees(Math.atan2(
				-(bmRoute[curveLookAhead][0] - bmRoute[target][0]),
				bmRoute[curveLookAhead][1] - bmRoute[target][1]));
		float nextSteer = Mth.wrapDegrees((float) nextYaw - desiredYaw);
		// The bend 20 points past the target slows the car further. Example: a 47.5 degree turn
		// halves the speed; the floor is 0.30.
		double curveSpeed=Math.max(0.30, 1.0f - Math.abs(nextSteer) / 95.0f);
		desiredSpeed *= curveSpeed;
		if (pitApproach) desiredSpeed=Math.min(desiredSpeed,pitApproachSpeed);
		// Throttle below the desired speed minus 0.025. The brake is used only when more than 0.10
		// over it while moving forward faster than 0.10.
		boolean throttle = speed < desiredSpeed - 0.025;
		boolean reverse = false;
		// Stuck recovery: reverse briefly after standing still too long, except on the pit approach.
		if (!pitApproach) {
			// The first 30 ticks of the race never count as stuck, which leaves time for the
			// start.
			if (speed < 0.045 && bmTicks > 30) bmStuck++;
			else bmStuck = 0;
			if (bmStuck > 35) {
				bmReverse = 18;
				bmStuck = 0;
			}
		}
		if (bmReverse > 0) {
			bmReverse--;
			throttle = false;
			reverse = true;
			// Steering is mirrored while reversing.
			steering = -steering;
		}
		if (reverse) car.input.setInputs(false, true, steering, false, false);
		else car.input.setInputs(throttle, speed > desiredSpeed + 0.10 && car.getHSpeed() > 0.10, steering, false, false);
	}
	/**
	 * Parks the finished rival at a slot from its rank. Example: rank 10 is slot 9, giving origin
	 * x - 9 + 25 - 6 = origin x + 10, and 51 blocks back in z.
	 */
	private void retireFinished() {
		car.freezeFinishedRival();
		int slot = Mth.clamp(bmRank, 1, 10) - 1;
		double targetX = bmOriginX - 9.0 + 25 * (slot % 8) - (slot > 7 ? 6 : 0);
		double targetZ = bmOriginZ - 51;
		// The tiny offset before flooring keeps a y just below a whole block from dropping a
		// block.
		car.tryParkFinishedRival(targetX, Math.floor(car.getY() + 0.0001), targetZ);
	}
	/**
	 * Returns the squared distance, so every caller compares against squared thresholds.
	 */
	private double bmDist(double x, double z, int i) {
		double dx = bmRoute[i][0] - x, dz = bmRoute[i][1] - z;
		return dx * dx + dz * dz;
	}

	public void save(ValueOutput output) {
		// Nothing is saved before the first-tick setup. The route is not saved; it is chosen again
		// from the tags on read.
		if (!bmReady) return;
		ValueOutput tag = output.child("BmRacing");
		tag.putDouble("OriginX", bmOriginX);
		tag.putDouble("OriginZ", bmOriginZ);
		tag.putInt("Index", bmIndex);
		tag.putInt("Ticks", bmTicks);
		tag.putInt("Rank", bmRank);
		tag.putInt("Laps", laps);
		pit.save(tag);
		tag.putDouble("MaxRouteError", maxRouteError);
		tag.putInt("OutsideCircuitTicks", outsideCircuitTicks);
		tag.putInt("CorridorOutsideTicks", corridorOutsideTicks);
		tag.putInt("DiagnosticTicks", diagnosticTicks);
		tag.putInt("FirstCorridorOutsideTick",firstCorridorOutsideTick);
		tag.putDouble("WorstRouteX",worstRouteX);
		tag.putDouble("WorstRouteZ",worstRouteZ);
	}

	public void read(ValueInput input) {
		if (input.child("BmRacing").isEmpty()) return;
		ValueInput tag = input.childOrEmpty("BmRacing");
		bmOriginX=tag.getDoubleOr("OriginX",0);
		bmOriginZ=tag.getDoubleOr("OriginZ",0);
		bmRank=tag.getIntOr("Rank",1);
		bmTicks=tag.getIntOr("Ticks",0);
		bmIndex=tag.getIntOr("Index",0);
		laps=tag.getIntOr("Laps",0);
		bmRoute = route();
		maxRouteError = tag.getDoubleOr("MaxRouteError", 0);
		outsideCircuitTicks = tag.getIntOr("OutsideCircuitTicks", 0);
		corridorOutsideTicks = tag.getIntOr("CorridorOutsideTicks", 0);
		diagnosticTicks = tag.getIntOr("DiagnosticTicks", 0);
		firstCorridorOutsideTick = tag.getIntOr("FirstCorridorOutsideTick", -1);
		worstRouteX = tag.getDoubleOr("WorstRouteX", 0);
		worstRouteZ = tag.getDoubleOr("WorstRouteZ", 0);
		// The cursor is clamped in case the chosen route is shorter than the saved index.
		bmIndex = Mth.clamp(bmIndex, 0, bmRoute.length - 1);
		bmReady=true;
		// The pit state is read last, so it gets the restored lap count and whether a pit stop
		// applies.
		pit.read(tag,laps,car.entityTags().contains("bm_ai_pit_once")&&bmRoute==BM_HARBOR);
	}
}
