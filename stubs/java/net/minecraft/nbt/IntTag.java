// Stand-in for Minecraft's IntTag: one int of the NBT format.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Number box() {
        return value;
    }
}
