/*
 * With dordetia.travelGuard set to false, the scenario that holds a player in MoveGuardTest runs
 * unheld. One tick with water at the player, chunk (1, 1) unloaded, fire and forward input puts
 * the player in water, moves it 0.1 along z and puts out its fire.
 */
package studio.dordetia.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class MoveGuardOffTest {
	static {
		// Read when each guard's target class initialises, so before anything loads Entity.
		System.setProperty("dordetia.travelGuard", "false");
	}

	@Test
	void falseTravelGuardPropertyTurnsAllThreeGuardsOff() {
		IntegratedHost host = new IntegratedHost();
		ServerPlayer player = host.join("Free", 8.5, 8.5);
		host.overworld().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
		host.overworld().getChunkSource().unload(1, 1);
		player.setRemainingFireTicks(100);
		player.setLastClientInput(MoveGuardTest.FORWARD);
		host.tick();
		assertTrue(player.isInWater());
		assertEquals(8.6, player.getZ(), 1e-9);
		assertEquals(0, player.getRemainingFireTicks());
	}
}
