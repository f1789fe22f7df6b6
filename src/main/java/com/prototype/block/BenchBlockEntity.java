/*
 * Stores the plot id a bench is bound to. The id reaches the block entity in three ways: from
 * saved data, from the placing item's PLOT component, or from setPlotId. An id of zero is never
 * written out.
 */
package com.prototype.block;

import com.prototype.registry.PrototypeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The plot id this bench is bound to. Zero means unbound; it is saved
 * and carried as an item component only when positive.
 */
public final class BenchBlockEntity extends BlockEntity {
    private int plotId;

    public BenchBlockEntity(BlockPos pos, BlockState state) {
        super(PrototypeRegistry.BENCH_ENTITY, pos, state);
    }

    public int plotId() {
        return plotId;
    }

    public void setPlotId(int id) {
        plotId = id;
        // setChanged marks the chunk dirty so the new id gets saved.
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        plotId = input.getIntOr("plot", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An unbound bench writes no key, and loading falls back to 0 when the key is missing.
        if (plotId > 0) output.putInt("plot", plotId);
    }

    /** Takes the plot id from the item's component, or unbinds if absent. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        Integer id = components.get(PrototypeRegistry.PLOT);
        // A placing item without the component resets the id to 0 instead of keeping an earlier
        // value.
        plotId = id == null ? 0 : id;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (plotId > 0) components.set(PrototypeRegistry.PLOT, plotId);
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The id already travels as the PLOT component, so the raw plot key is dropped from the
        // item's stored data to keep it from being carried twice.
        output.discard("plot");
    }
}
