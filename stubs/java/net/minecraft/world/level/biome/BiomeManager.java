// Stand-in for Minecraft's BiomeManager: only a parameter type of the generator.
package net.minecraft.world.level.biome;

public final class BiomeManager {
}
