package com.prototype.material;

import com.prototype.block.Placeholders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.jspecify.annotations.Nullable;

/**
 * Block → survival-obtainable items, derived from the block state so mod and
 * vanilla blocks price themselves.
 */
public final class MaterialRules {
    /**
     * Blocks with no survival item form cost nothing.
     */
    private static final Set<Block> FREE = Set.of(
            Blocks.NETHER_PORTAL, Blocks.END_PORTAL, Blocks.END_GATEWAY,
            Blocks.MOVING_PISTON, Blocks.PISTON_HEAD, Blocks.BUBBLE_COLUMN);

    private static final List<IntegerProperty> COUNTS = List.of(
            BlockStateProperties.CANDLES, BlockStateProperties.PICKLES,
            BlockStateProperties.EGGS, BlockStateProperties.LAYERS,
            BlockStateProperties.FLOWER_AMOUNT, BlockStateProperties.SEGMENT_AMOUNT);

    private static volatile @Nullable Map<Block, Item> candleOfCake;

    private MaterialRules() {}

    public static List<ItemStack> cost(BlockState state, LevelReader level, BlockPos pos) {
        // Air and construction markers cost nothing.
        if (state.isAir() || Placeholders.isConstruction(state)) return List.of();
        Block b = state.getBlock();
        // Any fire block, modded ones included, is free.
        if (FREE.contains(b) || b instanceof BaseFireBlock) return List.of();
        // The upper half / head is part of the item already paid by its partner.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) return List.of();
        if (state.hasProperty(BlockStateProperties.BED_PART)
                && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) return List.of();
        // Fluids and their vessels: the bucket carries the fluid, the cauldron the shape.
        if (b == Blocks.WATER) return state.getFluidState().isSource() ? one(Items.WATER_BUCKET) : List.of();
        if (b == Blocks.LAVA) return state.getFluidState().isSource() ? one(Items.LAVA_BUCKET) : List.of();
        if (b == Blocks.WATER_CAULDRON) return List.of(new ItemStack(Items.CAULDRON), new ItemStack(Items.WATER_BUCKET));
        if (b == Blocks.LAVA_CAULDRON) return List.of(new ItemStack(Items.CAULDRON), new ItemStack(Items.LAVA_BUCKET));
        if (b == Blocks.POWDER_SNOW_CAULDRON) {
            return List.of(new ItemStack(Items.CAULDRON), new ItemStack(Items.POWDER_SNOW_BUCKET));
        }
        // Both are priced as the dirt they came from.
        if (b == Blocks.FARMLAND || b == Blocks.DIRT_PATH) return one(Items.DIRT);
        // An empty pot skips this branch and is priced by the generic clone-stack path below.
        if (b instanceof FlowerPotBlock pot && pot.getPotted() != Blocks.AIR) {
            Item plant = pot.getPotted().asItem();
            // A potted block without an item form still demands its pot.
            return plant == Items.AIR
                    ? one(Items.FLOWER_POT)
                    : List.of(new ItemStack(Items.FLOWER_POT), new ItemStack(plant));
        }
        // Lit candle cakes cost the cake plus the matching candle; when no
        // candle is known, the cake alone.
        if (b instanceof CandleCakeBlock) {
            // The lazily built map may miss cakes whose candle blocks registered nothing. The cake
            // alone is charged then.
            Item candle = candleOf(b);
            return candle == null
                    ? one(Items.CAKE)
                    : List.of(new ItemStack(Items.CAKE), new ItemStack(candle));
        }

        // Blocks whose clone stack and block item are both AIR cost nothing.
        Item item = pick(state, level, pos);
        if (item == Items.AIR) return List.of();
        return List.of(new ItemStack(item, multiplier(state)));
    }

    /** Clone stack of the state, block item as fallback. */
    static Item pick(BlockState state, LevelReader level, BlockPos pos) {
        ItemStack clone;
        try {
            clone = state.getCloneItemStack(level, pos, false);
        } catch (RuntimeException broken) {
            clone = ItemStack.EMPTY; // failing clone logic falls back to the block item
        }
        return clone.isEmpty() ? state.getBlock().asItem() : clone.getItem();
    }

    static int multiplier(BlockState state) {
        // A double slab is two slab items.
        if (state.hasProperty(BlockStateProperties.SLAB_TYPE)
                && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) return 2;
        // The first property present in COUNTS wins, so its order matters. Zero is raised to 1 so
        // a counted block is never free.
        for (IntegerProperty p : COUNTS) {
            if (state.hasProperty(p)) return Math.max(1, state.getValue(p));
        }
        // One item per occupied face, so lichen on three faces costs 3. A faceless state still
        // costs 1.
        if (state.getBlock() instanceof MultifaceBlock) {
            int faces = 0;
            for (Direction d : Direction.values()) {
                if (MultifaceBlock.hasFace(state, d)) faces++;
            }
            return Math.max(1, faces);
        }
        return 1;
    }

    private static List<ItemStack> one(Item item) {
        return List.of(new ItemStack(item));
    }

    /**
     * Candle item of a lit candle cake, from a cake → candle map built lazily
     * from the block registry. {@code null} when no candle maps to the cake.
     */
    private static @Nullable Item candleOf(Block cake) {
        // Concurrent first calls may each build the map. Every build yields an equal immutable
        // copy, so whichever write lands last changes nothing.
        Map<Block, Item> map = candleOfCake;
        if (map == null) {
            Map<Block, Item> m = new HashMap<>();
            for (Block b : BuiltInRegistries.BLOCK) {
                if (b instanceof CandleBlock candle) {
                    m.put(CandleCakeBlock.byCandle(candle).getBlock(), candle.asItem());
                }
            }
            candleOfCake = map = Map.copyOf(m);
        }
        return map.get(cake);
    }
}
