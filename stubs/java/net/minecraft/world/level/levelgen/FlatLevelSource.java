// Stand-in for the vanilla levels' generators: flat layers of bedrock, stone, dirt and grass at the bottom of
// the level, in one biome, so there is terrain to copy.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Unlike Minecraft's FlatLevelSource, which is built from flat-world settings and returns its
 * codec, this stub takes only a biome, has a null codec and fixed layers, and its base height
 * ignores the heightmap type, always the level's minimum Y plus seven.
 */
public final class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
    }

    /** the layers from the bottom of the level up */
    private static BlockState[] layers() {
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        return new BlockState[] {Blocks.BEDROCK.defaultBlockState(), stone, stone, stone, dirt, dirt,
                Blocks.GRASS_BLOCK.defaultBlockState()};
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return null; // the vanilla levels are made in code, never decoded
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(ChunkAccess chunk, Blender blender, RandomState randomState,
            StructureManager structureManager, BiomeManager biomeManager, WorldGenRegion carverBiomeRegion,
            Set<Holder<Biome>> possibleBiomes) {
        BlockState[] layers = layers();
        for (int i = 0; i < layers.length; i++) {
            int y = chunk.getMinY() + i;
            var section = chunk.getSection(chunk.getSectionIndex(y));
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) section.setBlockState(x, y & 15, z, layers[i], false);
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        return level.getMinY() + layers().length;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        return new NoiseColumn(level.getMinY(), layers());
    }
}
