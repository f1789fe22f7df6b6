// Stand-in for Minecraft's LevelReader: a BlockGetter that also knows biomes and column heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    Holder<Biome> getBiome(BlockPos pos);

    /** the first y above the column's top block of that kind (the level's bottom for an empty column) */
    int getHeight(Heightmap.Types type, int x, int z);
}
