// Stand-in for Minecraft's StringTag: one string of the NBT format.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }
}
