// Stand-in host part: what the game itself does around the mod in one JVM, as an integrated server
// and its client. It reads the entrypoints from fabric.mod.json and runs them, joins a player, and
// ticks the server, then the client copy of every server entity (position, yaw, synced data and
// riding copied as tracking packets would; tags are not), then the client.
package standin;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class IntegratedHost {
    private static boolean initialized;
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft client = Minecraft.getInstance();
    public ServerPlayer player;
    private final Map<Entity, Entity> copies = new HashMap<>();

    /** Starts a server and its client; the mod's entrypoints run once per JVM, main before client. */
    public IntegratedHost() {
        if (initialized) return;
        initialized = true;
        try (var in = IntegratedHost.class.getResourceAsStream("/fabric.mod.json")) {
            JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints");
            for (JsonElement main : entrypoints.getAsJsonArray("main"))
                ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
            for (JsonElement side : entrypoints.getAsJsonArray("client"))
                ((ClientModInitializer) Class.forName(side.getAsString()).getConstructor().newInstance()).onInitializeClient();
        } catch (ReflectiveOperationException | java.io.IOException exception) {
            throw new IllegalStateException("Cannot start the mod's entrypoints", exception);
        }
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    /** A player joins at the position on the track surface, with the chunks around it loaded. */
    public ServerPlayer join(String name, double x, double z) {
        player = new ServerPlayer(overworld(), name);
        player.setPos(x, -59, z);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) overworld().getChunkSource().load(player.chunkPosition().x() + dx, player.chunkPosition().z() + dz);
        server.getPlayerList().placeNewPlayer(player);
        client.level = new ClientLevel(Level.OVERWORLD, true, overworld()::getBlockState);
        client.player = new LocalPlayer(client.level, name);
        client.level.addEntity(client.player);
        copies.put(player, client.player);
        ClientPlayNetworking.connect(player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(client), ClientPlayNetworking::send, client);
        return player;
    }

    /** The client leaves: its connection events fire on both sides. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(client), client);
        ClientPlayNetworking.connect(null);
        server.getPlayerList().remove(player);
        client.player = null;
        client.level = null;
        copies.clear();
    }

    public void tick() {
        server.tickServer();
        if (client.level != null) syncClient();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The client copy of a server entity, or null. */
    public Entity clientCopy(Entity entity) {
        return copies.get(entity);
    }

    private void syncClient() {
        client.level.setGameTime(overworld().getGameTime());
        for (Entity entity : overworld().getAllEntities()) {
            Entity copy = copies.computeIfAbsent(entity, original -> {
                Entity made = original.getType().create(client.level);
                made.snapTo(original.getX(), original.getY(), original.getZ(), original.getYRot(), 0);
                client.level.addEntity(made);
                return made;
            });
            copy.yRotO = copy.getYRot();
            copy.setYRot(entity.getYRot());
            copy.setPos(entity.getX(), entity.getY(), entity.getZ());
            copy.getEntityData().assignValues(entity.getEntityData());
        }
        copies.entrySet().removeIf(entry -> {
            if (!entry.getKey().isRemoved()) return false;
            client.level.removeEntity(entry.getValue(), entry.getKey().getRemovalReason());
            return true;
        });
        for (var entry : copies.entrySet()) {
            Entity vehicle = entry.getKey().getVehicle() == null ? null : copies.get(entry.getKey().getVehicle());
            if (entry.getValue().getVehicle() != vehicle) {
                entry.getValue().stopRiding();
                if (vehicle != null) entry.getValue().startRiding(vehicle);
            }
        }
        for (Entity copy : client.level.getAllEntities()) {
            if (copy instanceof LocalPlayer) continue;
            copy.tickCount++;
            copy.tick();
        }
    }
}
