/*
 * Tests the garage network. Client Action packets carry menu ids, which the server writes to the
 * apex_menu score on the next tick. State packets carry a JSON snapshot back to the client three
 * ticks later, and their request and start fields answer race-start polling. Actions without
 * apex_seen are dropped, and a burst too large is turned away with a chat message. The tests also
 * cover handing over copies of worn gear and the server claiming a menu item use.
 */
package studio.dordetia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import standin.IntegratedHost;

class GarageNetworkTest {
	private final IntegratedHost host = new IntegratedHost();
	private final ServerScoreboard board = host.server.getScoreboard();
	private final ServerPlayer player = host.join("Driver", 552.5, 528.5);
	{
		board.addObjective("apex_menu");
		ClientPlayNetworking.received().clear();
	}

	private static void send(int... ids) {
		for (int id : ids) ClientPlayNetworking.send(new GarageNetwork.Action(id));
	}

	/**
	 * Parses each State's JSON and keeps the start values of replies to the given request, in the
	 * order they arrived.
	 */
	private static List<Integer> starts(int request) {
		return ClientPlayNetworking.received().stream().map(p -> JsonParser.parseString(((GarageNetwork.State) p).json()).getAsJsonObject())
				.filter(s -> s.get("request").getAsInt() == request).map(s -> s.get("start").getAsInt()).toList();
	}

	private Integer score(String objective) {
		var info = board.getPlayerScoreInfo(player, board.addObjective(objective));
		return info == null ? null : info.value();
	}

	private void set(String objective, int value) {
		board.getOrCreatePlayerScore(player, board.addObjective(objective)).set(value);
	}

	/**
	 * Builds a paper stack marked like the menu and gear items, with bm_kids and apex_outfit in
	 * its custom data.
	 */
	static ItemStack paper(int count, String kids, boolean outfit) {
		ItemStack stack = new ItemStack(Items.PAPER, count);
		CompoundTag tag = new CompoundTag();
		tag.putString("bm_kids", kids);
		tag.putBoolean("apex_outfit", outfit);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	@Test
	void anActionIsScoredOnTheNextTickAndTheStateReachesTheClientThreeTicksLater() {
		board.addObjective("apex_seen");
		set("apex_track", 2);
		send(21);
		host.tick();
		assertEquals(21, score("apex_menu"));
		host.tick(2);
		assertEquals(List.of(), ClientPlayNetworking.received());
		host.tick();
		assertEquals(List.of(new GarageNetwork.State("""
				{"apex":false,"track":2,"team":0,"helmet":-1,"suit":-1,"pace":1,"grid":4,"laps":1,"rival_pits":0,\
				"rival_pits_available":0,"free":0,"request":0,"start":0}""")), ClientPlayNetworking.received());
	}

	@Test
	void actionsAreDroppedAnsweredAtOnceCoalescedOrTurnedAwayWhenBusy() {
		// Without apex_seen these actions are dropped: no score is set and no reply is sent.
		send(0, 21);
		host.tick(5);
		assertNull(score("apex_menu"));
		assertEquals(List.of(), starts(0));
		board.addObjective("apex_seen");
		// Action 0 is answered at once, with no tick needed.
		send(0);
		assertEquals(List.of(0), starts(0));
		// These three coalesce, so only the last id, 3, is scored.
		send(27, 1, 3);
		host.tick();
		assertEquals(3, score("apex_menu"));
		host.tick(5);
		assertEquals(List.of(0, 0), starts(0));
		// start_race has no family, so the track choices around it do not coalesce
		for (int i = 0; i < 8; i++) send(1, 26);
		// In this burst only one more immediate reply to 0 arrives, request 44 gets start -1, and
		// two actions are turned away with the busy message.
		send(20, 44);
		assertEquals(List.of(0, 0, 0), starts(0));
		assertEquals(List.of(-1), starts(44));
		String busy = "Garage is busy. Please try your selection again.";
		assertEquals(List.of(busy, busy), player.systemMessages().stream().map(Component::getString).toList());
	}

	@Test
	void helmetAndSuitActionsHandOverCopiesOfTheWornGear() {
		board.addObjective("apex_seen");
		ItemStack helmet = paper(1, "", false);
		player.setItemSlot(EquipmentSlot.HEAD, helmet);
		player.setItemSlot(EquipmentSlot.CHEST, paper(3, "", true));
		player.setItemSlot(EquipmentSlot.FEET, paper(2, "", false));
		send(28);
		// The worn helmet stays the same object while a copy of one goes into slot 0, and slot 1
		// stays empty.
		host.tick();
		assertSame(helmet, player.getItemBySlot(EquipmentSlot.HEAD));
		assertEquals(List.of(1, 0), List.of(player.getInventory().getItem(0).getCount(), player.getInventory().getItem(1).getCount()));
		// The rest of the inventory is filled so the next copy has nowhere to go and drops as a
		// stack of 2.
		for (int slot = 1; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.PAPER));
		send(36);
		host.tick();
		assertEquals(List.of(2), host.overworld().getAllEntities().stream().filter(ItemEntity.class::isInstance)
				.map(e -> ((ItemEntity) e).getItem().getCount()).toList());
	}

	@Test
	void startsArePolledUntilTheyResolveAndEndOnATrackChoiceOrDisconnect() {
		board.addObjective("apex_seen");
		// The start reply comes three ticks after the request and repeats while the start state
		// changes: 1 within ten ticks, 3 within 21.
		send(26);
		host.tick(2);
		assertEquals(List.of(), starts(26));
		host.tick();
		assertEquals(List.of(0), starts(26));
		set("apex_start_state", 1);
		host.tick(10);
		assertEquals(List.of(0, 1), starts(26));
		set("apex_start_state", 3);
		host.tick(21);
		assertEquals(List.of(0, 1, 3), starts(26));
		set("apex_start_state", 0);
		send(26);
		host.tick();
		// Choosing track 1 ends the polling of request 26. Request 44 then gets 121 replies over
		// 1201 ticks, the last carrying -1.
		send(1);
		host.tick(20);
		send(44);
		host.tick(1201);
		assertEquals(121, starts(44).size());
		assertEquals(-1, starts(44).getLast());
		send(26, 21);
		host.tick();
		// Reconnecting ends the poll: 26 was scored, but no new start replies arrive.
		host.server.getPlayerList().remove(player);
		host.server.getPlayerList().placeNewPlayer(player);
		host.tick(20);
		assertEquals(26, score("apex_menu"));
		assertEquals(List.of(0, 1, 3), starts(26));
	}

	@Test
	void usingAMenuItemIsClaimedOnTheServer() {
		for (String kids : List.of("play", "garage")) {
			player.getInventory().setItem(0, paper(1, kids, false));
			// The play item is claimed with SUCCESS, while the garage item passes.
			assertEquals(kids.equals("play") ? InteractionResult.SUCCESS : InteractionResult.PASS,
					UseItemCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND));
		}
	}
}
