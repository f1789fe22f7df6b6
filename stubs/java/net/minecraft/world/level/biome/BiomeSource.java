// Stand-in for Minecraft's BiomeSource: which biome a generator puts where.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** the biome at quart (4-block) coordinates */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
