/*
 * Decides whether a race car breaks the track limits. A static block loads rectangular areas, each
 * with a bit mask of legal cells. active checks the caller's flags and height, then tests the car
 * where it is and one motion step ahead. outside picks the area under the car centre and places
 * four wheel patches from heading and steering, and patchOutside checks each cell a patch overlaps
 * against that one area.
 */
package studio.dordetia;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Checks a race car's wheel contact patches against the legal track mask loaded from
 * {@code /track-limits.bin}.
 */
public final class TrackLimit {
    public static final double SPEED = PitLaneLimit.SPEED;
    private static final Area[] AREAS;

    static {
        // A wrong signature, a wrong mask size, a truncated stream or any trailing byte ends in
        // ExceptionInInitializerError, so the class never loads with a partial table.
        try (var in = new DataInputStream(TrackLimit.class.getResourceAsStream("/track-limits.bin"))) {
            if (in.readInt() != 0x41544731) throw new IOException("Track mask signature");
            AREAS = new Area[in.readInt()];
            for (int i = 0; i < AREAS.length; i++) {
                int ox = in.readInt(), oz = in.readInt();
                int x = in.readInt(), z = in.readInt(), w = in.readInt(), h = in.readInt();
                int size = in.readInt();
                byte[] legal = in.readNBytes(size);
                // The mask holds one bit per cell, rounded up to whole bytes: w 10 and h 3 need
                // (30 + 7) / 8 = 4 bytes.
                if (size != (w * h + 7) / 8 || legal.length != size) {
                    throw new IOException("Track mask size");
                }
                AREAS[i] = new Area(ox, oz, x, z, w, h, legal);
            }
            if (in.read() != -1) throw new IOException("Track mask trailing data");
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private TrackLimit() {
    }

    private record Area(int ox, int oz, int x, int z, int w, int h, byte[] legal) {
        boolean contains(int worldX, int worldZ) {
            return worldX >= x && worldZ >= z && worldX < x + w && worldZ < z + h;
        }

        boolean legal(int worldX, int worldZ) {
            if (!contains(worldX, worldZ)) return false;
            // Cells are numbered row by row from the area corner, and bit n & 7 of byte n >>> 3 is
            // read, lowest bit first. With w 10, relative cell (3, 2) gives n 23, which is byte 2,
            // bit 7.
            int n = (worldZ - z) * w + worldX - x;
            return (legal[n >>> 3] & (1 << (n & 7))) != 0;
        }
    }

    public static boolean active(boolean racing, boolean overworld, double x, double y, double z,
            double nose, double steer, double motionX, double motionZ) {
        // The sum of the inputs is finite only when every input is finite, so a single NaN or
        // infinity rejects the call.
        if (!racing || !overworld || y < -59.5d || y > -58.0d
                || !Double.isFinite(x + y + z + nose + steer + motionX + motionZ)) {
            return false;
        }
        return outside(x, z, nose, steer) || outside(x + motionX, z + motionZ, nose, steer);
    }

    /**
     * Tests the four wheel contact patches of a car at the given position, heading and steering;
     * a position inside no area counts as outside.
     */
    private static boolean outside(double x, double z, double nose, double steer) {
        // Only the first area in file order that contains the floored centre is used. A patch that
        // reaches past that rectangle reads as illegal, because legal returns false outside it.
        Area area = null;
        for (Area candidate : AREAS) {
            if (candidate.contains((int) Math.floor(x), (int) Math.floor(z))) {
                area = candidate;
                break;
            }
        }
        if (area == null) return true;
        double[] local = {
                -0.82d, 0.82d, -0.86d, 0.86d, // front pair, then rear pair
        };
        double[] forward = {1.26d, 1.26d, -1.4d, -1.4d};
        // With nose 180 the angle is 0, so cos 1 and sin 0 put the first front patch at (x - 0.82,
        // z - 1.26). Only the front pair (i below 2) turns, by steer times 22 degrees.
        double angle = Math.toRadians(180.0d - nose);
        double cos = Math.cos(angle), sin = Math.sin(angle);
        for (int i = 0; i < local.length; i++) {
            double patchX = x + local[i] * cos - forward[i] * sin;
            double patchZ = z - local[i] * sin - forward[i] * cos;
            double yaw = angle - Math.toRadians(i < 2 ? steer * 22.0d : 0.0d);
            double directionX = Math.cos(yaw), directionZ = -Math.sin(yaw);
            double halfLength = i < 2 ? 0.2d : 0.24d;
            if (patchOutside(area, patchX, patchZ, directionX, directionZ, halfLength, 0.1d)) return true;
        }
        return false;
    }

    private static boolean patchOutside(Area area, double cx, double cz,
            double dx, double dz, double halfLength, double halfWidth) {
        double sx = -dz, sz = dx;
        // reach is the half extent of the rotated patch along world X and Z, and it bounds the
        // cells to scan. The 1.0E-8 nudges keep a patch that only touches a cell edge from pulling
        // in the next cell.
        double reachX = Math.abs(dx) * halfLength + Math.abs(sx) * halfWidth;
        double reachZ = Math.abs(dz) * halfLength + Math.abs(sz) * halfWidth;
        for (int bx = (int) Math.floor(cx - reachX + 1.0E-8);
                bx <= (int) Math.floor(cx + reachX - 1.0E-8); bx++) {
            for (int bz = (int) Math.floor(cz - reachZ + 1.0E-8);
                    bz <= (int) Math.floor(cz + reachZ - 1.0E-8); bz++) {
                double relX = bx + 0.5d - cx, relZ = bz + 0.5d - cz;
                double along = Math.abs(relX * dx + relZ * dz);
                double side = Math.abs(relX * sx + relZ * sz);
                // The scan range covers the grid axes, and these limits test the patch axes, each
                // adding half the projection of the unit cell; a cell counts only when both pass.
                // Example: direction (1, 0) and centre (5.5, 7.95) scan cells (5, 7) and (5, 8).
                // For (5, 8), side 0.55 is below 0.1 + 0.5 = 0.6, so the cell overlaps.
                double alongLimit = halfLength + 0.5d * (Math.abs(dx) + Math.abs(dz)) - 1.0E-8;
                double sideLimit = halfWidth + 0.5d * (Math.abs(sx) + Math.abs(sz)) - 1.0E-8;
                if (along < alongLimit && side < sideLimit && !area.legal(bx, bz)) return true;
            }
        }
        return false;
    }
}
