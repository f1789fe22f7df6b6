// Stand-in for Fabric API's ClientPreAttackCallback: asked by host.client when the player left-clicks; any true
// cancels the attack (it is then not sent to the server).
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public interface ClientPreAttackCallback {
    Event<ClientPreAttackCallback> EVENT = new Event<>(ls -> (mc, player, clicks) -> {
        for (ClientPreAttackCallback l : ls) if (l.onClientPlayerPreAttack(mc, player, clicks)) return true;
        return false;
    });

    boolean onClientPlayerPreAttack(Minecraft client, LocalPlayer player, int clickCount);
}
