// Stand-in for Fabric API's ClientPlayNetworking: receivers of clientbound payloads, and sending to the server
// through host.Loopback (encoded to bytes, delivered on the server's next tick).
package net.fabricmc.fabric.api.client.networking.v1;

import host.Loopback;
import host.client.ClientSide;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codec(type) == null)
            throw new IllegalArgumentException("no clientbound codec registered for " + type);
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        ServerPlayer player = ClientSide.connection();
        if (player == null) throw new IllegalStateException("cannot send " + payload.type() + " while not in game");
        Loopback.toServer(player, payload);
    }

    /** True in game for every type registered to go to the server. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ClientSide.connection() != null && PayloadTypeRegistry.serverboundPlay().codec(type) != null;
    }

    /** Host hook: whether this client registered a receiver for the type (the server may send it then). */
    public static boolean receives(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Host hook: hands a decoded payload to its receiver; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(Minecraft client, T payload) {
        PlayPayloadHandler<T> h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (h == null) return false;
        h.receive(payload, new Context(client));
        return true;
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {}
}
