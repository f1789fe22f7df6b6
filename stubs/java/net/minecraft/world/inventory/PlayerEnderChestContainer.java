// Stand-in for Minecraft's PlayerEnderChestContainer: a player's 27 ender chest slots.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class PlayerEnderChestContainer {
    private final ItemStack[] items = new ItemStack[27];

    public PlayerEnderChestContainer() {
        clearContent();
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        // Out-of-range slots throw here; Minecraft's container gives ItemStack.EMPTY.
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
