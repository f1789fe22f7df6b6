// Stand-in for Minecraft's FlowerPotBlock: a pot, empty (potted AIR) or holding a plant.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FlowerPotBlock extends Block {
    private final Block potted;

    /**
     * Unlike Minecraft's flower pot, this fills no map from plant to pot.
     */
    public FlowerPotBlock(Block potted, Properties properties) {
        super(properties);
        this.potted = potted;
    }

    public Block getPotted() {
        return potted;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return box(5, 0, 5, 11, 6, 11);
    }
}
