// Stand-in for Minecraft's TagValueInput: a ValueInput reading a CompoundTag, codecs decoding through the
// registry-aware NBT ops.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/**
 * The reporter given to create is ignored here, so a failed decode in read just gives an empty
 * result and nothing is reported.
 */
public final class TagValueInput implements ValueInput {
    private final CompoundTag input;
    private final DynamicOps<Tag> ops;

    private TagValueInput(CompoundTag input, DynamicOps<Tag> ops) {
        this.input = input;
        this.ops = ops;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag, registries.createSerializationContext(NbtOps.INSTANCE));
    }

    @Override public int getIntOr(String key, int fallback) { return input.getIntOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return input.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return input.getDoubleOr(key, fallback); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = input.get(key);
        return t == null ? Optional.empty() : codec.parse(ops, t).result();
    }
}
