// Stand-in for Minecraft's ChunkStatus: how far a stored chunk got. Chunks here are stored finished (full).
package net.minecraft.world.level.chunk.status;

public record ChunkStatus(String name, ChunkType chunkType) {
    public static final ChunkStatus EMPTY = new ChunkStatus("minecraft:empty", ChunkType.PROTOCHUNK);
    public static final ChunkStatus FULL = new ChunkStatus("minecraft:full", ChunkType.LEVELCHUNK);

    public ChunkType getChunkType() {
        return chunkType;
    }

    public static ChunkStatus byName(String name) {
        return FULL.name.equals(name) ? FULL : EMPTY;
    }
}
