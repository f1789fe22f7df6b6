// Stand-in for Minecraft's MouseHandler: the mouse wheel in game steps the hotbar selection.
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Wheel up (positive) selects the slot to the left, wrapping around the nine hotbar slots. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.player == null || minecraft.gui.screen() != null || yOffset == 0) return;
        Inventory inv = minecraft.player.getInventory();
        inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), 9));
    }
}
