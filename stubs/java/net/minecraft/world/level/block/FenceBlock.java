// Stand-in for Minecraft's FenceBlock: a post joined to its neighbours on the sides set true.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's fence also has waterlogged.
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return post(2, 16, state.getValue(BlockStateProperties.NORTH), state.getValue(BlockStateProperties.EAST),
                state.getValue(BlockStateProperties.SOUTH), state.getValue(BlockStateProperties.WEST));
    }

    /** A centred post of half-width r (sixteenths) and height h, with an arm to each joined side. */
    static VoxelShape post(double r, double h, boolean n, boolean e, boolean s, boolean w) {
        List<VoxelShape> arms = new ArrayList<>();
        if (n) arms.add(box(8 - r, 0, 0, 8 + r, h, 8));
        if (e) arms.add(box(8, 0, 8 - r, 16, h, 8 + r));
        if (s) arms.add(box(8 - r, 0, 8, 8 + r, h, 16));
        if (w) arms.add(box(0, 0, 8 - r, 8, h, 8 + r));
        return Shapes.or(box(8 - r, 0, 8 - r, 8 + r, h, 8 + r), arms.toArray(new VoxelShape[0]));
    }
}
