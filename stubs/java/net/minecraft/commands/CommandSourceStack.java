// Stand-in for Minecraft's CommandSourceStack: who runs a command (the server, or a player with its
// permission level) and where its answers go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import host.Host;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;

import org.jspecify.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final @Nullable ServerPlayer player;
    private final PermissionLevel permissions;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, PermissionLevel permissions, String textName) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.textName = textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public PermissionLevel permissions() {
        return permissions;
    }

    public String getTextName() {
        return textName;
    }

    /**
     * broadcastToAdmins is ignored in this stub, unlike Minecraft, which also relays a logged
     * success to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        tell(message.get());
    }

    /**
     * Sent unstyled here; Minecraft colours a failure red.
     */
    public void sendFailure(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else Host.print("[server] " + message.getString());
    }
}
