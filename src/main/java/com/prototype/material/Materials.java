/*
 * Turns schematic palettes into item costs through MaterialRules and totals them into a Bill of
 * wanted and placed counts. A region's bill transforms each palette entry, counts how often each
 * palette index appears, and prices every entry at the transform origin.
 */
package com.prototype.material;

import com.prototype.core.material.Bill;
import com.prototype.template.Litematic;
import com.prototype.template.Transform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** Palette → concrete costs and a region → exact bill. */
public final class Materials {
    private Materials() {}

    /** Per-palette-entry item costs. */
    public static List<List<ItemStack>> costs(BlockState[] palette, LevelReader level, BlockPos pos) {
        List<List<ItemStack>> out = new ArrayList<>(palette.length);
        // Each entry is priced at the same position, so clone items that depend on the block
        // entity at that spot reflect only it.
        for (BlockState s : palette) out.add(MaterialRules.cost(s, level, pos));
        return out;
    }

    /**
     * Sums {@code wanted[i] × costs[i]} and {@code placed[i] × costs[i]} per entry;
     * entries with neither are skipped.
     */
    public static Bill<Item> bill(List<List<ItemStack>> costs, long[] wanted, long[] placed) {
        Bill<Item> bill = new Bill<>();
        for (int i = 0; i < costs.size(); i++) {
            // Entries absent from both arrays add nothing, not even zero lines for their items.
            if (wanted[i] == 0 && placed[i] == 0) continue;
            for (ItemStack c : costs.get(i)) {
                // Per-entry counts scale each cost stack: 3 wanted double slabs costing 2 slabs
                // each add 6 wanted slabs.
                bill.add(c.getItem(), wanted[i] * c.getCount(), placed[i] * c.getCount());
            }
        }
        return bill;
    }

    /** Bill for a whole region with nothing placed yet. */
    public static Bill<Item> of(Litematic.Region region, Transform transform, LevelReader level) {
        BlockState[] palette = new BlockState[region.palette().size()];
        for (int i = 0; i < palette.length; i++) palette[i] = transform.state(region.palette().get(i));
        long[] wanted = new long[palette.length];
        // Each id indexes the palette, so the tally gives the number of blocks per palette entry.
        for (int id : region.ids()) wanted[id]++;
        // A zero placed array makes every placed total zero.
        return bill(costs(palette, level, transform.origin()), wanted, new long[palette.length]);
    }
}
