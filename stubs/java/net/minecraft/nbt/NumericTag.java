// Stand-in for Minecraft's NumericTag: the tags holding one number.
package net.minecraft.nbt;

public interface NumericTag extends Tag {

    /** the number, boxed as its own type */
    Number box();

    @Override
    default NumericTag copy() {
        return this;
    }
}
