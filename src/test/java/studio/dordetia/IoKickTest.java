/*
 * Tests the I/O kick switched on by the dordetia.ioKick system property. One test covers repeated
 * chunk-sync kicks for a player standing in an unloaded chunk; the other covers a watchdog thread
 * that kicks a stalled server and then exits. The property is set in the static initialiser,
 * before any instance builds its host. Each instance sends System.err into a buffer, lines() pulls
 * the DORDETIA_IOKICK messages back out of it, and stop() restores the console and stops the
 * server.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class IoKickTest {
	static {
		System.setProperty("dordetia.ioKick", "true");
	}

	private final IntegratedHost host = new IntegratedHost();
	private final PrintStream console = System.err;
	private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
	{
		// Initialisers run in textual order, so console has already captured the real System.err
		// before this replaces it. Autoflush makes each line visible in the buffer at once.
		System.setErr(new PrintStream(logged, true));
	}

	@AfterEach
	void stop() {
		System.setErr(console);
		host.server.stopServer();
	}

	private List<String> lines() {
		// The offset 16 skips the 15-character marker plus the one character after it.
		return logged.toString().lines().filter(l -> l.contains("DORDETIA_IOKICK")).map(l -> l.substring(l.indexOf("DORDETIA_IOKICK") + 16)).toList();
	}

	@Test
	void aPlayerInAnUnloadedChunkGetsAKickEvery40TicksAtMostFiveTimes() {
		// Moves the player to (5000.5, 5000.5). That lies in chunk (312, 312), since 5000.5 / 16 =
		// 312.5 and is floored; this is the chunk loaded after 280 ticks.
		host.join("Driver", 552.5, 528.5).setPos(5000.5, -59, 5000.5);
		host.tick(280);
		host.overworld().getChunkSource().load(312, 312);
		host.tick();
		// Five synchronizations match the five kicks at 40-tick intervals. The episode stops
		// kicking at 240 ticks and logs the release once the chunk loads.
		assertEquals(5, host.overworld().getChunkSource().chunkMap.synchronizations());
		assertEquals(List.of("blank kick 1 after 40 ticks (1 levels)", "blank kick 2 after 80 ticks (1 levels)",
				"blank kick 3 after 120 ticks (1 levels)", "blank kick 4 after 160 ticks (1 levels)", "blank kick 5 after 200 ticks (1 levels)",
				"blank still missing after 240 ticks; no more kicks this episode", "blank released after 280 ticks"), lines());
	}

	@Test
	void theWatchdogKicksAStalledServerUntilItTicksAndLeavesWhenItStops() throws InterruptedException {
		host.tick();
		// About 4.2 s without a server tick must produce exactly one stall kick, reported at 3000
		// to 3999 ms.
		Thread.sleep(4200);
		assertEquals(1, host.overworld().getChunkSource().chunkMap.synchronizations());
		assertTrue(lines().getFirst().matches("stall kick 1 \\(3\\d{3} ms without a server loop pass, 1 levels\\)"), lines().toString());
		// A single tick ends the stall, and the end must be logged within 700 ms.
		host.tick();
		Thread.sleep(700);
		assertTrue(lines().getLast().matches("stall ended after \\d+ ms, 1 kicks"), lines().toString());
		host.server.stopServer();
		Thread.sleep(700);
		// After the server stops, the thread named "APEX GRID io kick" must be gone.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("APEX GRID io kick")));
	}
}
