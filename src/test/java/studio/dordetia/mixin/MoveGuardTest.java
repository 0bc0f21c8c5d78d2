/*
 * Three guards, named in GUARDS, hold a server player's base tick, block effects and travel while
 * any of the nine chunks around its chunk is not FULL. They log hold, release and cap lines, which
 * these tests count on System.err. Other entities run unheld. After 1200 held steps each guard
 * warns once and lets its step run until the area is ready, and a ready check restarts the counts.
 */
package studio.dordetia.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class MoveGuardTest {
	/**
	 * Only the first flag is set; each travelled tick moves the player 0.1 along z in these tests,
	 * as 8.5 to 8.6 shows.
	 */
	static final Input FORWARD = new Input(true, false, false, false, false);
	private static final List<String> GUARDS = List.of("DORDETIA_BASEGUARD", "DORDETIA_EFFECTSGUARD", "DORDETIA_TRAVELGUARD");
	private final IntegratedHost host = new IntegratedHost();
	private final PrintStream console = System.err;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@BeforeEach
	void captureLog() {
		System.setErr(new PrintStream(log, true)); // slf4j-simple writes to the current System.err
	}

	@AfterEach
	void restoreLog() {
		System.setErr(console);
	}

	private int lines(String text) {
		// Counts literal occurrences: split with limit -1 keeps trailing empty pieces, so a match
		// at the very end still counts; "a-b-a" split on "a" gives three pieces, so two matches.
		return log.toString().split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	void aPlayerIsHeldWhileAChunkAroundItIsMissingAndRunsAgainWhenItLoads() {
		ServerPlayer player = host.join("Held", 8.5, 8.5);
		ServerChunkCache chunks = host.overworld().getChunkSource();
		host.overworld().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
		// Chunk (1, 1) is the diagonal neighbour of the player's chunk (0, 0), inside the nine.
		chunks.unload(1, 1);
		player.setRemainingFireTicks(100);
		player.setLastClientInput(FORWARD);
		host.tick(5);
		player.move(MoverType.SELF, Vec3.ZERO);
		assertFalse(player.isInWater());
		assertEquals(100, player.getRemainingFireTicks());
		assertEquals(8.5, player.getZ());
		ItemEntity item = new ItemEntity(EntityType.ITEM, host.overworld());
		item.setPos(8.5, -59, 8.5);
		item.setRemainingFireTicks(100);
		item.move(MoverType.SELF, Vec3.ZERO);
		assertEquals(0, item.getRemainingFireTicks(), "other entities are never held");

		chunks.load(1, 1);
		host.tick();
		assertTrue(player.isInWater());
		assertEquals(8.6, player.getZ(), 1e-9);
		assertEquals(0, player.getRemainingFireTicks());
		for (String guard : GUARDS) assertEquals(1, lines(guard + " hold Held: area not FULL"), guard);
		assertEquals(1, lines("DORDETIA_BASEGUARD release Held after 5 ticks"));
		assertEquals(1, lines("DORDETIA_TRAVELGUARD release Held after 5 ticks"));
		// The block-effects guard counts held calls, not ticks: travel was held, so the only call
		// in those five ticks was the direct move above.
		assertEquals(1, lines("DORDETIA_EFFECTSGUARD release Held after 1 ticks"));
	}

	@Test
	void afterTheCapEachGuardWarnsOnceAndLetsItsStepRunUntilTheAreaIsReady() {
		ServerPlayer player = host.join("Stuck", 8.5, 8.5);
		ServerChunkCache chunks = host.overworld().getChunkSource();
		chunks.unload(1, 1);
		player.setRemainingFireTicks(5000);
		player.setLastClientInput(FORWARD);
		host.tick(1200);
		assertEquals(5000, player.getRemainingFireTicks());
		assertEquals(8.5, player.getZ());
		host.tick(3); // base tick and travel run; travel's moves make the first 3 held block-effect calls
		assertEquals(4997, player.getRemainingFireTicks());
		assertEquals(8.8, player.getZ(), 1e-9);
		host.overworld().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
		// Three held calls came from travel's moves, so 1197 more reach the cap of 1200 with the
		// fire untouched; the next call runs block effects and the water puts the fire out.
		for (int i = 0; i < 1197; i++) player.move(MoverType.SELF, Vec3.ZERO);
		assertEquals(4997, player.getRemainingFireTicks());
		player.move(MoverType.SELF, Vec3.ZERO);
		assertEquals(0, player.getRemainingFireTicks());
		host.tick(5);
		for (String guard : GUARDS) assertEquals(1, lines(guard + " cap Stuck: area not FULL after 1200 ticks"), guard);

		chunks.load(1, 1);
		host.tick();
		for (String guard : GUARDS) assertEquals(1, lines(guard + " release Stuck after 1201 ticks"), guard);
		chunks.unload(1, 1);
		player.setRemainingFireTicks(50);
		double z = player.getZ();
		host.tick();
		player.move(MoverType.SELF, Vec3.ZERO);
		assertEquals(50, player.getRemainingFireTicks(), "the ready check restarted the counts");
		assertEquals(z, player.getZ());
		for (String guard : GUARDS) assertEquals(2, lines(guard + " hold Stuck"), guard);
	}

	@Test
	void theNineChunksAreThoseAroundThePlayersChunkAlsoWestOfZero() {
		// -0.5 floors to block -1, and -1 >> 4 is -1, so the nine chunks run from -2 to 0 on each
		// axis; (1, 1) is outside them and (-2, -2) inside.
		ServerPlayer player = host.join("West", -0.5, -0.5); // chunk (-1, -1)
		player.setRemainingFireTicks(100);
		host.overworld().getChunkSource().unload(1, 1);
		host.tick();
		assertEquals(99, player.getRemainingFireTicks());
		host.overworld().getChunkSource().unload(-2, -2);
		host.tick();
		assertEquals(99, player.getRemainingFireTicks());
	}
}
