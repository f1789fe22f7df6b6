// Stand-in for Fabric API's VanillaHudElements: ids of the game's own HUD elements that others attach around.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
}
