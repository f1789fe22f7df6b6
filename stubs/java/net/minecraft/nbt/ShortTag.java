// Stand-in for Minecraft's ShortTag: one short of the NBT format.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public Number box() {
        return value;
    }
}
