/*
 * Turns route points into a compact raster: it measures the bounding box of the points, fits it
 * into the grid without changing its aspect, marks cells around every third point, then merges the
 * marked cells in each row into horizontal runs. Rows come out in ascending y, and the runs in
 * each row in ascending x.
 */
package studio.dordetia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Scales every third route point into a width x height grid and collects the covered cells as
 * row runs {x0, y, x1, y + 1}; the first entry is the scaled start point {x, y}.
 */
final class RouteRaster {
    private RouteRaster() {
    }

    /**
     * points must hold at least one entry, since the start point reads points[0]; index 0 of each
     * point is the horizontal coordinate and index 1 the vertical one.
     */
    static int[][] build(double[][] points, int width, int height) {
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE,
                maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (double[] point : points) {
            minX = Math.min(minX, point[0]);
            minZ = Math.min(minZ, point[1]);
            maxX = Math.max(maxX, point[0]);
            maxZ = Math.max(maxZ, point[1]);
        }
        // The smaller ratio wins so both axes fit inside the margins. For example, width 80,
        // height 40 and a 100 by 50 route give min(0.72, 0.68) = 0.68, and the offsets (80 - 68) /
        // 2 = 6 and (40 - 34) / 2 = 3 centre the route.
        double scale = Math.min((width - 8d) / (maxX - minX), (height - 6d) / (maxZ - minZ));
        int offsetX = (int) ((width - (maxX - minX) * scale) / 2);
        int offsetY = (int) ((height - (maxZ - minZ) * scale) / 2);
        Map<Integer, TreeSet<Integer>> rows = new TreeMap<>();
        for (int idx = 0; idx < points.length; idx += 3) {
            int x = offsetX + (int) ((points[idx][0] - minX) * scale);
            int y = offsetY + (int) ((points[idx][1] - minZ) * scale);
            // each sampled point covers a 2x2 block of cells
            for (int py = y; py < y + 2; py++) {
                TreeSet<Integer> row = rows.computeIfAbsent(py, key -> new TreeSet<>());
                row.add(x);
                row.add(x + 1);
            }
        }
        List<int[]> runs = new ArrayList<>();
        runs.add(new int[]{offsetX + (int) ((points[0][0] - minX) * scale),
                offsetY + (int) ((points[0][1] - minZ) * scale)});
        for (var row : rows.entrySet()) {
            boolean open = false;
            int start = 0;
            int end = 0;
            for (int x : row.getValue()) {
                if (!open) {
                    start = x;
                    end = x;
                    open = true;
                } else if (x == end + 1) {
                    end = x;
                } else {
                    runs.add(new int[]{start, row.getKey(), end + 1, row.getKey() + 1});
                    start = x;
                    end = x;
                }
            }
            if (open) runs.add(new int[]{start, row.getKey(), end + 1, row.getKey() + 1});
        }
        return runs.toArray(int[][]::new);
    }
}
