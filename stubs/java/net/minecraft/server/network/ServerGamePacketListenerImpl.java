// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Client and server share one
// process and read the same objects, so vanilla packets need not travel; mod payloads go through host.Loopback.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
    }
}
