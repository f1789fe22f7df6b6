// Stand-in for Minecraft's ChunkSource: where a level gets its chunks.
package net.minecraft.world.level.chunk;

import org.jspecify.annotations.Nullable;

public abstract class ChunkSource {
    /** the chunk if it is loaded, else null */
    public abstract @Nullable LevelChunk getChunkNow(int x, int z);

    /** the chunk, loaded or generated as needed */
    public abstract LevelChunk getChunk(int x, int z);

    public boolean hasChunk(int x, int z) {
        return getChunkNow(x, z) != null;
    }
}
