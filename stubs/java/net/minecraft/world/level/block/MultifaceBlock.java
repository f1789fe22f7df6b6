// Stand-in for Minecraft's MultifaceBlock: a thin growth on any of the six faces of its cell.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> FACES = Map.of(
            Direction.DOWN, BlockStateProperties.DOWN, Direction.UP, BlockStateProperties.UP,
            Direction.NORTH, BlockStateProperties.NORTH, Direction.SOUTH, BlockStateProperties.SOUTH,
            Direction.WEST, BlockStateProperties.WEST, Direction.EAST, BlockStateProperties.EAST);

    public MultifaceBlock(Properties properties) {
        // No default state is registered here, so the default stays whatever stateDefinition.any()
        // gives; Minecraft's multiface blocks register one with every face set to false.
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction d : Direction.values()) builder.add(FACES.get(d));
    }

    public static boolean hasFace(BlockState state, Direction face) {
        BooleanProperty p = FACES.get(face);
        return state.hasProperty(p) && state.getValue(p);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        List<VoxelShape> plates = new ArrayList<>();
        for (Direction d : Direction.values()) {
            if (!hasFace(state, d)) continue;
            double x1 = d == Direction.EAST ? 15 : 0, x2 = d == Direction.WEST ? 1 : 16;
            double y1 = d == Direction.UP ? 15 : 0, y2 = d == Direction.DOWN ? 1 : 16;
            double z1 = d == Direction.SOUTH ? 15 : 0, z2 = d == Direction.NORTH ? 1 : 16;
            plates.add(box(x1, y1, z1, x2, y2, z2));
        }
        return plates.isEmpty() ? Shapes.empty() : Shapes.or(plates.getFirst(), plates.subList(1, plates.size()).toArray(new VoxelShape[0]));
    }
}
