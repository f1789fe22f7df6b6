// Stand-in for Minecraft's IntArrayTag: an array of int in the NBT format.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints the Arrays.toString form, such as [1, 2], unlike Minecraft, whose toString gives
        // the SNBT form [I;1,2].
        return Arrays.toString(value);
    }
}
