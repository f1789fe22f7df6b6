// Stand-in for Minecraft's WallBlock: a post (up) joined low or tall on each side.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.UP, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL,
                BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        // LOW and TALL sides give the same shape here, and UP is not read; Minecraft's WallBlock
        // makes low sides shorter and leaves out the post when UP is false.
        return FenceBlock.post(4, 16, state.getValue(BlockStateProperties.NORTH_WALL) != WallSide.NONE,
                state.getValue(BlockStateProperties.EAST_WALL) != WallSide.NONE,
                state.getValue(BlockStateProperties.SOUTH_WALL) != WallSide.NONE,
                state.getValue(BlockStateProperties.WEST_WALL) != WallSide.NONE);
    }
}
