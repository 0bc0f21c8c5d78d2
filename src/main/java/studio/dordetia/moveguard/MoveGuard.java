/*
 * Holds a shared logger and a check of whether the chunks around a horizontal position are already
 * loaded, without asking the server to load any.
 */
package studio.dordetia.moveguard;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger + small chunk-readiness probe.
 */
public final class MoveGuard {

    public static final int MAX_IGNORE_TICKS = 100; // 5 seconds @ 20 TPS

    public static final Logger LOG = LoggerFactory.getLogger("APEX GRID move guard");

    private MoveGuard() {
    }

    /**
     * True iff every chunk in the 3x3 grid centred on the given X/Z is
     * currently available via {@link ServerChunkCache#getChunkNow(int, int)}
     * in {@code level}.
     */
    public static boolean areaReady(ServerLevel level, double px, double pz) {
        // Flooring before the block-to-chunk shift keeps negative coordinates correct: x = -0.5
        // floors to -1, which lands in chunk -1, whereas truncating to 0 would give chunk 0.
        int cx = SectionPos.blockToSectionCoord(Mth.floor(px));
        int cz = SectionPos.blockToSectionCoord(Mth.floor(pz));
        ServerChunkCache cache = level.getChunkSource();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The first missing neighbour ends the check, so the result is true only when all
                // nine chunks are present.
                if (cache.getChunkNow(cx + dx, cz + dz) == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
