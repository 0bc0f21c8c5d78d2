/*
 * Tests the city exit gates. When an exit chunk is loaded, the gate code writes the wall, the gate
 * columns, the sign and the paint cell. When the track beyond an exit is racing, its gates are
 * filled with white concrete and the sign turns red. Per-track gate state shows up in the
 * apex_gate_qa objective as #closed_0 to #closed_7, and #chunks and #pending report the chunk
 * write queue. The server is stopped after every test.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.scores.ScoreHolder;

import standin.IntegratedHost;

class CityExitGatesTest {
	private final IntegratedHost host = new IntegratedHost();
	private final ServerLevel level = host.overworld();
	private final ServerScoreboard board = host.server.getScoreboard();

	@AfterEach
	void stop() {
		host.server.stopServer();
	}

	/** Harbor's plain wall, two of its three gates and a city paint cell, each from the floor up. */
	private String columns() {
		String blocks = "";
		// Each column gives four block ids from y -60 to -57 followed by "| ", so the whole layout
		// can be compared as one string.
		for (int[] c : new int[][] {{596, 568}, {597, 568}, {598, 568}, {597, 569}}) {
			for (int y = -60; y <= -57; y++) blocks += BuiltInRegistries.BLOCK.getKey(level.getBlockState(new BlockPos(c[0], y, c[1])).getBlock()).getPath() + " ";
			blocks += "| ";
		}
		return blocks;
	}

	private String sign() {
		// The sign stands on top of the plain wall column, and its back side carries the gate
		// text.
		var sign = (SignBlockEntity) level.getBlockEntity(new BlockPos(596, -57, 568));
		SignText text = sign.getText(SignTextSlot.BACK);
		return text.getMessages(false).stream().map(Component::getString).toList() + " " + text.getColor() + " " + text.hasGlowingText() + " " + sign.isWaxed();
	}

	private String qa(String... holders) {
		String values = "";
		// The scores are joined with no separator, so "11000000" reads as the closed flags of
		// tracks 0 to 7.
		for (String holder : holders) values += board.getPlayerScoreInfo(ScoreHolder.forNameOnly(holder), board.getObjective("apex_gate_qa")).value();
		return values;
	}

	private String closed() {
		return qa("#closed_0", "#closed_1", "#closed_2", "#closed_3", "#closed_4", "#closed_5", "#closed_6", "#closed_7");
	}

	@Test
	void aLoadedExitChunkOpensAndItsGatesCloseWhileItsTrackRaces() {
		// Only apex_seen exists at first, so the first tick leaves the columns as they are and the
		// stone bricks the test placed are still there.
		board.addObjective("apex_seen");
		for (int y = -59; y <= -57; y++) level.setBlock(new BlockPos(597, y, 568), Blocks.STONE_BRICKS.defaultBlockState(), 3);
		level.setBlock(new BlockPos(598, -59, 568), Blocks.WATER.defaultBlockState(), 3);
		// Chunk (37, 35) holds the harbor exit, since 596 / 16 = 37.25 and 568 / 16 = 35.5.
		level.getChunkSource().load(37, 35);
		host.tick();
		assertTrue(columns().startsWith("gray_concrete air air air | gray_concrete stone_bricks "), columns());
		board.addObjective("apex_track");
		// Once apex_track exists, this tick writes the gate: red wall, open gate columns, cyan
		// paint cell. The water in the second gate column is left in place.
		host.tick();
		assertEquals("gray_concrete red_concrete red_concrete oak_sign | gray_concrete air air air | gray_concrete water air air | "
				+ "cyan_concrete air air air | ", columns());
		assertEquals("[APEX CITY, CITY EXIT, Explore freely, G > EXPLORE] CYAN true true", sign());
		var player = host.join("Driver", 552.5, 528.5);
		board.getOrCreatePlayerScore(player, board.addObjective("race_active")).set(1);
		// Output is captured for this one tick only, and the console is restored straight away.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		host.tick();
		System.setOut(console);
		assertTrue(printed.toString().startsWith("APEX city gates: harbor closed; active rivals=0, racing players=1"), printed.toString());
		// Closing fills the gate columns with white concrete above the floor, but the water block
		// keeps its place.
		assertEquals("gray_concrete red_concrete red_concrete oak_sign | gray_concrete white_concrete white_concrete air | "
				+ "gray_concrete water white_concrete air | cyan_concrete air air air | ", columns());
		assertEquals("[APEX CITY, RACE CLOSED, Follow arrows, G > EXPLORE] RED true true", sign());
	}

	@Test
	void tracksCloseForRunningRivalsAndRacingPlayersButNotForFreeExplorersAlone() {
		// The crownfield rival marks track 1, and the untagged running rival marks track 0.
		List.of("apex_seen", "apex_track", "apex_gate_qa").forEach(board::addObjective);
		RaceCar crownfield = ApexRacing.CAR.create(level), untagged = ApexRacing.CAR.create(level);
		crownfield.addTag("bm_circuit_crownfield");
		for (RaceCar car : List.of(crownfield, untagged)) {
			car.addTag("bm_ai_running");
			level.addFreshEntity(car);
		}
		host.tick();
		assertEquals("11000000", closed());
		var player = host.join("Driver", 552.5, 528.5);
		// With the player free-exploring track 1, this tick opens track 1 even though the
		// crownfield rival is still running.
		board.getOrCreatePlayerScore(player, board.getObjective("apex_track")).set(1);
		board.getOrCreatePlayerScore(player, board.addObjective("apex_free")).set(1);
		host.tick();
		assertEquals("10000000", closed());
		var countdown = board.getOrCreatePlayerScore(player, board.addObjective("bm_countdown"));
		countdown.set(1);
		// A countdown score closes track 1 again.
		host.tick();
		assertEquals("11000000", closed());
		countdown.set(0);
		// With the countdown at 0 and both rivals gone, the apex_waiting_grid tag alone keeps
		// track 1 closed, and track 0 opens.
		player.addTag("apex_waiting_grid");
		crownfield.discard();
		untagged.discard();
		host.tick();
		assertEquals("01000000", closed());
	}

	@Test
	void aDrivenCarPassesEachOpenExitAndIsStoppedByAClosedOne() {
		List.of("apex_seen", "apex_track").forEach(board::addObjective);
		var driver = host.join("Driver", 552.5, 528.5);
		// The index is the track number. The harbor at index 0 has no slug, so its rival is tagged
		// just "bm_circuit_". Each car starts 8.5 blocks short of its exit and faces it.
		String[] slugs = {"", "crownfield", "palmline", "hollowpine", "vellora", "sakura", "waterfront", "desert"};
		int[] exitX = {598, 4102, 6102, 8102, 10102, 12102, 16102, 20102}, exitZ = {568, 4056, 6056, 8056, 10056, 12056, 16056, 20056};
		// The first pass runs with every gate open. The second adds a running rival on each of the
		// eight tracks first.
		for (boolean closed : new boolean[] {false, true}) {
			for (int track = 0; closed && track < 8; track++) {
				RaceCar rival = ApexRacing.CAR.create(level);
				rival.addTag("bm_ai_running");
				rival.addTag("bm_circuit_" + slugs[track]);
				level.addFreshEntity(rival);
			}
			for (int track = 0; track < 8; track++) {
				RaceCar car = RaceCarTest.car(level, exitX[track] + 0.5, exitZ[track] - 8.5);
				car.setYRot(0);
				driver.setYRot(0);
				RaceCarTest.ride(driver, car, "f");
				host.tick(40);
				driver.stopRiding();
				// A closed gate holds the car 2.18 blocks before the exit line, while an open one
				// lets it get more than 2 blocks past.
				if (closed) assertEquals(exitZ[track] - 2.18, car.getZ(), 1e-6, slugs[track]);
				else assertTrue(car.getZ() > exitZ[track] + 2, slugs[track]);
			}
		}
	}

	@Test
	void loadedChunksAreWrittenFourATick() {
		List.of("apex_seen", "apex_track", "apex_gate_qa").forEach(board::addObjective);
		// This loads one chunk per exit. For example, 4102 / 16 gives chunk x 256 and 4056 / 16
		// gives chunk z 253, which is x - 3.
		for (int x : new int[] {37, 256, 381, 506, 631, 756, 1006, 1256}) level.getChunkSource().load(x, x == 37 ? 35 : x - 3);
		host.tick();
		// One tick writes four chunks and leaves four pending, and the next tick writes the other
		// four.
		assertEquals("44", qa("#chunks", "#pending"));
		host.tick();
		assertEquals("40", qa("#chunks", "#pending"));
	}

	@Test
	void anUnloadedChunkLeavesTheQueueAndIsWrittenOnceItLoads() {
		List.of("apex_seen", "apex_track", "apex_gate_qa").forEach(board::addObjective);
		host.tick();
		// With no exit chunk loaded nothing is queued, and loading the chunk later gets it written
		// on the next tick.
		assertEquals("0", qa("#pending"));
		level.getChunkSource().load(37, 35);
		host.tick();
		assertTrue(columns().startsWith("gray_concrete red_concrete red_concrete oak_sign | gray_concrete air air air "), columns());
	}
}
