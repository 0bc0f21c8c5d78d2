/*
 * Links a client garage menu to scoreboard-driven game logic. Registration loads a catalog that
 * maps numeric action ids to strings, then registers an int Action payload from the client and a
 * JSON State payload to the client. Received actions go into a per-player queue. Each server tick
 * takes at most one action per player, writes it into the apex_menu score, and resends state a few
 * ticks later. Race-start actions are also polled through apex_start_state until they resolve. The
 * three per-player maps are emptied on disconnect and on server stop.
 */
package studio.dordetia;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ReadOnlyScoreInfo;
import net.minecraft.world.scores.ScoreHolder;

public final class GarageNetwork {
	/**
	 * Filled once in register from the JSON keys parsed as integers; a non-numeric key or
	 * non-string value aborts registration.
	 */
	private static final Map<Integer, String> ACTIONS = new HashMap<>();
	/**
	 * Queues are created lazily by admit and drained one entry per tick.
	 */
	private static final Map<UUID, GarageActionQueue> PENDING = new HashMap<>();
	// Ticks left until the player's state is resent after an action
	private static final Map<UUID, Integer> SYNC = new HashMap<>();
	// Pending race starts: {requested action, ticks waited}
	private static final Map<UUID, int[]> STARTS = new HashMap<>();

