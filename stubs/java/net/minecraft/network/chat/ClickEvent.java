// Stand-in for Minecraft's ClickEvent: what clicking a piece of text does; no kind is used here.
package net.minecraft.network.chat;

public interface ClickEvent {
}
