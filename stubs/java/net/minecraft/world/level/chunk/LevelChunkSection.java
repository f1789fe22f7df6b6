// Stand-in for Minecraft's LevelChunkSection: 16³ block states and 4³ biomes of one chunk section.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes) {
        this.states = states;
        this.biomes = biomes;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Sets the state at section-local coordinates; returns the previous state. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        return states.getAndSet(x, y, z, state);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return setBlockState(x, y, z, state, true);
    }

    public boolean hasOnlyAir() {
        return !states.maybeHas(s -> !s.isAir());
    }

    public boolean maybeHas(Predicate<BlockState> test) {
        return states.maybeHas(test);
    }

    /** the biome at quart (4-block) coordinates inside the section */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public PalettedContainer<Holder<Biome>> getBiomes() {
        return biomes;
    }

    public LevelChunkSection copy() {
        return new LevelChunkSection(states.copy(), biomes.copy());
    }
}
