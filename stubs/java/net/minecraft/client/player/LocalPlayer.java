// Stand-in for Minecraft's LocalPlayer: the client's copy of the player. Client and server share one process,
// so it shows the server player's inventory, and host.client.ClientSide copies the server player's place and
// look into it; messages to it are printed.
package net.minecraft.client.player;

import host.Host;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer server;

    /** Host side: the client's player for {@code server}, in {@code level}. */
    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getUUID(), server.getPlainTextName());
        this.server = server;
    }

    @Override
    public Inventory getInventory() {
        return server.getInventory();
    }

    @Override
    public ItemStack getMainHandItem() {
        return server.getMainHandItem();
    }

    @Override
    public void sendSystemMessage(Component message) {
        Host.message(message, false);
    }

    public void sendOverlayMessage(Component message) {
        Host.message(message, true);
    }
}