	/**
	 * The catalog loads before any handler is registered, so every handler can rely on ACTIONS. A
	 * missing resource fails through requireNonNull and is rethrown as IllegalStateException.
	 */
	public static void register() {
		try (InputStream actionFile = GarageNetwork.class.getResourceAsStream("/garage-actions.json")) {
			JsonObject catalog = JsonParser.parseReader(new InputStreamReader(
					Objects.requireNonNull(actionFile), StandardCharsets.UTF_8)).getAsJsonObject();
			catalog.entrySet().forEach(e -> ACTIONS.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
		} catch (Exception e) {
			throw new IllegalStateException("Missing garage action catalog", e);
		}

		PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(State.TYPE, State.CODEC);

		// Claims the use only for held items whose custom-data bm_kids string is in the listed
		// set, and only when the client can receive State. Client-side use and all other items
		// pass.
		UseItemCallback.EVENT.register((player, level, hand) -> {
			if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
			CustomData data = player.getItemInHand(hand).get(DataComponents.CUSTOM_DATA);
			if (data == null || !ServerPlayNetworking.canSend(sp, State.TYPE)) return InteractionResult.PASS;
			// A missing tag reads as the empty fallback, which never matches the set.
			String type = data.copyTag().getStringOr("bm_kids", "");
			return Set.of("circuits", "teams1", "teams2", "format", "speed", "play")
					.contains(type) ? InteractionResult.SUCCESS : InteractionResult.PASS;
		});

		ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			// Actions are ignored until the apex_seen objective exists.
			if (player.level().getScoreboard().getObjective("apex_seen") == null) return;
			// Id 0 is a plain state request. It is answered at once and never queued.
			if (payload.id == 0) {
				send(player);
				return;
			}
			// Ids outside the catalog are dropped silently, so every queued id has a catalog entry
			// for the tick handler's lookup.
			if (!ACTIONS.containsKey(payload.id)) return;
			// Only a BUSY result gets feedback; other offers are accepted without a reply.
			if (admit(player.getUUID(), payload.id) == GarageActionQueue.Offer.BUSY) {
				rejectBusy(player, payload.id);
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				GarageActionQueue queue = PENDING.get(player.getUUID());
				ServerScoreboard scoreboard = player.level().getScoreboard();
				Objective menu = scoreboard.getObjective("apex_menu");
				// A missing apex_menu objective holds queued actions back rather than discarding
				// them.
				if (queue != null && !queue.isEmpty() && menu != null) {
					int action = queue.poll();
					String function = ACTIONS.get(action);
					// Before a helmet or suit action, copies of the gear in the affected slots are
					// handed to the player.
					if (function.startsWith("apexrace:helmet/")) stash(player, EquipmentSlot.HEAD);
					if (function.startsWith("apexrace:suit/")) {
						for (EquipmentSlot slot : new EquipmentSlot[] {
								EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) stash(player, slot);
					}
					// The chosen action reaches the rest of the game only through this score.
					scoreboard.getOrCreatePlayerScore(player, menu).set(action);
					// Actions 26 and 44 begin start polling with a zero tick count. Actions 1 to 8
					// cancel any pending start.
					if (action == 26 || action == 44) STARTS.put(player.getUUID(), new int[] {action, 0});
					else if (action >= 1 && action <= 8) STARTS.remove(player.getUUID());
					// The countdown only advances on ticks with nothing to poll. It goes 3, 2, 1,
					// then sends on the third quiet tick, and each newly polled action resets it.
					SYNC.put(player.getUUID(), 3);
				} else if (SYNC.containsKey(player.getUUID())) {
					int delay = SYNC.get(player.getUUID()) - 1;
					if (delay <= 0) {
						send(player);
						SYNC.remove(player.getUUID());
					} else SYNC.put(player.getUUID(), delay);
				}
				int[] start = STARTS.get(player.getUUID());
				// The first check happens on the third tick. States 2, 3 or a negative value end
				// polling with a final send. Otherwise progress is sent at counts 3, 13, 23 and so
				// on.
				if (start != null && ++start[1] >= 3) {
					// A missing objective or score reads as 0, which keeps polling.
					int state = score(player, "apex_start_state", player, 0);
					// Give up on the start after a minute
					if (start[1] > 1200) state = -1;
					if (state == 2 || state == 3 || state < 0) {
						send(player, start[0], state);
						STARTS.remove(player.getUUID());
					} else if (start[1] % 10 == 3) {
						send(player, start[0], state);
					}
				}
			}
		});

		// Drops all per-player state so a reconnect starts clean.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			UUID id = handler.player.getUUID();
			PENDING.remove(id);
			SYNC.remove(id);
			STARTS.remove(id);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			PENDING.clear();
			SYNC.clear();
			STARTS.clear();
		});
	}

	/**
	 * Creates the player's queue on first use and shares the catalog with it.
	 */
	private static GarageActionQueue.Offer admit(UUID playerId, int action) {
		return PENDING.computeIfAbsent(playerId, id -> new GarageActionQueue(ACTIONS)).offer(action);
	}

	/**
	 * A rejected start gets start -1 so the client stops waiting. Any other rejected action gets a
	 * fresh state instead.
	 */
	private static void rejectBusy(ServerPlayer player, int action) {
		if (action == 26 || action == 44) send(player, action, -1);
		else send(player);
		player.sendSystemMessage(Component.literal("Garage is busy. Please try your selection again."));
	}

	private static void stash(ServerPlayer player, EquipmentSlot slot) {
		ItemStack stack = player.getItemBySlot(slot);
		// Empty slots and items tagged apex_outfit are skipped.
		if (stack.isEmpty()) return;
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data != null && data.copyTag().getBooleanOr("apex_outfit", false)) return;
		ItemStack copy = stack.copy();
		// Only a copy is added, falling back to a drop when the inventory is full; the slot itself
		// is not changed here.
		if (!player.getInventory().add(copy)) player.spawnAtLocation(player.level(), copy);
	}

	/**
	 * Returns the fallback when either the objective or the holder's score is absent.
	 */
	private static int score(ServerPlayer player, String objective, ScoreHolder target, int fallback) {
		ServerScoreboard scoreboard = player.level().getScoreboard();
		Objective value = scoreboard.getObjective(objective);
		if (value == null) return fallback;
		ReadOnlyScoreInfo info = scoreboard.getPlayerScoreInfo(target, value);
		return info == null ? fallback : info.value();
	}

	/**
	 * Request 0 and start 0 mark a plain refresh rather than a start reply.
	 */
	public static void send(ServerPlayer player) {
		send(player, 0, 0);
	}

	private static void send(ServerPlayer player, int request, int start) {
		JsonObject json = new JsonObject();
		// Each fallback sets the value the client sees when no score exists, for example track 6
		// and helmet -1.
		json.addProperty("apex", score(player, "apex_seen", player, 0) == 1);
		json.addProperty("track", score(player, "apex_track", player, 6));
		json.addProperty("team", score(player, "bm_team", player, 0));
		json.addProperty("helmet", score(player, "apex_helmet", player, -1));
		json.addProperty("suit", score(player, "apex_suit", player, -1));
		json.addProperty("pace", score(player, "apex_pace", player, 1));
		json.addProperty("grid", score(player, "bm_grid_size", player, 4));
		json.addProperty("laps", score(player, "config", ScoreHolder.forNameOnly("#laps_target"), 1));
		json.addProperty("rival_pits", score(player, "apex_ai_pit", player, 0) == 1 ? 1 : 0);
		// Rival pits are offered only when track is 0 and at least 2 laps are configured.
		json.addProperty("rival_pits_available", score(player, "apex_track", player, 6) == 0
				&& score(player, "config", ScoreHolder.forNameOnly("#laps_target"), 1) >= 2 ? 1 : 0);
		json.addProperty("free", score(player, "apex_free", player, 0));
		json.addProperty("request", request);
		json.addProperty("start", start);
		ServerPlayNetworking.send(player, new State(json.toString()));
	}

	public record Action(int id) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Action> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("dordetia", "garage_action"));
		/**
		 * The id travels as a VarInt.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = StreamCodec.of(
				(buf, value) -> buf.writeVarInt(value.id),
				buf -> new Action(buf.readVarInt()));

		@Override public CustomPacketPayload.Type<Action> type() {
			return TYPE;
		}
	}

	public record State(String json) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<State> TYPE =
				new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("dordetia", "garage_state"));
		public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
				(buf, value) -> buf.writeUtf(value.json, 2048),
				buf -> new State(buf.readUtf(2048)));

		@Override public CustomPacketPayload.Type<State> type() {
			return TYPE;
		}
	}
}
