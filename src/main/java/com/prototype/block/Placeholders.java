package com.prototype.block;

import com.prototype.registry.PrototypeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Placeholder kinds and the rules for which real blocks and items fit them.
 */
public final class Placeholders {
    /** The shapes a placeholder can stand for. */
    public enum Kind { BLOCK, SLAB, STAIRS, WALL, FENCE, PANE }

    private Placeholders() {}

    /**
     * The match is on block identity only, so state properties play no part. Any non-placeholder
     * block gives null.
     */
    public static @Nullable Kind kindOf(BlockState want) {
        Block block = want.getBlock();
        if (block == PrototypeRegistry.PLACEHOLDER_BLOCK) return Kind.BLOCK;
        if (block == PrototypeRegistry.PLACEHOLDER_SLAB) return Kind.SLAB;
        if (block == PrototypeRegistry.PLACEHOLDER_STAIRS) return Kind.STAIRS;
        if (block == PrototypeRegistry.PLACEHOLDER_WALL) return Kind.WALL;
        if (block == PrototypeRegistry.PLACEHOLDER_FENCE) return Kind.FENCE;
        if (block == PrototypeRegistry.PLACEHOLDER_PANE) return Kind.PANE;
        return null;
    }

    public static @Nullable Kind kindOf(Item item) {
        // Non-block items give null. The default state is enough here because the kind depends on
        // the block alone.
        return item instanceof BlockItem bi ? kindOf(bi.getBlock().defaultBlockState()) : null;
    }

    /** Whether the state is in the construction tag. */
    public static boolean isConstruction(BlockState state) {
        return state.is(PrototypeRegistry.CONSTRUCTION);
    }

    /** A wanted cell that asks for nothing: air or a construction block. */
    public static boolean wantsNothing(BlockState state) {
        // Construction blocks count as empty, the same as air.
        return state.isAir() || isConstruction(state);
    }

    /** Does an actual cell belong to the family the kind wants? Shape
     *  only: a slab of any material answers a slab kind. Air never
     *  fits a full block. */
    public static boolean family(Kind k, BlockState actual, BlockGetter level, BlockPos pos) {
        Block block = actual.getBlock();
        return switch (k) {
            // The full-block test uses the collision shape at pos, and that shape can depend on
            // the level and the position.
            case BLOCK -> !actual.isAir() && actual.isCollisionShapeFullBlock(level, pos);
            case SLAB -> block instanceof SlabBlock;
            case STAIRS -> block instanceof StairBlock;
            case WALL -> block instanceof WallBlock;
            case FENCE -> block instanceof FenceBlock;
            // Panes match on IronBarsBlock, so iron bars answer a pane kind as well.
            case PANE -> block instanceof IronBarsBlock;
        };
    }

    /** Does an actual cell satisfy the wanted state? Family first, then
     *  slab type, or stair facing and half. */
    public static boolean accepts(Kind k, BlockState want, BlockState actual,
                                  BlockGetter level, BlockPos pos) {
        if (!family(k, actual, level, pos)) return false;
        return switch (k) {
            // The slab type must match exactly, so a wanted double slab needs an actual double
            // slab.
            case SLAB -> actual.getValue(SlabBlock.TYPE) == want.getValue(SlabBlock.TYPE);
            // Only facing and half are compared. Stair shape, such as inner or outer corners, is
            // ignored.
            case STAIRS -> actual.getValue(StairBlock.FACING) == want.getValue(StairBlock.FACING)
                    && actual.getValue(StairBlock.HALF) == want.getValue(StairBlock.HALF);
            default -> true; // full blocks, walls, fences, panes match by family alone
        };
    }

    /** Does an item place a block of the kind's family? Placeholders and
     *  construction blocks never fit. */
    public static boolean itemFits(Kind k, Item item) {
        if (!(item instanceof BlockItem bi)) return false;
        BlockState state = bi.getBlock().defaultBlockState();
        // Rejected before the family check, so a placeholder or construction item never fits,
        // whatever its shape.
        if (kindOf(state) != null || isConstruction(state)) return false;
        // Items are judged by their default state in an empty getter at the origin. An item whose
        // default collision is not a full cube never fits BLOCK.
        return family(k, state, EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }
}
