/*
 * Looks up per-tier speed limits and acceleration, and derives a rival's cruise speed from its
 * tier, grid rank and a circuit scale.
 */
package studio.dordetia;

/** Speed limits, acceleration and rival cruise speeds for the three pace tiers (clamped to 0-2). */
public final class RacePace {
	private static final double[] LIMIT = {1.35, 2.0, 2.6};
	private static final double[] ACCELERATION = {0.035, 0.055, 0.071};
	private static final double[] RIVAL_FRACTION = {0.70, 0.84, 0.94};

	public static double limit(int tier) {
		return LIMIT[Math.max(0, Math.min(2, tier))];
	}

	public static double acceleration(int tier) {
		return ACCELERATION[Math.max(0, Math.min(2, tier))];
	}

	public static double rivalCruise(int tier, int rank, double scale) {
		tier = Math.max(0, Math.min(2, tier));
		// Tier 1, rank 3, scale 1: fraction 0.84 - 2 * 0.008 = 0.824, so the cruise is 2.0 * 0.824
		// = 1.648.
		double fraction = RIVAL_FRACTION[tier] - Math.max(0, Math.min(9, rank - 1)) * 0.008;
		return limit(tier) * Math.min(0.97, fraction * scale);
	}
}
