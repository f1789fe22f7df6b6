// Stand-in for Fabric API's ClientPlayConnectionEvents: host.client.ClientSide fires JOIN when the player has joined
// and DISCONNECT when the player leaves.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN =
            new Event<>(ls -> (handler, sender, mc) -> ls.forEach(l -> l.onPlayReady(handler, sender, mc)));
    public static final Event<Disconnect> DISCONNECT =
            new Event<>(ls -> (handler, mc) -> ls.forEach(l -> l.onPlayDisconnect(handler, mc)));

    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
