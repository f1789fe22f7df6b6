// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags. Numbers keep their tag type,
// booleans are bytes, and a list of only bytes, ints or longs becomes the matching array tag.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {

    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // The tag type follows the boxed number's class here, so a Short gives a ShortTag and an
        // Integer an IntTag; Minecraft's NbtOps makes a DoubleTag from any Number passed to
        // createNumeric. Any other Number class, such as BigDecimal, still falls to a DoubleTag
        // here and keeps only its double value.
        return switch (value) {
            case Byte b -> new ByteTag(b);
            case Short s -> new ShortTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            default -> new DoubleTag(value.doubleValue());
        };
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(List<Tag> elements) {
        if (!elements.isEmpty()) {
            byte type = elements.getFirst().getId();
            if (elements.stream().allMatch(e -> e.getId() == type)) {
                int n = elements.size();
                switch (type) {
                    case Tag.TAG_BYTE -> {
                        byte[] a = new byte[n];
                        for (int i = 0; i < n; i++) a[i] = ((ByteTag) elements.get(i)).value();
                        return new ByteArrayTag(a);
                    }
                    case Tag.TAG_INT -> {
                        return new IntArrayTag(elements.stream().mapToInt(e -> ((IntTag) e).value()).toArray());
                    }
                    case Tag.TAG_LONG -> {
                        return new LongArrayTag(elements.stream().mapToLong(e -> ((LongTag) e).value()).toArray());
                    }
                    default -> { }
                }
            }
        }
        return new ListTag(new ArrayList<>(elements));
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach((k, v) -> {
            if (v.getId() != Tag.TAG_END) c.put(k, v);
        });
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.box().byteValue() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        List<Tag> out = new ArrayList<>();
        switch (input) {
            case ListTag l -> out.addAll(l);
            case ByteArrayTag a -> { for (byte v : a.value()) out.add(new ByteTag(v)); }
            case IntArrayTag a -> { for (int v : a.value()) out.add(new IntTag(v)); }
            case LongArrayTag a -> { for (long v : a.value()) out.add(new LongTag(v)); }
            default -> { return DataResult.error(() -> "Not a list: " + input); }
        }
        return DataResult.success(out);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.keySet()) out.put(k, c.get(k));
        return DataResult.success(out);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
