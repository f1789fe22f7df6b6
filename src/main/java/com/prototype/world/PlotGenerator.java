package com.prototype.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The workshop chunk generator.
 *
 * <p>{@code buildTerrain} copies the published {@link ChunkFill} for a chunk,
 * if there is one, into the chunk handed in and primes its heightmaps; chunks
 * without a fill are left as they are. Decoration, structures, references and
 * mob spawning are overridden to do nothing, and the biome is fixed.
 */
public final class PlotGenerator extends ChunkGenerator {

    /**
     * Only the biome is encoded, so published fills and filled marks are never saved and start
     * empty in each new instance.
     */
    public static final MapCodec<PlotGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Biome.CODEC.fieldOf("biome").forGetter(PlotGenerator::biome)
    ).apply(i, i.stable(PlotGenerator::new)));

    private final Holder<Biome> biome;

    /**
     * The last published fill, keyed by packed chunk position. Concurrent
     * because generation and publishing may run on different threads.
     */
    private final Map<Long, ChunkFill> fills = new ConcurrentHashMap<>();

    /**
     * Packed positions of chunks {@code buildTerrain} applied a fill to.
     */
    private final Set<Long> filled = ConcurrentHashMap.newKeySet();

    public PlotGenerator(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
    }

    /** The fixed biome of this generator. */
    public Holder<Biome> biome() {
        return biome;
    }

    /**
     * Store the given fills, replacing any earlier ones for the same chunks.
     * The filled mark of each chunk is cleared first.
     */
    public void publish(Map<ChunkPos, ChunkFill> plot) {
        plot.forEach((pos, fill) -> {
            // Clearing the mark and storing the new fill under the entry's lock keeps wasFilled
            // false until buildTerrain has applied this newer fill.
            fills.compute(pos.pack(), (k, old) -> { filled.remove(k); return fill; });
        });
    }

    /**
     * Whether a fill has been applied to this chunk since it was last
     * published.
     */
    public boolean wasFilled(ChunkPos pos) {
        return filled.contains(pos.pack());
    }

    /**
     * Drop the fill and the filled mark for the given chunks.
     */
    public void retire(Iterable<ChunkPos> positions) {
        for (ChunkPos pos : positions) {
            // Both entries go together so a retired chunk neither regenerates from old data nor
            // reports as filled; unknown positions are ignored.
            fills.remove(pos.pack());
            filled.remove(pos.pack());
        }
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> buildTerrain(
        ChunkAccess chunk, Blender blender, RandomState randomState,
        StructureManager structureManager, BiomeManager biomeManager,
        WorldGenRegion carverBiomeRegion, Set<Holder<Biome>> possibleBiomes) {
        // Keys use the same packed position as publish and retire, so lookups match the stored
        // entries.
        long key = chunk.getPos().pack();
        ChunkFill fill = this.fills.get(key);
        // Without a fill the chunk is returned unchanged and is not marked as filled.
        if (fill != null) {
            // The filled path: copy the data in, then compute the heightmaps from it.
            fill.applyTo(chunk);
            // Sections were swapped in directly rather than through block placement, so the
            // worldgen heightmaps must be computed from the copied blocks here.
            Heightmap.primeHeightmaps(chunk, EnumSet.of(
                Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
            // The mark is added only after the data and heightmaps are in place, so wasFilled
            // never reports a chunk that is still half applied, and only while this fill is still
            // the published one, so a fill published meanwhile is not reported as applied.
            this.fills.computeIfPresent(key, (k, f) -> { if (f == fill) this.filled.add(k); return f; });
        }
        // All work happens on the calling thread, so the future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void applyBiomeDecoration(
        WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // No decoration stage.
    }

    @Override
    public void createStructures(
        RegistryAccess registryAccess, ChunkGeneratorStructureState structureState,
        StructureManager structureManager, ChunkAccess chunk,
        StructureTemplateManager templateManager, ResourceKey<Level> dimension) {
        // No structure stamping.
    }

    @Override
    public void createReferences(
        WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        // No references without structures.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
        // No spawning.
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
        return 0;
    }

    @Override
    public int getBaseHeight(
        int x, int z, Heightmap.Types type, LevelHeightAccessor level,
        RandomState randomState) {
        // Every heightmap type reports the level's bottom, as though no column holds terrain.
        return level.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(
        int x, int z, LevelHeightAccessor level, RandomState randomState) {
        // An empty column.
        return new NoiseColumn(level.getMinY(), new BlockState[0]);
    }

    @Override
    public void addDebugScreenInfo(
        List<String> result, RandomState randomState, BlockPos feetPos,
        SamplerContext samplerContext) {
        // Nothing to report: there is no noise under us.
    }
}
