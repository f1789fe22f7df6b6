/*
 * Keeps an in-memory registry of plots keyed by numeric id, plus two counters that only grow, one
 * for plot ids and one for cells, and a list of freed cells awaiting collection. load() rebuilds
 * that state from a JSON checkpoint through the Saved codec. Callers then change it with newId,
 * takeCell, put, remove, freeCell and collected. save() encodes the same four pieces back through
 * the codec and writes them to a temp file that is then moved over the original. If load() failed,
 * the registry is flagged broken, and save() refuses to write until a new instance is loaded.
 */
package com.prototype.plot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.core.plot.CellGrid;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The plot registry, with global numeric ids.
 * Persisted as plots.json with an atomic rename.
 */
public final class Plots {

    /** Checkpoint shape. next_cell is never reused, so we store it. */
    private record Saved(int nextId, long nextCell, List<Plot> plots, List<Long> garbage) {
        /**
         * Each of the four keys uses fieldOf, so all are required; a file missing any of them
         * fails to parse and load() marks the registry broken.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("next_id").forGetter(Saved::nextId),
                Codec.LONG.fieldOf("next_cell").forGetter(Saved::nextCell),
                Plot.CODEC.listOf().fieldOf("plots").forGetter(Saved::plots),
                Codec.LONG.listOf().fieldOf("garbage").forGetter(Saved::garbage)
        ).apply(i, Saved::new));
    }

    private final Path file;
    /**
     * Insertion order is kept, so all() and save() list plots in the order they were first put;
     * putting an existing id again replaces the value but keeps its original position.
     */
    private final Map<Integer, Plot> plots = new LinkedHashMap<>();
    /** Freed cells awaiting collection, persisted. */
    private final List<Long> garbage = new ArrayList<>();
    /**
     * A fresh registry hands out plot id 1 first and cell 0 first.
     */
    private int nextId = 1;
    private long nextCell = 0;
    private boolean broken; // plots.json failed to load — we must not overwrite it

    private Plots(Path file) {
        this.file = file;
    }

    /**
     * A missing file is not an error: it yields an empty registry with next id 1, next cell 0, and
     * broken false. Any exception while reading, parsing or decoding is swallowed and only sets
     * broken.
     */
    public static Plots load(Path file) {
        Plots result = new Plots(file);
        if (!Files.exists(file)) {
            return result;
        }
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            Saved saved = Saved.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
            result.nextId = saved.nextId();
            result.nextCell = saved.nextCell();
            for (Plot p : saved.plots()) {
                result.plots.put(p.id(), p);
            }
            result.garbage.addAll(saved.garbage());
        } catch (Exception e) {
            // Never let the next save() overwrite a file we couldn't read.
            result.broken = true;
        }
        return result;
    }

    public boolean broken() {
        return broken;
    }

    public Optional<Plot> get(int id) {
        return Optional.ofNullable(plots.get(id));
    }

    /**
     * This is a read-only live view rather than a copy, so later put or remove calls show up in
     * it.
     */
    public Collection<Plot> all() {
        return Collections.unmodifiableCollection(plots.values());
    }

    /**
     * Returns a snapshot, so callers may iterate it while freeCell or collected change the list.
     */
    public List<Long> garbage() {
        return List.copyOf(garbage);
    }

    /**
     * Post-increment returns the current value and then advances: on a fresh registry, calls
     * return 1, then 2. Removing a plot does not roll the counter back.
     */
    public int newId() {
        return nextId++;
    }

    /** Allocate a fresh cell. Freed cells are never reused. */
    public long takeCell() {
        return nextCell++;
    }

    /**
     * Reports the cell the next takeCell() would return, without advancing nextCell.
     */
    public CellGrid.Cell peekCell() {
        return CellGrid.cell(nextCell);
    }

    public void put(Plot plot) {
        plots.put(plot.id(), plot);
    }

    public @Nullable Plot remove(int id) {
        return plots.remove(id);
    }

    /** Record a cell whose plot was deleted, to be collected later. */
    public void freeCell(long cell) {
        // The contains check keeps the list free of duplicates, so freeing the same cell twice
        // records it once.
        if (!garbage.contains(cell)) garbage.add(cell);
    }

    /** A freed cell has been collected; drop it from the garbage list. */
    public void collected(long cell) {
        // Because the argument is a long, Java boxes it and picks remove(Object), so this drops
        // the matching value rather than treating it as an index; an unknown cell is a no-op.
        garbage.remove(cell);
    }

    /**
     * The plots and the garbage are copied into the record, so the encoded checkpoint reflects the
     * registry at this moment.
     */
    public void save() throws IOException {
        if (broken) {
            throw new IOException("plots.json did not load; refusing to overwrite it");
        }
        Saved saved = new Saved(nextId, nextCell, List.copyOf(plots.values()), List.copyOf(garbage));
        JsonElement json = Saved.CODEC.encodeStart(JsonOps.INSTANCE, saved).getOrThrow();
        byte[] bytes = new GsonBuilder().setPrettyPrinting().create().toJson(json)
                .getBytes(StandardCharsets.UTF_8);
        Files.createDirectories(file.getParent());
        // The temp file sits next to the target with ".tmp" appended, for example plots.json.tmp,
        // so the move stays within one directory.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (FileChannel ch = FileChannel.open(tmp, StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            ch.write(ByteBuffer.wrap(bytes));
            // force(true) flushes the content and the file metadata before the move, so the move
            // only publishes bytes that have already been synced.
            ch.force(true);
        }
        AtomicReplace.move(tmp, file);
    }
}
