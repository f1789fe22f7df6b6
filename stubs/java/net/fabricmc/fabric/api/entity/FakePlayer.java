// Stand-in for Fabric API's FakePlayer: a server player that no person controls (the mod only tests for it).
package net.fabricmc.fabric.api.entity;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    protected FakePlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(server, level, name, uuid);
    }
}
