// Stand-in for Minecraft's BaseFireBlock: fire (no burning here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BaseFireBlock extends Block {
    /**
     * Minecraft's constructor also takes a fire damage value.
     */
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return box(0, 0, 0, 16, 1, 16);
    }
}
