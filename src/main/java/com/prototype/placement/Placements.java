/*
 * Keeps placements in an id-keyed, insertion-ordered map and mirrors it to one JSON file holding
 * the values and the next id to hand out. load builds the instance and fills it from the file.
 * Every mutating method changes the map and then rewrites the whole file through save; removeAll
 * and removeTemplate write once, and only if something changed. An unreadable file is moved aside
 * and the index starts empty.
 */
package com.prototype.placement;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Index of placed template instances, persisted as JSON.
 *
 * <p>A placement refers to its template by id and stores only its transform
 * (origin, turns, mirror). Moving, turning and mirroring each produce a new
 * record, so a transform is always replaced as a whole.
 */
public final class Placements {

    /**
     * templateId is stored under the JSON key template; turns stays in 0..3 and mirror in 0..2
     * when built through add, placed, turned or mirrored.
     */
    public record Placement(int id, int templateId,
                            ResourceKey<Level> dimension, BlockPos origin,
                            int turns, int mirror,
                            String by, long created) {
        public static final Codec<Placement> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("id").forGetter(Placement::id),
                Codec.INT.fieldOf("template").forGetter(Placement::templateId),
                ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(Placement::dimension),
                BlockPos.CODEC.fieldOf("origin").forGetter(Placement::origin),
                Codec.INT.fieldOf("turns").forGetter(Placement::turns),
                Codec.INT.fieldOf("mirror").forGetter(Placement::mirror),
                Codec.STRING.fieldOf("by").forGetter(Placement::by),
                Codec.LONG.fieldOf("created").forGetter(Placement::created)
        ).apply(i, Placement::new));

        public Placement moved(BlockPos to) {
            // immutable() keeps a caller's mutable position from changing the stored origin later.
            return new Placement(id, templateId, dimension, to.immutable(), turns, mirror, by, created);
        }

        public Placement turned() {
            // Cycles 0,1,2,3 and back: turns 3 gives (3+1)%4 = 0.
            return new Placement(id, templateId, dimension, origin, (turns + 1) % 4, mirror, by, created);
        }

        public Placement mirrored() {
            // Cycles 0,1,2 and back: mirror 2 gives (2+1)%3 = 0.
            return new Placement(id, templateId, dimension, origin, turns, (mirror + 1) % 3, by, created);
        }

        /** Replaces the whole transform, normalising turns and mirror. */
        public Placement placed(BlockPos to, int turns, int mirror) {
            // floorMod keeps negatives in range: turns -1 becomes 3 and mirror 5 becomes 2.
            return new Placement(id, templateId, dimension, to.immutable(),
                    Math.floorMod(turns, 4), Math.floorMod(mirror, 3), by, created);
        }
    }

    private record Saved(int nextId, List<Placement> placements) {
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("next_id").forGetter(Saved::nextId),
                Placement.CODEC.listOf().fieldOf("placements").forGetter(Saved::placements)
        ).apply(i, Saved::new));
    }

    private final Path file;
    private final Map<Integer, Placement> byId = new LinkedHashMap<>();
    /**
     * Starts at 1 for a missing file; after load it is the saved next_id, not recomputed from the
     * stored ids.
     */
    private int nextId = 1;

    private Placements(Path file) {
        this.file = file;
    }

    public static Placements load(Path file) {
        Placements p = new Placements(file);
        if (Files.isRegularFile(file)) {
            try {
                // Any read, JSON or codec failure lands in the catch before nextId or byId is
                // touched, so a bad file yields an empty index.
                Saved s = Saved.CODEC
                        .parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)))
                        .getOrThrow();
                p.nextId = s.nextId();
                // A repeated id in the file keeps the later entry.
                for (Placement pl : s.placements()) p.byId.put(pl.id(), pl);
            } catch (IOException | RuntimeException e) {
                // The file is renamed to the fixed sibling name placements.json.bad, replacing any
                // earlier one; a failed move is ignored and the empty index is still returned.
                try { Files.move(file, file.resolveSibling("placements.json.bad"), StandardCopyOption.REPLACE_EXISTING); }
                catch (IOException ignored) { }
            }
        }
        return p;
    }

    public List<Placement> all() {
        // Returns a copy in insertion order, so callers cannot alter the index through it.
        return new ArrayList<>(byId.values());
    }

    public Optional<Placement> get(int id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Placement add(int templateId, ResourceKey<Level> dimension, BlockPos origin, String by) throws IOException {
        return add(templateId, dimension, origin, 0, 0, by);   // the parametric overload places at identity
    }

    public Placement add(int templateId, ResourceKey<Level> dimension, BlockPos origin, int turns, int mirror, String by) throws IOException {
        // The id is consumed before save, so if save throws, the new entry stays in memory but not
        // on disk.
        Placement p = new Placement(nextId++, templateId, dimension, origin.immutable(),
                Math.floorMod(turns, 4), Math.floorMod(mirror, 3), by, System.currentTimeMillis());
        byId.put(p.id(), p);
        save();
        return p;
    }

    /** Stores or replaces one placement and persists. */
    public void put(Placement p) throws IOException {
        // Replacing an existing id keeps its original place in iteration order, as LinkedHashMap
        // does.
        byId.put(p.id(), p);
        save();
    }

    public boolean remove(int id) throws IOException {
        // An unknown id returns false without writing.
        if (byId.remove(id) == null) return false;
        save();
        return true;
    }

    /** Drops every given id and writes once if anything was removed. */
    public void removeAll(Collection<Integer> ids) throws IOException {
        // keySet().removeAll removes from the map itself; an empty collection or no match skips
        // the write.
        if (byId.keySet().removeAll(ids)) save();
    }

    /** Removes every placement of one template. */
    public boolean removeTemplate(int templateId) throws IOException {
        if (!byId.values().removeIf(p -> p.templateId() == templateId)) return false;
        save();
        return true;
    }

    private void save() throws IOException {
        JsonElement json = Saved.CODEC
                .encodeStart(JsonOps.INSTANCE, new Saved(nextId, List.copyOf(byId.values())))
                .getOrThrow();
        Files.createDirectories(file.getParent());
        // For placements.json the temporary file is placements.json.tmp in the same directory.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        // The target is touched only by this move, so a failure while writing tmp leaves the
        // previous file as it was.
        AtomicReplace.move(tmp, file);
    }
}
