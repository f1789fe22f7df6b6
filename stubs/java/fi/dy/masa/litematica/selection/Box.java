// Stand-in for Litematica's selection Box: two corner positions, in either order.
package fi.dy.masa.litematica.selection;

import net.minecraft.core.BlockPos;

public class Box {

    private final BlockPos pos1;
    private final BlockPos pos2;

    public Box(BlockPos pos1, BlockPos pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    public BlockPos getPos1() {
        return pos1;
    }

    public BlockPos getPos2() {
        return pos2;
    }
}
