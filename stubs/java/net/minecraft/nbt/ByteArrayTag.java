// Stand-in for Minecraft's ByteArrayTag: an array of byte in the NBT format.
package net.minecraft.nbt;

import java.util.Arrays;

public record ByteArrayTag(byte[] value) implements Tag {

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(value.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag t && Arrays.equals(value, t.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Prints the Arrays.toString form, such as [1, 2], unlike Minecraft, whose toString gives
        // the SNBT form [B;1B,2B].
        return Arrays.toString(value);
    }
}
