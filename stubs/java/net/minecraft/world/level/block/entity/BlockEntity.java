// Stand-in for Minecraft's BlockEntity: data kept at one block, saved through ValueOutput and loaded
// through ValueInput, and carried to and from items as components.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected @Nullable Level level;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Called when the block entity leaves its level. */
    public void setRemoved() {
        removed = true;
    }

    /** Marks the data changed; chunks here are saved whole, block entities included. */
    public void setChanged() {
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    /** Loads a full save (as written by saveWithFullMetadata). */
    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    /** Loads only the block entity's own data. */
    public final void loadCustomOnly(ValueInput input) {
        loadAdditional(input);
    }

    /** Own data plus id and x, y, z. */
    public final void saveWithFullMetadata(ValueOutput output) {
        saveAdditional(output);
        output.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type)));
        output.putInt("x", worldPosition.getX());
        output.putInt("y", worldPosition.getY());
        output.putInt("z", worldPosition.getZ());
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveWithFullMetadata(output);
        return output.buildResult();
    }

    /** Takes what it keeps from components (e.g. of the item that placed the block). */
    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    /** Adds what it carries as components (e.g. onto the item it drops as). */
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** Drops the keys that travel as components from a save kept on an item. */
    public void removeComponentsFromTag(ValueOutput output) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack.getComponents());
    }

    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        collectImplicitComponents(b);
        return b.build();
    }
}
