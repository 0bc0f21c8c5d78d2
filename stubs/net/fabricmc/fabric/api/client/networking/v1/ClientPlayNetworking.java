// Stand-in for Fabric API's client play networking in one JVM: the host connects the client to its
// server player; send() runs the payload through its codec and hands it to the server's receiver.
// What arrives from the server is kept, in order.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** The server side of this client's connection, or null while not connected. */
    private static ServerPlayer connection;
    private static final List<CustomPacketPayload> RECEIVED = new ArrayList<>();

    private ClientPlayNetworking() {
    }

    public static void connect(ServerPlayer player) {
        connection = player;
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && ServerPlayNetworking.hasReceiver(type);
    }

    public static void send(CustomPacketPayload payload) {
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game");
        ServerPlayNetworking.receive(connection, PayloadTypeRegistry.serverboundPlay().wire(payload));
    }

    /** What arrives from the server's side of the connection. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(T payload) {
        RECEIVED.add(payload);
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, Minecraft::getInstance);
    }

    /** Every payload that arrived from the server, oldest first. */
    public static List<CustomPacketPayload> received() {
        return RECEIVED;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }
}
