// Stand-in for Minecraft's InteractionHand: which hand a click uses (the host always clicks with the main hand).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
