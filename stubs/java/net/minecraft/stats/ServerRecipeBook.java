// Stand-in for Minecraft's ServerRecipeBook: a player's recipe book. No recipes are known here, so there is
// nothing to send.
package net.minecraft.stats;

import net.minecraft.server.level.ServerPlayer;

public final class ServerRecipeBook {
    public void sendInitialRecipeBook(ServerPlayer player) {
    }
}
