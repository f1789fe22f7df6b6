// Stand-in for Minecraft's BlockState: one block with one value per property; interned by the block's
// StateDefinition, so states compare with ==.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.world.level.block.Block;

public final class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
        super(definition, values);
    }
}
