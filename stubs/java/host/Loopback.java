// Stand-in for the game's local connection between the integrated server and its client, in one process.
// Payloads are encoded with their registered StreamCodec to bytes and decoded on the other side's next tick.
package host;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Loopback {
    private static final Logger LOG = LoggerFactory.getLogger("loopback");

    private record Packet(ServerPlayer player, CustomPacketPayload.Type<?> type, byte[] bytes) {}

    private static final List<Packet> TO_CLIENT = new ArrayList<>();
    private static final List<Packet> TO_SERVER = new ArrayList<>();

    private Loopback() {}

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        TO_CLIENT.add(encode(PayloadTypeRegistry.clientboundPlay(), player, payload));
    }

    public static void toServer(ServerPlayer player, CustomPacketPayload payload) {
        TO_SERVER.add(encode(PayloadTypeRegistry.serverboundPlay(), player, payload));
    }

    /** The client's next tick: the clientbound payloads sent so far, decoded. */
    public static List<CustomPacketPayload> drainToClient() {
        List<CustomPacketPayload> out = new ArrayList<>();
        for (Packet p : drain(TO_CLIENT)) {
            CustomPacketPayload payload = decode(PayloadTypeRegistry.clientboundPlay(), p);
            if (payload != null) out.add(payload);
        }
        return out;
    }

    /** The server's next tick: decodes the serverbound payloads and hands each to its receiver. */
    public static void deliverToServer(MinecraftServer server) {
        for (Packet p : drain(TO_SERVER)) {
            CustomPacketPayload payload = decode(PayloadTypeRegistry.serverboundPlay(), p);
            if (payload != null && !ServerPlayNetworking.receive(server, p.player(), payload))
                LOG.warn("no server receiver for {}", p.type());
        }
    }

    private static List<Packet> drain(List<Packet> queue) {
        List<Packet> out = List.copyOf(queue);
        queue.clear();
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Packet encode(PayloadTypeRegistry registry, ServerPlayer player, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registry.codec(type);
        if (codec == null) throw new IllegalArgumentException("payload " + type + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        return new Packet(player, type, buf.toByteArray());
    }

    private static CustomPacketPayload decode(PayloadTypeRegistry registry, Packet p) {
        try {
            return registry.codec(p.type()).decode(new RegistryFriendlyByteBuf(p.bytes()));
        } catch (RuntimeException e) {
            // The game would drop the connection here; the stand-in drops the packet.
            LOG.warn("could not decode {}: {}", p.type(), e.toString());
            return null;
        }
    }
}
