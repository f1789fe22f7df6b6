// Stand-in for Minecraft's NoiseColumn: a generator's column of block states from a bottom y.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseColumn(int minY, BlockState[] column) {
}
