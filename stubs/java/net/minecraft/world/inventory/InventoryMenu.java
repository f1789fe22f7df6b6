// Stand-in for Minecraft's InventoryMenu: the player's inventory screen on the server. Client and server share
// the player's inventory in this one process, so there is nothing to send.
package net.minecraft.world.inventory;

public final class InventoryMenu extends AbstractContainerMenu {
}
