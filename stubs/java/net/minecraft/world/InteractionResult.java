// Stand-in for Minecraft's InteractionResult: how a click was handled; PASS lets the next handler try.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, FAIL, PASS }
