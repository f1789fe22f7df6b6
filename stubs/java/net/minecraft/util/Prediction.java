// Stand-in for Minecraft's Prediction: whether an inventory change was already predicted by the client.
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
