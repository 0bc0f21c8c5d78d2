/*
 * Runs the server side of the racing mod: it registers a chunk ticket type and the race car
 * entity, starts garage networking and the city exit gates, and adds one end-of-tick task. ACTIVE
 * holds cars that called keepActive, keyed by UUID. Each tick, a car is dropped from it if it was
 * removed for any reason other than its chunk unloading, or if it has the bm_ai_finished tag.
 * Every other car is asked to refreshChunks. The same task moves each player's menu items back
 * into hotbar slots 0–5 once a second, and the map is emptied when the server stops.
 */
package studio.dordetia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import studio.dordetia.iokick.IoKick;

public final class ApexRacing implements ModInitializer {
	/**
	 * Keying by UUID means that calling keepActive again for the same car replaces its entry and
	 * does not add a second one.
	 */
	private static final Map<UUID, RaceCar> ACTIVE = new HashMap<>();
	/**
	 * HashMap.values returns a live view, so callers see removals made by the tick loop.
	 */
	static Collection<RaceCar> activeCars() { return ACTIVE.values(); }
	public static void keepActive(RaceCar car) { ACTIVE.put(car.getUUID(), car); }

	public static final TicketType CAR_TICKET = Registry.register(BuiltInRegistries.TICKET_TYPE,
		Identifier.fromNamespaceAndPath("dordetia", "racing"), new TicketType(100L, 14));

	public static final EntityType<RaceCar> CAR = Registry.register(BuiltInRegistries.ENTITY_TYPE,
		Identifier.fromNamespaceAndPath("dordetia", "race_car"),
		EntityType.Builder.of(RaceCar::new, MobCategory.MISC)
			.sized(2.1f, 0.85f).eyeHeight(0.65f).passengerAttachments(0.36f)
			.clientTrackingRange(12).updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("dordetia", "race_car"))));

	@Override public void onInitialize() {
		GarageNetwork.register();
		CityExitGates.register();
		ServerTickEvents.START_SERVER_TICK.register(IoKick::onLoop);
		ServerTickEvents.END_SERVER_TICK.register(IoKick::onServerTick);
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Loops over a copy of the entries so that removing one inside the loop does not break
			// the iteration.
			for (var entry : new ArrayList<>(ACTIVE.entrySet())) {
				RaceCar car = entry.getValue();
				Entity.RemovalReason reason = car.getRemovalReason();
				// A car unloaded together with its chunk is still tracked and gets refreshChunks,
				// while any other removal reason ends tracking.
				if ((reason != null && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK)
						|| car.entityTags().contains("bm_ai_finished")) {
					ACTIVE.remove(entry.getKey());
				} else {
					car.refreshChunks();
				}
			}
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				// Once a second, move each menu item found outside the hotbar into its own
				// hotbar slot, swapping it with whatever is there.
				if (player.tickCount % 20 != 0) continue;
				// The position in this array is the hotbar slot the item belongs in.
				String[] order = {"circuits", "teams1", "teams2", "format", "speed", "play"};
				for (int kid = 0; kid < order.length; kid++) {
					int found = -1;
					// Slots 0 to 35 cover the hotbar and the main inventory, and the first match
					// wins, so a later duplicate is never moved.
					for (int slot = 0; slot < 36; slot++) {
						CustomData data = player.getInventory().getItem(slot).get(DataComponents.CUSTOM_DATA);
						if (data != null && order[kid].equals(data.copyTag().getStringOr("bm_kids", ""))) {
							found = slot;
							break;
						}
					}
					// An item already somewhere in the hotbar (0–8) is left alone even if it sits
					// in the wrong hotbar slot, and -1 means no match. For example, "speed" found
					// in slot 20 is swapped with slot 4.
					if (found >= 9) {
						ItemStack hidden = player.getInventory().getItem(found);
						ItemStack current = player.getInventory().getItem(kid);
						player.getInventory().setItem(found, current);
						player.getInventory().setItem(kid, hidden);
						// Sends the changed slots to the player's client.
						player.inventoryMenu.broadcastChanges();
					}
				}
			}
		});
		System.out.println("APEX GRID Racing 26.3 native vehicle loaded");
	}
}
