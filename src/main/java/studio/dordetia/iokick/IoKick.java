/*
 * Two triggers ask every level's chunk map to synchronize. onServerTick counts consecutive ticks
 * in which a player stands in an unloaded chunk, and a daemon watchdog thread checks how long ago
 * onLoop last stamped the loop. onLoop must run first: it binds the server, takes a snapshot of
 * its levels and starts the watchdog, and onServerTick ignores any server that is not bound. Once
 * the server stops, the watchdog clears the binding and exits, so a later server binds afresh.
 */
package studio.dordetia.iokick;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional relief for stalled chunk IO: asks every level's chunk map to synchronize when a
 * player stands in a chunk that is not loaded (every {@link #BLANK_TICKS} ticks, at most
 * {@link #BLANK_MAX_KICKS} times), or when the server loop has not passed for
 * {@link #STALL_MS} (at most once per {@link #KICK_GAP_MS}). Enabled with
 * {@code -Ddordetia.ioKick=true}; log lines carry {@code DORDETIA_IOKICK}.
 */
public final class IoKick {
    /**
     * Read once when the class loads; only the text true, in any letter case, turns the feature
     * on.
     */
    public static final boolean ENABLED = Boolean.getBoolean("dordetia.ioKick");

    static final Logger LOG = LoggerFactory.getLogger("APEX GRID io kick");
    static final int BLANK_TICKS = 40;
    static final int BLANK_MAX_KICKS = 5;
    /** Server-loop silence before the watchdog kicks. */
    static final long STALL_MS = 3_000;
    static final long KICK_GAP_MS = 2_000;
    static final long POLL_MS = 500;

    private static final AtomicReference<MinecraftServer> SERVER = new AtomicReference<>();
    /**
     * An immutable snapshot that is only ever replaced whole, so kick can iterate it from the tick
     * caller or the watchdog without locking.
     */
    private static volatile List<ServerLevel> levels = List.of();
    private static volatile long lastLoopNanos;
    /**
     * Touched only by onLoop and onServerTick, never by the watchdog.
     */
    private static int blankTicks;
    private static Thread watchdog;

    private IoKick() {
    }

    /** Stamps server-loop progress and binds levels and the watchdog to a new server. */
    public static synchronized void onLoop(MinecraftServer server) {
        if (!ENABLED) {
            return;
        }
        // The stamp comes before the binding check, so the watchdog's first poll already sees a
        // real time and not the initial zero.
        lastLoopNanos = System.nanoTime();
        if (SERVER.get() != server) {
            var all = new ArrayList<ServerLevel>();
            server.getAllLevels().forEach(all::add);
            // levels is assigned before SERVER, so a thread that sees the new server never reads
            // the old server's levels.
            levels = List.copyOf(all);
            blankTicks = 0;
            SERVER.set(server);
            startWatchdog();
        }
    }

    /** Kicks while any player stands in a chunk that is not loaded. */
    public static void onServerTick(MinecraftServer server) {
        if (!ENABLED || SERVER.get() != server) {
            return;
        }
        boolean blank = false;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            int chunkX = SectionPos.blockToSectionCoord(Mth.floor(player.getX()));
            int chunkZ = SectionPos.blockToSectionCoord(Mth.floor(player.getZ()));
            if (player.level().getChunkSource().getChunkNow(chunkX, chunkZ) == null) {
                blank = true;
                break;
            }
        }
        if (!blank) {
            if (blankTicks >= BLANK_TICKS) {
                LOG.info("DORDETIA_IOKICK blank released after {} ticks", blankTicks);
            }
            blankTicks = 0;
            return;
        }
        blankTicks++;
        // Kicks fall at 40, 80, 120, 160 and 200 blank ticks. At 240 one final line is logged, and
        // later multiples stay silent until a tick with no blank player resets the count.
        if (blankTicks % BLANK_TICKS != 0) {
            return;
        }
        int kick = blankTicks / BLANK_TICKS;
        if (kick <= BLANK_MAX_KICKS) {
            int done = kick();
            LOG.info("DORDETIA_IOKICK blank kick {} after {} ticks ({} levels)", kick, blankTicks, done);
        } else if (kick == BLANK_MAX_KICKS + 1) {
            LOG.info("DORDETIA_IOKICK blank still missing after {} ticks; no more kicks this episode",
                    blankTicks);
        }
    }

    private static synchronized void startWatchdog() {
        if (watchdog != null && watchdog.isAlive()) {
            return;
        }
        watchdog = new Thread(IoKick::watch, "APEX GRID io kick");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /** Runs until the bound server is gone or no longer running. */
    private static void watch() {
        long stallStart = 0;
        long lastKick = 0;
        int pass = 0;
        while (true) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException exception) {
                return;
            }
            MinecraftServer server = SERVER.get();
            if (server == null || !server.isRunning()) {
                // Shares the class lock with onLoop and startWatchdog, so it never runs between
                // onLoop's levels and SERVER assignments. The compare-and-set fails if a new server
                // was bound in the meantime, and the loop then keeps watching that server instead
                // of exiting.
                synchronized (IoKick.class) {
                    if (SERVER.compareAndSet(server, null)) {
                        levels = List.of();
                        watchdog = null;
                        return;
                    }
                }
                continue;
            }
            long now = System.nanoTime();
            // Example: the loop stops at time 0. The poll near 3000 ms kicks at once, and later
            // kicks need 2000 ms since the previous one, so they come near 5000 and 7000 ms, with
            // no cap until the loop resumes.
            long quietMs = (now - lastLoopNanos) / 1_000_000;
            if (quietMs < STALL_MS) {
                if (pass > 0) {
                    LOG.warn("DORDETIA_IOKICK stall ended after {} ms, {} kicks",
                            (now - stallStart) / 1_000_000, pass);
                }
                pass = 0;
                continue;
            }
            if (pass == 0) {
                // The stall start is taken from the last loop stamp, so the logged duration
                // includes the quiet time before the first kick.
                stallStart = lastLoopNanos;
            }
            if (pass == 0 || (now - lastKick) / 1_000_000 >= KICK_GAP_MS) {
                lastKick = now;
                pass++;
                int done = kick();
                LOG.warn("DORDETIA_IOKICK stall kick {} ({} ms without a server loop pass, {} levels)",
                        pass, quietMs, done);
            }
        }
    }

    /** Synchronizes every bound level's chunk map; returns how many succeeded. */
    private static int kick() {
        int done = 0;
        for (ServerLevel level : levels) {
            // A failure on one level is logged and skipped so the other levels still synchronize;
            // the count reports only successes.
            try {
                level.getChunkSource().chunkMap.synchronize(false);
                done++;
            } catch (RuntimeException exception) {
                LOG.warn("DORDETIA_IOKICK kick failed for {}: {}",
                        level.dimension(), exception.toString());
            }
        }
        return done;
    }
}
