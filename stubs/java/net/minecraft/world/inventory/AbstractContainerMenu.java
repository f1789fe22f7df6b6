// Stand-in for Minecraft's AbstractContainerMenu: a menu a player has open (only the inventory's exists here).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void sendAllDataToRemote() {
    }
}
