// Stand-in for Minecraft's SectionPos: helpers for 16-block sections, keyed by a packed long like BlockPos.
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }

    public static int sectionToBlockCoord(int section) {
        return section << 4;
    }

    public static long asLong(int x, int y, int z) {
        return BlockPos.asLong(x, y, z);
    }

    /** The key of the section holding the block. */
    public static long asLong(BlockPos pos) {
        return asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    public static int x(long key) {
        return BlockPos.getX(key);
    }

    public static int y(long key) {
        return BlockPos.getY(key);
    }

    public static int z(long key) {
        return BlockPos.getZ(key);
    }
}
