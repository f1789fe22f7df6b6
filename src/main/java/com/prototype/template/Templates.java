/*
 * Keeps a folder of schematic files and a JSON index that maps template ids to Info records, held
 * in memory as an insertion-ordered map plus a nextId counter. load reads the index or, if it is
 * absent or unreadable, calls rebuild, which scans files named t<number>.litematic and decodes the
 * Info each one carries in its metadata. save stages the file, moves it into place, and then
 * records it; rename and delete change only the map before the index is rewritten. Every public
 * change ends in writeIndex, which persists nextId along with the records.
 */
package com.prototype.template;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.Prototype;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Saved schematics. Each file carries its own info in the Litematic metadata under a Prototype
 * compound, so the index can be rebuilt from the folder if it is lost. Files sit flat
 * (t12.litematic). Ids never reuse, even after a delete.
 */
public final class Templates {
    public static final int MAX_NAME = 48;

    public static final ResourceKey<Level> IMPORTED =
            ResourceKey.create(Registries.DIMENSION, Prototype.id("imported"));

    /**
     * Sizes are in blocks and blocks is the region's non-air count at save time; created and
     * modified are epoch milliseconds from System.currentTimeMillis.
     */
    public record Info(int id, String name, String author, UUID authorId, int plotId,
            ResourceKey<Level> source, BlockPos anchor,
            int sizeX, int sizeY, int sizeZ, long blocks, long created, long modified) {
        /**
         * One codec serves both the JSON index (JsonOps) and the NBT metadata (NbtOps), so a field
         * rename changes both formats; every field is required, so a record missing any field
         * fails to decode.
         */
        public static final Codec<Info> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Codec.INT.fieldOf("id").forGetter(Info::id),
                        Codec.STRING.fieldOf("name").forGetter(Info::name),
                        Codec.STRING.fieldOf("author").forGetter(Info::author),
                        UUIDUtil.CODEC.fieldOf("author_id").forGetter(Info::authorId),
                        Codec.INT.fieldOf("plot").forGetter(Info::plotId),
                        ResourceKey.codec(Registries.DIMENSION).fieldOf("source").forGetter(Info::source),
                        BlockPos.CODEC.fieldOf("anchor").forGetter(Info::anchor),
                        Codec.INT.fieldOf("size_x").forGetter(Info::sizeX),
                        Codec.INT.fieldOf("size_y").forGetter(Info::sizeY),
                        Codec.INT.fieldOf("size_z").forGetter(Info::sizeZ),
                        Codec.LONG.fieldOf("blocks").forGetter(Info::blocks),
                        Codec.LONG.fieldOf("created").forGetter(Info::created),
                        Codec.LONG.fieldOf("modified").forGetter(Info::modified))
                .apply(i, Info::new));

        /**
         * Only the name and modified time change; id and created are kept, so all() ordering is
         * unaffected.
         */
        Info renamed(String to, long now) {
            return new Info(id, to, author, authorId, plotId, source, anchor,
                    sizeX, sizeY, sizeZ, blocks, created, now);
        }
    }

    /**
     * Root shape of templates.json; next_id is stored so ids freed by delete are not handed out
     * again after a restart.
     */
    private record Saved(int nextId, List<Info> templates) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Codec.INT.fieldOf("next_id").forGetter(Saved::nextId),
                        Info.CODEC.listOf().fieldOf("templates").forGetter(Saved::templates))
                .apply(i, Saved::new));
    }

    /**
     * Control characters are removed anywhere in the string before stripping, e.g. " \tRoof\n "
     * becomes "Roof"; null, empty-after-cleaning, or over 48 characters all yield null.
     */
    public static String cleanName(String raw) {
        if (raw == null) return null;
        String s = raw.replaceAll("\\p{Cntrl}", "").strip();
        return s.isEmpty() || s.length() > MAX_NAME ? null : s;
    }

    /**
     * 256 << 20 = 268,435,456 bytes, the NBT read quota for both rebuild and read.
     */
    private static final long READ_QUOTA = 256L << 20;

    private final Path dir;
    private final Map<Integer, Info> byId = new LinkedHashMap<>();
    private int nextId = 1;

    private Templates(Path dir) {
        this.dir = dir;
    }

    public static Templates load(Path dir) {
        Templates t = new Templates(dir);
        Path index = dir.resolve("templates.json");
        if (Files.isRegularFile(index)) {
            try {
                JsonElement json = JsonParser.parseString(Files.readString(index, StandardCharsets.UTF_8));
                // getOrThrow raises a RuntimeException on any decode error, which the catch below
                // treats like an I/O failure.
                Saved s = Saved.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
                t.nextId = s.nextId();
                // If the index lists an id twice, the later entry wins.
                for (Info i : s.templates()) t.byId.put(i.id(), i);
                return t;
            } catch (IOException | RuntimeException e) {
                // A corrupt index is rebuilt from the files. Park it for inspection; never
                // silently discard the only record of what someone saved.
                try {
                    // REPLACE_EXISTING overwrites any earlier parked copy; a failed move is
                    // ignored and the store still rebuilds.
                    Files.move(index, dir.resolve("templates.json.bad"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {}
            }
        }
        // Reached when there is no index or it failed to parse; rebuild writes nothing, so the
        // index reappears on the next save, rename or delete.
        t.rebuild();
        return t;
    }

    private void rebuild() {
        // A missing folder leaves an empty store with nextId 1.
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            // The pattern matches t12.litematic but not its .tmp staging file or templates.json.
            for (Path f : files.filter(p -> p.getFileName().toString().matches("t\\d+\\.litematic")).toList()) {
                try {
                    // Removing non-digits from "t12.litematic" gives 12; a digit run too large for
                    // an int throws NumberFormatException and the file is skipped.
                    int id = Integer.parseInt(f.getFileName().toString().replaceAll("\\D", ""));
                    CompoundTag meta = NbtIo.readCompressed(f, NbtAccounter.create(READ_QUOTA))
                            .getCompoundOrEmpty("Metadata");
                    // A file whose metadata is absent, undecodable, or names a different id is
                    // left out of the map.
                    Info.CODEC.parse(NbtOps.INSTANCE, meta.getCompoundOrEmpty("Prototype"))
                            .result()
                            .filter(i -> i.id() == id)
                            .ifPresent(i -> byId.put(id, i));
                    // nextId advances even for files left out above, so their ids are never
                    // reissued.
                    nextId = Math.max(nextId, id + 1);
                } catch (IOException | RuntimeException ignored) {
                    // Not one of ours, or damaged; skip it.
                }
            }
        } catch (IOException ignored) {}
    }

    /**
     * Newest first by created; the sort is stable, so equal times keep map order.
     */
    public List<Info> all() {
        List<Info> out = new ArrayList<>(byId.values());
        out.sort(Comparator.comparingLong(Info::created).reversed());
        return out;
    }

    public Optional<Info> get(int id) {
        return Optional.ofNullable(byId.get(id));
    }

    private Path file(int id) {
        return dir.resolve("t" + id + ".litematic");
    }

    public Info save(Litematic.Region region, String name, String author, UUID authorId, int plotId,
            ResourceKey<Level> source, BlockPos anchor) throws IOException {
        long now = System.currentTimeMillis();
        // The id is taken before any I/O, so a save that fails still uses up this id for the
        // session. An id whose file is already there (its index write failed) is passed over.
        while (Files.exists(file(nextId))) nextId++;
        int id = nextId++;
        // immutable() stops a mutable position passed by the caller from altering the stored
        // record later.
        Info info = new Info(id, name, author, authorId, plotId, source, anchor.immutable(),
                region.sizeX(), region.sizeY(), region.sizeZ(), region.nonAir(), now, now);
        CompoundTag root = Litematic.write(region,
                new Litematic.Meta(name, author, "Made with Prototype", now, now));
        // Embedding the same Info in the file is what lets rebuild recover the entry without the
        // index.
        root.getCompoundOrEmpty("Metadata").put("Prototype", Info.CODEC.encodeStart(NbtOps.INSTANCE, info).getOrThrow());

        Files.createDirectories(dir);
        // Stage, flush to disk, then swap in, so a visible id always names complete bytes.
        Path tmp = dir.resolve("t" + id + ".litematic.tmp");
        NbtIo.writeCompressed(root, tmp);
        try (FileChannel ch = FileChannel.open(tmp, StandardOpenOption.WRITE)) {
            // force(true) flushes file content and metadata before the move.
            ch.force(true);
        }
        AtomicReplace.move(tmp, file(id));
        // The map changes only after the file is in place; if writeIndex then throws, the entry
        // exists in memory and on disk, and the next successful index write or a rebuild records
        // it.
        byId.put(id, info);
        writeIndex();
        return info;
    }

    public Litematic.Region read(int id, HolderGetter<Block> blocks) throws IOException {
        List<Litematic.Region> regions = Litematic.read(
                NbtIo.readCompressed(file(id), NbtAccounter.create(READ_QUOTA)), blocks);
        // Only the first region is returned; a file with none is reported as an I/O error.
        if (regions.isEmpty()) throw new IOException("template " + id + " has no region");
        return regions.getFirst();
    }

    public Path path(int id) {
        return file(id);
    }

    public boolean rename(int id, String name) throws IOException {
        Info i = byId.get(id);
        if (i == null) return false;
        // The name is stored as given, and the file's embedded metadata keeps its old name, so a
        // rebuild from the files restores that one.
        byId.put(id, i.renamed(name, System.currentTimeMillis()));
        writeIndex();
        return true;
    }

    public boolean delete(int id) throws IOException {
        if (byId.remove(id) == null) return false;
        // Index write precedes file deletion, so a failed delete leaves a file the index no longer
        // lists.
        writeIndex(); // index forgets first; an orphaned file is harmless
        Files.deleteIfExists(file(id));
        return true;
    }

    private void writeIndex() throws IOException {
        JsonElement json = Saved.CODEC.encodeStart(JsonOps.INSTANCE,
                new Saved(nextId, List.copyOf(byId.values()))).getOrThrow();
        Files.createDirectories(dir);
        Path index = dir.resolve("templates.json");
        Path tmp = dir.resolve("templates.json.tmp");
        // The JSON goes to a temporary file first and is swapped in, so a reader sees either the
        // old or the new index.
        Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        AtomicReplace.move(tmp, index);
    }
}
