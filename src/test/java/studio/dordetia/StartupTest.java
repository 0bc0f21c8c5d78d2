/*
 * Boots the integrated host with standard output captured to check the vehicle's load banner. It
 * then joins a player scored 1 on a fresh apex_seen objective and ticks the host, expecting no
 * screen through 39 ticks and the garage screen after the next.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class StartupTest {
	@Test
	void entryPointsLoadAndTheServerAnswersTheJoinedClientsStateRequest() {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and the finally restores the console even if construction throws, so
		// later output is not swallowed.
		System.setOut(new PrintStream(printed, true));
		IntegratedHost host;
		try {
			host = new IntegratedHost();
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains("APEX GRID Racing 26.3 native vehicle loaded"), printed.toString());

		var seen = host.server.getScoreboard().addObjective("apex_seen");
		var player = host.join("Driver", 552.5, 528.5);
		host.server.getScoreboard().getOrCreatePlayerScore(player, seen).set(1);
		host.tick(39);
		assertNull(host.client.gui.screen());
		// Counted tick 40 sends the state request; the server's answer (apex true) opens the showroom.
		host.tick();
		assertInstanceOf(GarageScreen.class, host.client.gui.screen());
	}
}
