package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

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

	private void set(ScoreHolder holder, String objective, int value) {
		board.getOrCreatePlayerScore(holder, board.addObjective(objective)).set(value);
	}

	/** Harbor's plain wall, a gate, and a city and a road paint cell, each from the floor up. */
	private String columns() {
		return Stream.of(new int[] {596, 568}, new int[] {597, 568}, new int[] {597, 569}, new int[] {597, 567})
				.map(c -> IntStream.rangeClosed(-60, -57).mapToObj(y -> BuiltInRegistries.BLOCK
						.getKey(level.getBlockState(new BlockPos(c[0], y, c[1])).getBlock()).getPath())
						.collect(Collectors.joining(" ")))
				.collect(Collectors.joining("|"));
	}

	private String sign() {
		var sign = (SignBlockEntity) level.getBlockEntity(new BlockPos(596, -57, 568));
		SignText front = sign.getText(SignTextSlot.FRONT);
		return front.getMessages(false).stream().map(Component::getString).collect(Collectors.joining("/")) + " "
				+ front.getColor() + " " + front.hasGlowingText() + " " + sign.isWaxed() + " " + front.equals(sign.getText(SignTextSlot.BACK));
	}

	private String qa(String... holders) {
		return Stream.of(holders).map(h -> String.valueOf(board.getPlayerScoreInfo(ScoreHolder.forNameOnly(h), board.getObjective("apex_gate_qa")).value()))
				.collect(Collectors.joining());
	}

	private String closed() {
		return qa(IntStream.range(0, 8).mapToObj(i -> "#closed_" + i).toArray(String[]::new));
	}

	@Test
	void aLoadedExitChunkOpensAndItsGatesCloseWhileItsTrackRaces() {
		board.addObjective("apex_seen");
		for (int y = -59; y <= -57; y++) level.setBlock(new BlockPos(597, y, 568), Blocks.STONE_BRICKS.defaultBlockState(), 3);
		level.getChunkSource().load(37, 35);
		host.tick();
		assertTrue(columns().startsWith("gray_concrete air air air|gray_concrete stone_bricks stone_bricks stone_bricks|"), columns());
		board.addObjective("apex_track");
		host.tick();
		assertEquals("gray_concrete red_concrete red_concrete oak_sign|gray_concrete air air air|cyan_concrete air air air|"
				+ "white_concrete air air air", columns());
		assertEquals("APEX CITY/CITY EXIT/Explore freely/G > EXPLORE CYAN true true true", sign());
		var player = host.join("Driver", 552.5, 528.5);
		set(player, "race_active", 1);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			host.tick();
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().startsWith("APEX city gates: harbor closed; active rivals=0, racing players=1"), printed.toString());
		assertEquals("gray_concrete red_concrete red_concrete oak_sign|gray_concrete white_concrete white_concrete air|"
				+ "cyan_concrete air air air|white_concrete air air air", columns());
		assertEquals("APEX CITY/RACE CLOSED/Follow arrows/G > EXPLORE RED true true true", sign());
	}

	@Test
	void tracksCloseForRunningRivalsAndRacingPlayersButNotForFreeExplorersAlone() {
		Stream.of("apex_seen", "apex_track", "apex_gate_qa").forEach(board::addObjective);
		RaceCar crownfield = ApexRacing.CAR.create(level), untagged = ApexRacing.CAR.create(level);
		crownfield.addTag("bm_circuit_crownfield");
		for (RaceCar car : new RaceCar[] {crownfield, untagged}) {
			car.addTag("bm_ai_running");
			level.addFreshEntity(car);
		}
		host.tick();
		assertEquals("11000000", closed());
		var player = host.join("Driver", 552.5, 528.5);
		set(player, "apex_track", 1);
		set(player, "apex_free", 1);
		host.tick();
		assertEquals("10000000", closed());
		set(player, "bm_countdown", 1);
		host.tick();
		assertEquals("11000000", closed());
		set(player, "bm_countdown", 0);
		player.addTag("apex_waiting_grid");
		crownfield.discard();
		untagged.discard();
		host.tick();
		assertEquals("01000000", closed());
	}

	@Test
	void chunksAreWrittenFourATickAndForeignBlocksAreLeftAlone() {
		Stream.of("apex_seen", "apex_track", "apex_gate_qa").forEach(board::addObjective);
		level.setBlock(new BlockPos(597, -59, 568), Blocks.WATER.defaultBlockState(), 3);
		for (int x : new int[] {37, 256, 381, 506, 631, 756, 1006, 1256}) level.getChunkSource().load(x, x == 37 ? 35 : x - 3);
		host.tick();
		assertEquals("44", qa("#chunks", "#pending"));
		host.tick();
		assertEquals("40", qa("#chunks", "#pending"));
		assertTrue(columns().startsWith("gray_concrete red_concrete red_concrete oak_sign|gray_concrete water air air|"), columns());
	}
}
