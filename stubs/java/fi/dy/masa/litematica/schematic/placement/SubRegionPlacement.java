// Stand-in for Litematica's SubRegionPlacement: one region of a placement, at its position relative
// to the placement origin (before the placement's mirror and rotation).
package fi.dy.masa.litematica.schematic.placement;

import net.minecraft.core.BlockPos;

public class SubRegionPlacement {

    /** which sub-regions a query covers */
    public enum RequiredEnabled {
        ANY
    }

    private final String name;
    private final BlockPos pos;

    public SubRegionPlacement(String name, BlockPos pos) {
        this.name = name;
        this.pos = pos;
    }

    public String getName() {
        return name;
    }

    public BlockPos getPos() {
        return pos;
    }
}
