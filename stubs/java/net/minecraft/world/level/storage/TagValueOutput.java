// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag, codecs encoding through
// the registry-aware NBT ops.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

/**
 * The reporter given to createWithContext is ignored here, so a failed encode in store writes
 * nothing and nothing is reported.
 */
public class TagValueOutput implements ValueOutput {
    private final CompoundTag output;
    private final DynamicOps<Tag> ops;

    private TagValueOutput(CompoundTag output, DynamicOps<Tag> ops) {
        this.output = output;
        this.ops = ops;
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag(), registries.createSerializationContext(NbtOps.INSTANCE));
    }

    public CompoundTag buildResult() {
        return output;
    }

    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putFloat(String key, float value) { output.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(ops, value).result().ifPresent(t -> output.put(key, t));
    }

    @Override
    public void discard(String key) {
        output.remove(key);
    }
}
