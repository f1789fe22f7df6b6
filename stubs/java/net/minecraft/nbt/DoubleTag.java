// Stand-in for Minecraft's DoubleTag: one double of the NBT format.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number box() {
        return value;
    }
}
