package com.prototype.net;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** How the server sends a clientbound payload: only to a player whose client can receive it. */
public final class Net {
    private Net() {}

    public static void send(ServerPlayer p, CustomPacketPayload payload) {
        // A client without the mod has no receiver for the type; it gets nothing.
        if (ServerPlayNetworking.canSend(p, payload.type())) ServerPlayNetworking.send(p, payload);
    }
}
