package com.prototype.template;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A placement state — rotation, mirror, and the minimal shift that brings the rotated corners
 * back onto the origin.
 */
public record Transform(int sizeX, int sizeY, int sizeZ,
        Rotation rotation, Mirror mirror, BlockPos origin, BlockPos shift) {

    /**
     * shift is the negated minimum of the eight transformed corners. For size 3x1x2 under
     * CLOCKWISE_90, (x, z) maps to (-z, x). The corners reach x = -1, so shift = (1, 0, 0) and the
     * footprint becomes 2 by 3.
     */
    public static Transform of(int sizeX, int sizeY, int sizeZ,
            Rotation rotation, Mirror mirror, BlockPos origin) {
        // The rotated bounding box always sits on the extremes, so transforming the eight
        // corners is exact.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        // A size of 1 gives the same corner twice, which is harmless for a minimum.
        for (int x : new int[] {0, sizeX - 1})
        for (int y : new int[] {0, sizeY - 1})
        for (int z : new int[] {0, sizeZ - 1}) {
            BlockPos t = StructureTemplate.transform(new BlockPos(x, y, z), mirror, rotation, BlockPos.ZERO);
            minX = Math.min(minX, t.getX());
            minY = Math.min(minY, t.getY());
            minZ = Math.min(minZ, t.getZ());
        }
        return new Transform(sizeX, sizeY, sizeZ, rotation, mirror,
                origin.immutable(), new BlockPos(-minX, -minY, -minZ));
    }

    public static Transform of(Litematic.Region r, Rotation rotation, Mirror mirror, BlockPos origin) {
        return of(r.sizeX(), r.sizeY(), r.sizeZ(), rotation, mirror, origin);
    }

    /** Clockwise quarter-turns, taken modulo 4. */
    public static Rotation rotation(int turns) {
        // floorMod keeps negative turns valid: -1 becomes 3, which is COUNTERCLOCKWISE_90.
        return switch (Math.floorMod(turns, 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Any value other than 1 or 2 means no mirror.
     */
    public static Mirror mirror(int m) {
        return switch (m) {
            case 1 -> Mirror.FRONT_BACK;
            case 2 -> Mirror.LEFT_RIGHT;
            default -> Mirror.NONE;
        };
    }

    /** Where one template-local position lands in the world. */
    public BlockPos target(int x, int y, int z) {
        // Order matters: transform about zero, shift into the non-negative range, then move to
        // origin. Local positions 0..size-1 land between origin and maxCorner.
        return StructureTemplate.transform(new BlockPos(x, y, z), mirror, rotation, BlockPos.ZERO)
                .offset(shift).offset(origin);
    }

    /**
     * target() as linear coefficients: a base plus per-axis steps along local x and z, with y
     * unchanged. Exact because rotation and mirror keep the grid axis-aligned.
     */
    public record Grid(int baseX, int baseY, int baseZ, int exX, int exZ, int ezX, int ezZ) {
        public int x(int x, int z) { return baseX + x * exX + z * ezX; }
        public int y(int y) { return baseY + y; }
        public int z(int x, int z) { return baseZ + x * exZ + z * ezZ; }
    }

    /**
     * Unit steps along x and z read off the coefficients. Local y maps straight through because
     * rotation is about the vertical axis.
     */
    public Grid grid() {
        BlockPos base = target(0, 0, 0);
        BlockPos alongX = target(1, 0, 0);
        BlockPos alongZ = target(0, 0, 1);
        return new Grid(base.getX(), base.getY(), base.getZ(),
                alongX.getX() - base.getX(), alongX.getZ() - base.getZ(),
                alongZ.getX() - base.getX(), alongZ.getZ() - base.getZ());
    }

    /** Applies the mirror, then the rotation, to a block state. */
    public BlockState state(BlockState s) {
        // Same order as the position transform, mirror then rotate, so block facings agree with
        // where the blocks land.
        return s.mirror(mirror).rotate(rotation);
    }

    /** Footprint on the plot, accounting for the quarter-turns that swap the axes. */
    public int placedSizeX() {
        return swapsXZ() ? sizeZ : sizeX;
    }

    public int placedSizeZ() {
        return swapsXZ() ? sizeX : sizeZ;
    }

    private boolean swapsXZ() {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
    }

    /**
     * Inclusive corner. Height never swaps, so sizeY is used as is.
     */
    public BlockPos maxCorner() {
        return origin.offset(placedSizeX() - 1, sizeY - 1, placedSizeZ() - 1);
    }
}
