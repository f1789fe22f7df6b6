// Stand-in for Minecraft's RandomState: only a parameter type of the generator (no noise here).
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
