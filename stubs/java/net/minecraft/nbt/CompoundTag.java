// Stand-in for Minecraft's CompoundTag: named tags in the NBT format, kept in insertion order.
// Typed getters answer an Optional (empty when missing or of another type) or take a default.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {

    /** passes the tag through NBT-based ops; other formats are refused */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            // Parses only input that already is a CompoundTag, so reading from JSON or any other
            // ops fails here; Minecraft's codec first converts the input to NBT.
            return input instanceof CompoundTag c ? DataResult.success(c.copy())
                    : DataResult.error(() -> "Not a compound tag: " + input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag value) {
            // Encoding into any ops other than NBT gives an error here, whereas Minecraft's codec
            // converts the tag into that ops.
            return ops.empty() instanceof Tag ? DataResult.success((T) value.copy())
                    : DataResult.error(() -> "A compound tag encodes only to NBT");
        }
    };

    /**
     * A LinkedHashMap keeps keys in insertion order for keySet, toString and writing, unlike
     * Minecraft's CompoundTag, which holds them in a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    /** @return the tag the key held before */
    public @Nullable Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public @Nullable Tag remove(String key) {
        return tags.remove(key);
    }

    public void putInt(String key, int v) { put(key, new IntTag(v)); }
    public void putLong(String key, long v) { put(key, new LongTag(v)); }
    public void putFloat(String key, float v) { put(key, new FloatTag(v)); }
    public void putDouble(String key, double v) { put(key, new DoubleTag(v)); }
    public void putBoolean(String key, boolean v) { put(key, new ByteTag((byte) (v ? 1 : 0))); }
    public void putString(String key, String v) { put(key, new StringTag(v)); }
    public void putLongArray(String key, long[] v) { put(key, new LongArrayTag(v)); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.box()) : Optional.empty();
    }

    private <T> Optional<T> typed(String key, Class<T> type) {
        Tag t = tags.get(key);
        return type.isInstance(t) ? Optional.of(type.cast(t)) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
    public Optional<String> getString(String key) { return typed(key, StringTag.class).map(StringTag::value); }
    public Optional<int[]> getIntArray(String key) { return typed(key, IntArrayTag.class).map(IntArrayTag::value); }
    public Optional<long[]> getLongArray(String key) { return typed(key, LongArrayTag.class).map(LongArrayTag::value); }
    public Optional<CompoundTag> getCompound(String key) { return typed(key, CompoundTag.class); }
    public Optional<ListTag> getList(String key) { return typed(key, ListTag.class); }

    public int getIntOr(String key, int d) { return getInt(key).orElse(d); }
    public float getFloatOr(String key, float d) { return getFloat(key).orElse(d); }
    public double getDoubleOr(String key, double d) { return getDouble(key).orElse(d); }
    public boolean getBooleanOr(String key, boolean d) { return getBoolean(key).orElse(d); }
    public String getStringOr(String key, String d) { return getString(key).orElse(d); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && tags.equals(c.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
