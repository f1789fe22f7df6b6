// Stand-in for Minecraft's ClientLevel: the client's view of the level the player is in. Client and server
// share one process, so it answers the blocks of the integrated server's level, but only from the chunks in
// view (loaded on the server, within VIEW_DISTANCE of the player); chunks coming into and leaving view fire
// the client chunk events. Elsewhere it is empty, as a client would be.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel server;
    private final Set<Long> inView = new HashSet<>();
    private final Map<Long, LevelChunk> empty = new HashMap<>();
    private final ChunkSource chunks = new ChunkSource() {
        @Override
        public @Nullable LevelChunk getChunkNow(int x, int z) {
            return inView.contains(ChunkPos.pack(x, z)) ? server.getChunkSource().getChunkNow(x, z) : null;
        }

        @Override
        public LevelChunk getChunk(int x, int z) {
            LevelChunk c = getChunkNow(x, z);
            return c != null ? c : empty.computeIfAbsent(ChunkPos.pack(x, z), k -> new LevelChunk(ClientLevel.this, new ChunkPos(x, z)));
        }
    };

    /** Host side: the client's view of {@code server}. */
    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.dimensionType(), server.registryAccess());
        this.server = server;
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunks;
    }

    /** Host hook: the server level this view shows. */
    public ServerLevel serverLevel() {
        return server;
    }

    /** Host hook: brings the chunks around {@code center} into view and lets the others go, firing the events. */
    public void updateView(@Nullable ChunkPos center) {
        Set<Long> next = new HashSet<>();
        if (center != null)
            for (int x = center.x() - VIEW_DISTANCE; x <= center.x() + VIEW_DISTANCE; x++)
                for (int z = center.z() - VIEW_DISTANCE; z <= center.z() + VIEW_DISTANCE; z++)
                    if (server.getChunkSource().getChunkNow(x, z) != null) next.add(ChunkPos.pack(x, z));
        for (Long k : Set.copyOf(inView)) {
            if (next.contains(k)) continue;
            LevelChunk c = chunks.getChunkNow((int) (long) k, (int) (k >> 32));
            inView.remove(k);
            if (c != null) ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, c);
        }
        for (Long k : next) {
            if (!inView.add(k)) continue;
            empty.remove(k);
            ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunks.getChunkNow((int) (long) k, (int) (k >> 32)));
        }
    }
}
