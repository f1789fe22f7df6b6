// Stand-in for Minecraft's NbtUtils: block states to and from tags, as {id, properties:{name: value}}.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {

    /** an unknown block gives air; unknown properties or values keep the default */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // Reads the keys id and properties, unlike Minecraft's NbtUtils, which reads Name and
        // Properties.
        Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
        Optional<Block> block = id == null ? Optional.empty()
                : blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value());
        if (block.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState state = block.get().defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("properties");
        for (String name : props.keySet()) {
            Property<?> p = block.get().getStateDefinition().getProperty(name);
            if (p != null) state = with(state, p, props.getStringOr(name, ""));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String value) {
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        // Writes id and properties where Minecraft writes Name and Properties, so these tags don't
        // match the game's.
        tag.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getProperties().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Property<?> p : state.getProperties()) props.putString(p.getName(), name(state, p));
            tag.put("properties", props);
        }
        return tag;
    }

    private static <T extends Comparable<T>> String name(BlockState state, Property<T> p) {
        return p.getName(state.getValue(p));
    }
}
