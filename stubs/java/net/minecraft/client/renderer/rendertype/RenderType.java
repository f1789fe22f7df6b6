// Stand-in for Minecraft's RenderType: names how submitted geometry would be drawn (plain: nothing is drawn).
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {}
