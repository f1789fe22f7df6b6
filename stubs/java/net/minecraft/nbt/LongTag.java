// Stand-in for Minecraft's LongTag: one long of the NBT format.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number box() {
        return value;
    }
}
