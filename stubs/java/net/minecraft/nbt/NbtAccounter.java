// Stand-in for Minecraft's NbtAccounter: bounds what reading one NBT file may take, in bytes of
// tag data and in nesting depth; going over throws NbtAccounterException.
package net.minecraft.nbt;

public final class NbtAccounter {

    private static final int MAX_DEPTH = 512;

    private final long quota;
    private long used;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    /** charges bytes of tag data; called before anything of that size is allocated */
    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) {
            throw new NbtAccounterException("NBT data too large: " + used + " bytes, quota " + quota);
        }
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH) throw new NbtAccounterException("NBT nested deeper than " + MAX_DEPTH);
    }

    public void popDepth() {
        depth--;
    }
}
