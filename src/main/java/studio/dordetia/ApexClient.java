/*
 * Sets up the client side of the racing mod: the car renderer, a receiver that passes garage state
 * JSON to GarageScreen.sync, a garage key, and a timed welcome flow. Joining a server arms the
 * welcome flag and resets a tick counter. The end-of-tick handler counts ticks and, from tick 40
 * to tick 200, asks the server for garage state every 20 ticks while no screen is open.
 * onGarageState opens the welcome screen once a ready state arrives after tick 40. Opening the
 * garage from the key or a menu item clears the flag, so the welcome screen cannot open on top of
 * it.
 */
package studio.dordetia;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/** Client-side setup for the race car renderer, the garage key and the garage screen. */
public final class ApexClient implements ClientModInitializer {
	/**
	 * Stays true from join until the welcome screen opens, the garage is opened by hand, 200
	 * counted ticks pass, or the client disconnects.
	 */
	private static boolean welcomeWaiting;
	/**
	 * Counts only ticks where a player and a level exist, so the 40-tick delay starts once the
	 * world is actually loaded.
	 */
	private static int welcomeTicks;

	@Override
	public void onInitializeClient() {
		EntityRendererRegistry.register(ApexRacing.CAR, CarRenderer::new);
		ClientPlayNetworking.registerGlobalReceiver(GarageNetwork.State.TYPE,
			(payload, context) -> GarageScreen.sync(payload.json()));

		KeyMapping keyMapping = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.dordetia.garage", GLFW.GLFW_KEY_G,
			KeyMapping.Category.register(Identifier.fromNamespaceAndPath("dordetia", "racing"))));

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			welcomeWaiting = true;
			welcomeTicks = 0;
		});
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			welcomeWaiting = false;
			welcomeTicks = 0;
		});

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			RacingAudio.tick(client);

			// Drains every queued press in the same tick; presses made while a screen is open or
			// without a player are dropped rather than kept.
			while (keyMapping.consumeClick()) {
				if (client.player != null && client.gui.screen() == null)
					open(-1);
			}

			if (!welcomeWaiting || client.player == null || client.level == null)
				return;
			welcomeTicks++;
			// Requests go out at counted ticks 40, 60, … 200, which is nine tries, and at tick 201
			// the flow stops without any message.
			if (welcomeTicks > 200) {
				welcomeWaiting = false;
			} else if (welcomeTicks >= 40 && welcomeTicks % 20 == 0
					&& client.gui.screen() == null
					&& ClientPlayNetworking.canSend(GarageNetwork.Action.TYPE)) {
				// Keep asking the server for the garage state until the welcome screen can open.
				ClientPlayNetworking.send(new GarageNetwork.Action(0));
			}
		});

		// Using a menu item opens the garage directly on that item's tab.
		UseItemCallback.EVENT.register((player, level, hand) -> {
			// Only the client-side call opens the screen; the server-side call passes through
			// untouched.
			if (!level.isClientSide()) return InteractionResult.PASS;
			ItemStack held = player.getItemInHand(hand);
			var custom = held.get(DataComponents.CUSTOM_DATA);
			if (custom == null) return InteractionResult.PASS;
			// The bm_kids names use the same order as the hotbar array in ApexRacing, so each tab
			// index is also the hotbar slot the server keeps that item in.
			int tab = switch (custom.copyTag().getStringOr("bm_kids", "")) {
				case "circuits" -> 0;
				case "teams1" -> 1;
				case "teams2" -> 2;
				case "format" -> 3;
				case "speed" -> 4;
				case "play" -> 5;
				default -> -1;
			};
			if (tab < 0) return InteractionResult.PASS;
			// The screen change runs later through the client's task queue instead of inside the
			// item-use callback.
			Minecraft.getInstance().execute(() -> open(tab));
			return InteractionResult.SUCCESS;
		});
	}

	private static void open(int tab) {
		// If the server cannot accept garage actions, nothing opens and the welcome flag is left
		// as it was.
		if (!ClientPlayNetworking.canSend(GarageNetwork.Action.TYPE)) return;
		welcomeWaiting = false;
		Minecraft.getInstance().gui.setScreen(new GarageScreen(tab));
		ClientPlayNetworking.send(new GarageNetwork.Action(0));
	}

	static void onGarageState(boolean ready) {
		Minecraft client = Minecraft.getInstance();
		// All conditions must hold, otherwise the call is ignored and the tick loop's next request
		// gives it another chance.
		if (!welcomeWaiting || !ready || welcomeTicks < 40
				|| client.player == null || client.gui.screen() != null) return;
		welcomeWaiting = false;
		client.gui.setScreen(new GarageScreen(-1));
	}
}
