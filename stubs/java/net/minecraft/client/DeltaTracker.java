// Stand-in for Minecraft's DeltaTracker: frame timing handed to HUD elements (no member is read here).
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
