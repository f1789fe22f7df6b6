// Stand-in for Minecraft's PalettedContainerFactory: makes a level's empty block-state and biome containers.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record PalettedContainerFactory(Holder<Biome> defaultBiome) {
    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(16, Blocks.AIR.defaultBlockState());
    }

    public PalettedContainer<Holder<Biome>> createForBiomes() {
        return new PalettedContainer<>(4, defaultBiome);
    }
}
