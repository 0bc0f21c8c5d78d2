/*
 * Decides whether a player's car is inside, or will cross during this tick, one of eight identical
 * pit-lane boxes. Each box spans x from origin to origin+176 and z from origin-6 to origin+3, all
 * within a thin y band. It clips the tick's motion segment against each box, axis by axis.
 */
package studio.dordetia;

public final class PitLaneLimit {
    /**
     * 30/36 ≈ 0.833 blocks per tick. RaceCar uses it as the speed cap for both the pit and track
     * limiters.
     */
    public static final double SPEED = 30d / 36d;
    private static final int[] ORIGINS = {500, 4000, 6000, 8000, 10000, 12000, 16000, 20000};
    private PitLaneLimit() {}

    public static boolean active(boolean player, boolean overworld, double x, double y, double z, double motionX, double motionZ) {
        if (!player || !overworld || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || !Double.isFinite(motionX) || !Double.isFinite(motionZ) || y < -59.5 || y > -58.0) return false;
        // The motion over one tick is the segment from the position to the position plus the
        // motion, with a parameter t from 0 to 1. Each axis narrows [entry, exit] to the t values
        // where the segment lies inside that axis's range. Example: origin 500, x = 490, motionX =
        // 20 gives startX = -10, a = 0.5, b = 9.3, so entry becomes 0.5.
        for (int origin : ORIGINS) {
            double startX = x - origin, startZ = z - origin;
            double entry = 0, exit = 1;
            // With no motion on an axis, the position must already lie inside that axis's range,
            // or this origin is skipped.
            if (motionX == 0) {
                if (startX < 0 || startX >= 176) continue;
            } else {
                double a = -startX / motionX, b = (176 - startX) / motionX;
                entry = Math.max(entry, Math.min(a, b));
                exit = Math.min(exit, Math.max(a, b));
            }
            if (motionZ == 0) {
                if (startZ < -6 || startZ >= 3) continue;
            } else {
                double a = (-6 - startZ) / motionZ, b = (3 - startZ) / motionZ;
                entry = Math.max(entry, Math.min(a, b));
                exit = Math.min(exit, Math.max(a, b));
            }
            // The segment touches the box if the clipped interval is non-empty and overlaps t in
            // [0, 1].
            if (entry <= exit && entry < 1 && exit >= 0) return true;
        }
        return false;
    }
}
