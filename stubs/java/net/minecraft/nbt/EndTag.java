// Stand-in for Minecraft's EndTag: the "no value" tag, id 0, which also ends a compound on disk.
package net.minecraft.nbt;

public final class EndTag implements Tag {

    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }
}
