package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.ValueOutput;

import standin.IntegratedHost;

class ApexRacingTest {
	private final IntegratedHost host = new IntegratedHost();
	private final ServerChunkCache chunks = host.overworld().getChunkSource();

	private static ItemStack kid(String name) {
		ItemStack stack = new ItemStack(Items.PAPER);
		CompoundTag tag = new CompoundTag();
		tag.putString("bm_kids", name);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	private RaceCar car(double x, double z, String tag) {
		RaceCar car = ApexRacing.CAR.create(host.overworld());
		car.snapTo(x, -59, z, 0, 0);
		car.addTag(tag);
		host.overworld().addFreshEntity(car);
		return car;
	}

	private static int saved(RaceCar car, String key) {
		ValueOutput output = new ValueOutput();
		car.saveWithoutId(output);
		return output.asInput().getIntOr(key, -1);
	}

	@Test
	void menuItemsMoveIntoTheirHotbarSlotsOnceASecond() {
		var player = host.join("Driver", 552.5, 528.5);
		Inventory inventory = player.getInventory();
		ItemStack other = new ItemStack(Items.PAPER), speed = kid("speed"), teams = kid("teams1"), circuits = kid("circuits"), later = kid("circuits");
		inventory.setItem(4, other);
		inventory.setItem(20, speed);
		inventory.setItem(7, teams);
		inventory.setItem(30, circuits);
		inventory.setItem(31, later);
		host.tick(19);
		assertSame(other, inventory.getItem(4));
		host.tick();
		assertSame(circuits, inventory.getItem(0));
		assertSame(speed, inventory.getItem(4));
		assertSame(other, inventory.getItem(20));
		assertSame(teams, inventory.getItem(7));
		assertSame(later, inventory.getItem(31));
		assertTrue(inventory.getItem(30).isEmpty());
		assertEquals(2, player.inventoryMenu.broadcasts());
	}

	@Test
	void anActiveCarKeepsTicketsAtItsChunkAndAheadEachServerTick() {
		RaceCar car = car(552.5, 528.5, "plain");
		host.tick(9);
		assertFalse(ApexRacing.activeCars().contains(car));
		assertNull(chunks.getChunkNow(38, 39));
		host.tick();
		assertTrue(ApexRacing.activeCars().contains(car));
		// radius 4 around chunk (34, 33) and around the chunk 32 blocks ahead, (34, 35)
		assertNotNull(chunks.getChunkNow(30, 29));
		assertNotNull(chunks.getChunkNow(38, 39));
		assertNull(chunks.getChunkNow(39, 39));
		car.setPos(3000.5, -59, 3000.5);
		host.tick(4);
		assertNull(chunks.getChunkNow(187, 187));
		host.tick();
		assertNotNull(chunks.getChunkNow(191, 193));
	}

	@Test
	void carsLeaveTheMapWhenRemovedOrFinishedAndRequestAheadOnlyOnChange() {
		RaceCar kept = car(552.5, 528.5, "plain"), gone = car(600.5, 528.5, "plain"), finished = car(700.5, 528.5, "bm_ai_finished"),
				showcase = car(800.5, 528.5, "bm_showcase");
		host.tick(10);
		assertTrue(ApexRacing.activeCars().contains(kept));
		assertTrue(ApexRacing.activeCars().contains(gone));
		assertFalse(ApexRacing.activeCars().contains(finished));
		assertFalse(ApexRacing.activeCars().contains(showcase));
		chunks.unload(34, 33);
		gone.discard();
		host.tick(5);
		assertTrue(ApexRacing.activeCars().contains(kept));
		assertFalse(ApexRacing.activeCars().contains(gone));
		assertNotNull(chunks.getChunkNow(34, 33));
		assertEquals(2, saved(kept, "ChunkRefreshes"));
		assertEquals(1, saved(kept, "ChunkRequests"));
		kept.setYRot(90);
		host.tick(5);
		assertEquals(2, saved(kept, "ChunkRequests"));
		host.server.stopServer();
		assertTrue(ApexRacing.activeCars().isEmpty());
	}

	@Test
	void ioKickStaysOffWithoutItsProperty() {
		var player = host.join("Driver", 552.5, 528.5);
		player.setPos(5000, -59, 5000);
		host.tick(40);
		assertEquals(0, chunks.chunkMap.synchronizations());
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("APEX GRID io kick")));
	}
}
