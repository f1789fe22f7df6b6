// Stand-in for Minecraft's LongArrayTag: an array of long in the NBT format.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] value) implements Tag {

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints the Arrays.toString form, such as [1, 2], unlike Minecraft, whose toString gives
        // the SNBT form [L;1L,2L].
        return Arrays.toString(value);
    }
}
