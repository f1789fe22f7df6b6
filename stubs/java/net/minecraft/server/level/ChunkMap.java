// Stand-in for Minecraft's ChunkMap storage: a dimension's chunks on disk, in region files
// <dimension folder>/region/r.<rx>.<rz>.mca of 32×32 chunks. Each file here is a gzip NBT compound of the
// region's chunks keyed "x,z" (not the anvil layout), written on save and read (once per file) when a chunk is
// asked for.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;

public final class ChunkMap {
    private final Path regionFolder;
    /** the region files read so far, by packed region position */
    private final Map<Long, CompoundTag> regions = new HashMap<>();

    public ChunkMap(Path dimensionFolder) {
        this.regionFolder = dimensionFolder.resolve("region");
    }

    private Path file(int regionX, int regionZ) {
        return regionFolder.resolve("r." + regionX + "." + regionZ + ".mca");
    }

    private static String key(ChunkPos pos) {
        return pos.x() + "," + pos.z();
    }

    private CompoundTag region(int regionX, int regionZ) throws IOException {
        CompoundTag r = regions.get(ChunkPos.pack(regionX, regionZ));
        if (r == null) {
            Path file = file(regionX, regionZ);
            r = Files.isRegularFile(file) ? NbtIo.readCompressed(file, NbtAccounter.create(1L << 30)) : new CompoundTag();
            regions.put(ChunkPos.pack(regionX, regionZ), r);
        }
        return r;
    }

    /** The stored chunk, if its region file holds it; already complete (reads are done on the calling thread). */
    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        try {
            return CompletableFuture.completedFuture(
                    region(pos.x() >> 5, pos.z() >> 5).getCompound(key(pos)).map(CompoundTag::copy));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** Writes the chunks into their region files, keeping the other chunks stored there. */
    public void write(Collection<Map.Entry<ChunkPos, CompoundTag>> chunks) throws IOException {
        Map<Long, List<Map.Entry<ChunkPos, CompoundTag>>> byRegion = new HashMap<>();
        for (var e : chunks)
            byRegion.computeIfAbsent(ChunkPos.pack(e.getKey().x() >> 5, e.getKey().z() >> 5), k -> new ArrayList<>()).add(e);
        Files.createDirectories(regionFolder);
        for (var region : byRegion.values()) {
            ChunkPos first = region.getFirst().getKey();
            Path file = file(first.x() >> 5, first.z() >> 5);
            CompoundTag all = region(first.x() >> 5, first.z() >> 5);
            for (var e : region) all.put(key(e.getKey()), e.getValue());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(all, tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
