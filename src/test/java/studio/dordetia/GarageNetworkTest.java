package studio.dordetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.scores.Objective;

import standin.IntegratedHost;

class GarageNetworkTest {
	private final IntegratedHost host = new IntegratedHost();
	private final Objective menu = host.server.getScoreboard().addObjective("apex_menu");
	private final ServerPlayer player = host.join("Driver", 552.5, 528.5);
	{
		ClientPlayNetworking.received().clear();
	}

	private static void send(int... ids) {
		for (int id : ids) ClientPlayNetworking.send(new GarageNetwork.Action(id));
	}

	private static List<JsonObject> states() {
		return ClientPlayNetworking.received().stream().map(p -> JsonParser.parseString(((GarageNetwork.State) p).json()).getAsJsonObject()).toList();
	}

	private static List<Integer> starts(int request) {
		return states().stream().filter(s -> s.get("request").getAsInt() == request).map(s -> s.get("start").getAsInt()).toList();
	}

	private int score(Objective objective) {
		return host.server.getScoreboard().getPlayerScoreInfo(player, objective).value();
	}

	private void set(String objective, int value) {
		var board = host.server.getScoreboard();
		board.getOrCreatePlayerScore(player, board.addObjective(objective)).set(value);
	}

	private static ItemStack paper(int count, String key, boolean outfit) {
		ItemStack stack = new ItemStack(Items.PAPER, count);
		CompoundTag tag = new CompoundTag();
		tag.putString("bm_kids", key);
		tag.putBoolean("apex_outfit", outfit);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	@Test
	void anActionIsScoredOnTheNextTickAndTheStateReachesTheClientThreeTicksLater() {
		host.server.getScoreboard().addObjective("apex_seen");
		set("apex_track", 2);
		send(21);
		host.tick();
		assertEquals(21, score(menu));
		host.tick(2);
		assertEquals(List.of(), states());
		host.tick();
		assertEquals("""
				{"apex":false,"track":2,"team":0,"helmet":-1,"suit":-1,"pace":1,"grid":4,"laps":1,"rival_pits":0,\
				"rival_pits_available":0,"free":0,"request":0,"start":0}""", ((GarageNetwork.State) ClientPlayNetworking.received().getFirst()).json());
		assertEquals(1, states().size());
	}

	@Test
	void actionsAreDroppedAnsweredAtOnceCoalescedOrTurnedAwayWhenBusy() {
		send(0, 21);
		host.tick(5);
		assertNull(host.server.getScoreboard().getPlayerScoreInfo(player, menu));
		assertEquals(0, states().size());
		host.server.getScoreboard().addObjective("apex_seen");
		send(0);
		assertEquals(1, states().size());
		send(27, 1, 3);
		host.tick();
		assertEquals(3, score(menu));
		host.tick(5);
		assertEquals(List.of(0, 0), starts(0));
		assertEquals(3, score(menu));
		// start_race has no family, so the track choices around it do not coalesce
		for (int i = 0; i < 8; i++) send(1, 26);
		send(20, 44);
		assertEquals(List.of(0, 0, 0), starts(0));
		assertEquals(List.of(-1), starts(44));
		String busy = "Garage is busy. Please try your selection again.";
		assertEquals(List.of(busy, busy), player.systemMessages().stream().map(Component::getString).toList());
	}

	@Test
	void helmetAndSuitActionsHandOverCopiesOfTheWornGear() {
		host.server.getScoreboard().addObjective("apex_seen");
		ItemStack helmet = paper(1, "", false), boots = paper(2, "", false);
		player.setItemSlot(EquipmentSlot.HEAD, helmet);
		player.setItemSlot(EquipmentSlot.CHEST, paper(3, "", true));
		player.setItemSlot(EquipmentSlot.FEET, boots);
		send(28);
		host.tick();
		assertSame(helmet, player.getItemBySlot(EquipmentSlot.HEAD));
		assertEquals(1, player.getInventory().getItem(0).getCount());
		assertEquals(0, player.getInventory().getItem(1).getCount());
		for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.PAPER));
		send(36);
		host.tick();
		var dropped = host.overworld().getAllEntities().stream().filter(ItemEntity.class::isInstance).map(e -> (ItemEntity) e).toList();
		assertEquals(List.of(2), dropped.stream().map(e -> e.getItem().getCount()).toList());
		assertEquals(0, dropped.getFirst().distanceToSqr(player));
	}

	@Test
	void startsArePolledUntilTheyResolveAndEndOnATrackChoiceOrDisconnect() {
		host.server.getScoreboard().addObjective("apex_seen");
		send(26);
		host.tick(2);
		assertEquals(List.of(), starts(26));
		host.tick();
		assertEquals(List.of(0), starts(26));
		set("apex_start_state", 1);
		host.tick(10);
		assertEquals(List.of(0, 1), starts(26));
		set("apex_start_state", 3);
		host.tick();
		host.tick(20);
		assertEquals(List.of(0, 1, 3), starts(26));
		set("apex_start_state", 0);
		send(26);
		host.tick();
		send(1);
		host.tick(20);
		assertEquals(List.of(0, 1, 3), starts(26));
		send(44);
		host.tick(1201);
		assertEquals(121, starts(44).size());
		assertEquals(-1, starts(44).getLast());
		send(26, 21);
		host.tick();
		host.server.getPlayerList().remove(player);
		host.server.getPlayerList().placeNewPlayer(player);
		host.tick(20);
		assertEquals(26, score(menu));
		assertEquals(List.of(0, 1, 3), starts(26));
	}

	@Test
	void usingAMenuItemIsClaimedOnTheServer() {
		for (String kids : List.of("play", "garage")) {
			player.getInventory().setItem(0, paper(1, kids, false));
			assertEquals(kids.equals("play") ? InteractionResult.SUCCESS : InteractionResult.PASS,
					UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND));
		}
	}
}
