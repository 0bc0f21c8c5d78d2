/*
 * Server-side checks for fall damage and for fluid around an entity run only when every chunk
 * their block span touches is loaded, while client copies keep the game's behaviour. Flat
 * overworld chunks generate with the empty blender, and other generators keep the game's. Each
 * test joins a player, loads or unloads chunks by chunk coordinates, and ticks the host or moves
 * entities directly.
 */
package studio.dordetia.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityFluidInteraction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.IntegratedHost;

class LoadedChunkChecksTest {
	/**
	 * JUnit's default per-method lifecycle makes a new instance, and so a fresh host, for every
	 * test.
	 */
	private final IntegratedHost host = new IntegratedHost();

	@Test
	void fallDamageIsCheckedOnlyWithEveryChunkUnderTheGrownBoxLoaded() {
		ServerPlayer player = host.join("Faller", 30.5, 8.5);
		player.setPos(30.5, -49, 8.5);
		host.tick(20);
		float landed = player.getHealth();
		assertTrue(landed < 20, "a ticked ten-block fall hurts with the chunks loaded");
		// The box grown by one block ends at x 31.8, rounded up to 32: chunk 2.
		host.overworld().getChunkSource().unload(2, 0);
		player.fallDistance = 10;
		player.move(MoverType.SELF, new Vec3(0, -1, 0));
		// No damage, because with chunk 2 missing the landing skips the fall check.
		assertEquals(landed, player.getHealth());
		host.overworld().getChunkSource().load(2, 0);
		player.move(MoverType.SELF, new Vec3(0, -1, 0));
		// Seven is the ten blocks set by hand less the game's three safe blocks, applied once
		// chunk 2 is back.
		assertEquals(landed - 7, player.getHealth(), 1e-4);
		host.client.player.fallDistance = 10;
		host.client.player.move(MoverType.SELF, new Vec3(0, -1, 0));
		assertEquals(0, host.client.player.fallDistance, "the client always runs the game's check");
	}

	@Test
	void fluidIsFoundOnlyWithEveryChunkOfTheSpanLoaded() {
		host.join("Swimmer", 8.5, 8.5);
		// Block 47 is in chunk 2 (47 >> 4), so the water itself stays loaded; only the span's far
		// end, block 48, falls in chunk 3.
		host.overworld().setBlock(new BlockPos(47, -59, 8), Blocks.WATER.defaultBlockState(), 3);
		ItemEntity item = new ItemEntity(EntityType.ITEM, host.overworld());
		item.setPos(47.9, -59, 8.5); // its block span, x 47 to 48, reaches chunk 3, not loaded
		host.overworld().addFreshEntity(item);
		host.tick();
		assertFalse(item.isInWater());
		assertTrue(host.clientCopy(item).isInWater(), "a client level keeps the game's answer");
		host.overworld().getChunkSource().load(3, 0);
		host.tick();
		assertTrue(item.isInWater());
	}

	@Test
	void theFluidSpanIsCheckedByChunkOnBothAxesWestOfZero() {
		host.join("Swimmer", 8.5, 8.5);
		ServerLevel level = host.overworld();
		level.setBlock(new BlockPos(-32, -59, -32), Blocks.WATER.defaultBlockState(), 3);
		assertTrue(EntityFluidInteraction.hasFluidAndLoaded(level, -32, -59, -32, -32, -59, -32));
		// Chunks are found by floor: -32 >> 4 is -2 but -33 >> 4 is -3, which is not loaded here,
		// so widening either axis by one block gives false; dividing -33 by 16 toward zero would
		// give -2 instead.
		assertFalse(EntityFluidInteraction.hasFluidAndLoaded(level, -33, -59, -32, -32, -59, -32));
		assertFalse(EntityFluidInteraction.hasFluidAndLoaded(level, -32, -59, -33, -32, -59, -32));
	}

	@Test
	void chunksOfTheFlatOverworldAreGeneratedWithoutBlending() {
		host.join("Builder", 8.5, 8.5);
		assertSame(Blender.empty(), host.overworld().getChunkSource().getChunkNow(0, 0).blender());
	}

	@Test
	void otherGeneratorsKeepTheGamesBlender() {
		// A generator unlike the flat one, with air as every base block, given a level of its own
		// on the host's server.
		ServerLevel hollow = new ServerLevel(host.server, Level.OVERWORLD, new ChunkGenerator() {
			@Override
			public BlockState getBaseBlock(int y) {
				return Blocks.AIR.defaultBlockState();
			}
		});
		assertNotSame(Blender.empty(), hollow.getChunkSource().load(0, 0).blender());
	}
}
