// Stand-in for Minecraft's CandleCakeBlock: a cake with one candle of a given kind on top.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CandleCakeBlock extends Block {
    private static final Map<CandleBlock, CandleCakeBlock> BY_CANDLE = new HashMap<>();

    public CandleCakeBlock(Block candle, Properties properties) {
        super(properties);
        BY_CANDLE.put((CandleBlock) candle, this);
    }

    /** The cake state carrying this candle. */
    public static BlockState byCandle(CandleBlock candle) {
        return BY_CANDLE.get(candle).defaultBlockState();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.or(box(1, 0, 1, 15, 8, 15), box(7, 8, 7, 9, 14, 9));
    }
}
