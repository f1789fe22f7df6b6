// Stand-in for Minecraft's IronBarsBlock (iron bars and glass panes): a thin post joined on the sides set true.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IronBarsBlock extends Block {
    public IronBarsBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's bars and panes also have waterlogged.
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return FenceBlock.post(1, 16, state.getValue(BlockStateProperties.NORTH), state.getValue(BlockStateProperties.EAST),
                state.getValue(BlockStateProperties.SOUTH), state.getValue(BlockStateProperties.WEST));
    }
}
