/*
 * Builds plots one at a time from a FIFO queue: `start` adds a job, and each `tick` advances only
 * the job at the head. A copied plot first captures its source chunks: loaded chunks are copied at
 * once, others are read from disk asynchronously, and only stored full chunks are loaded and
 * copied while the rest are voided. Each copy is shifted into the workshop frame with its block
 * entities passed through `BlockEntityWhitelist`, while a flat plot builds one synthetic column
 * instead. `beginGenerate` then publishes every fill to the workshop's `PlotGenerator` and tickets
 * the plot's chunks. `generate` loads those chunks under a time budget and reports the result
 * through the job's callback.
 */
package com.prototype.plot;

import com.prototype.Prototype;
import com.prototype.core.journal.Journal;
import com.prototype.core.plot.PlotMapping;
import com.prototype.registry.PrototypeRegistry;
import com.prototype.world.ChunkFill;
import com.prototype.world.PlotGenerator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.status.ChunkType;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.jspecify.annotations.Nullable;

/**
 * Builds a plot: capture the source chunks a few per tick, then generate the
 * workshop chunks from the captured fills.
 *
 * A source chunk is only captured when it is already loaded or stored on
 * disk as a full chunk; any other source chunk is voided, never generated.
 *
 * Generation runs under a time budget per tick, over the whole plot at once.
 */
public final class PlotBuilder {
    /** Keeps source and workshop chunks loaded while a plot builds. */
    public static final TicketType TICKET = Registry.register(
            BuiltInRegistries.TICKET_TYPE,
            Prototype.id("plot"), new TicketType(0L, 10));

    /** Chunks captured per tick — keeps one tick's work bounded. */
    private static final int CAPTURE_PER_TICK = 8;

    /** Time spent generating workshop chunks per tick. */
    private static final long GENERATE_BUDGET_MS = 15L;

    /**
     * Jobs move CAPTURE, then GENERATE, then DONE; `tick` does nothing for DONE, which is set only
     * after the job has left the queue.
     */
    private enum Phase { CAPTURE, GENERATE, DONE }

    /**
     * `ok` is false when a level is missing, a step throws, or any plot chunk was generated
     * without a fill; `millis` is 0 in the missing-level case.
     */
    public record Result(Plot plot, boolean ok, int captured, int voided, long millis) {}

    private final MinecraftServer server;
    private final Journal journal;
    /**
     * Only the head job does any work; later jobs wait untouched, in `start` order.
     */
    private final Deque<Job> queue = new ArrayDeque<>();

    public PlotBuilder(MinecraftServer server, Journal journal) {
        this.server = server;
        this.journal = journal;
    }

    /**
     * True for any queued job, including one still waiting behind the head.
     */
    public boolean busyWith(int plotId) {
        return queue.stream().anyMatch(j -> j.plot.id() == plotId);
    }

    /** Whole-build progress, or -1 when the plot is not building. */
    public float progress(int plotId) {
        // Capture covers 0 to 0.5 and generation 0.5 to 1; voided chunks count as done because
        // they leave both `toCapture` and `onDisk`.
        for (Job j : queue) {
            if (j.plot.id() != plotId) {
                continue;
            }
            int total = j.plot.size() * j.plot.size();
            if (j.phase == Phase.CAPTURE) {
                // Example: size 4 gives 16 chunks; with 6 still queued and 2 reads pending, this
                // is 0.5 * 8 / 16 = 0.25.
                return 0.5F * (total - j.toCapture.size() - j.onDisk.size()) / total;
            }
            // plotChunks is not populated until generation is seeded, so the
            // denominator during capture is the plot's own chunk count.
            long ready = j.plotChunks.stream()
                    .filter(p -> j.workshop.getChunkSource().getChunkNow(p.x(), p.z()) != null)
                    .count();
            // Example: 12 of 16 workshop chunks loaded gives 0.5 + 0.5 * 12 / 16 = 0.875.
            return 0.5F + 0.5F * ready / Math.max(1, j.plotChunks.size());
        }
        return -1F;
    }

    /**
     * `done` is called before returning when a level is missing; otherwise it runs later, from
     * `tick`.
     */
    public void start(Plot plot, Consumer<Result> done) {
        ServerLevel source = server.getLevel(plot.source());
        ServerLevel workshop = server.getLevel(plot.workshop());
        if (source == null || workshop == null) {
            // A missing level fails the build and says so, instead of throwing.
            journal.emit("plot.level_missing", l -> l
                    .num("plot", plot.id()).str("source", plot.source().identifier().toString()));
            done.accept(new Result(plot, false, 0, 0, 0));
            return;
        }
        queue.add(new Job(plot, source, workshop, done));
        journal.emit("plot.build_start", l -> l
                .num("plot", plot.id()).str("kind", plot.kind().getSerializedName())
                .num("size", plot.size()).num("cell", plot.cell()));
    }

    /** Advances the job at the head of the queue by one step. */
    public void tick() {
        // An empty queue makes `tick` a no-op.
        Job job = queue.peek();
        if (job == null) {
            return;
        }
        try {
            switch (job.phase) {
                case CAPTURE -> capture(job);
                case GENERATE -> generate(job);
                default -> { }
            }
        } catch (RuntimeException e) {
            // A failed build is a failed build, not a dead server.
            journal.emit("plot.build_error", l -> l
                    .num("plot", job.plot.id()).str("error", e.toString()));
            Prototype.LOGGER.error("Prototype could not build plot {}", job.plot.id(), e);
            // Tickets are released before the job leaves the queue, and the callback runs last, so
            // `busyWith` is already false inside it and the counts are those reached so far.
            cleanUp(job);
            queue.poll();
            job.done.accept(new Result(job.plot, false, job.captured, job.voided, elapsed(job)));
        }
    }

    /**
     * Only captures use the budget: issuing a disk read or voiding a chunk costs nothing, so one
     * tick starts reads for every remaining unloaded chunk and stops after 8 captures.
     */
    private void capture(Job job) {
        if (job.plot.kind() == Plot.Kind.FLAT) {
            flatFills(job);
            beginGenerate(job);
            return;
        }
        ServerChunkCache sourceChunks = job.source.getChunkSource();
        int budget = CAPTURE_PER_TICK;
        // Finished disk reads are handled first; unfinished ones are skipped.
        List<ChunkPos> pending = new ArrayList<>(job.onDisk.keySet());
        for (ChunkPos pos : pending) {
            if (budget <= 0) {
                break;
            }
            CompletableFuture<Optional<CompoundTag>> read = job.onDisk.get(pos);
            if (!read.isDone()) {
                continue;
            }
            // It may have loaded while the read was pending.
            LevelChunk loaded = sourceChunks.getChunkNow(pos.x(), pos.z());
            // A chunk that loaded in the meantime is copied from memory and its disk data is
            // ignored.
            if (loaded != null) {
                job.onDisk.remove(pos);
                captureChunk(job, loaded);
                budget--;
                continue;
            }
            // This does not block because the read is done; a failed read throws here, and `tick`
            // turns that into a failed build.
            Optional<CompoundTag> tag = read.join();
            // Only data stored with the full level-chunk status counts; a partly generated chunk
            // is voided rather than finished.
            boolean full = tag.isPresent()
                    && SerializableChunkData.getChunkStatusFromTag(tag.get()).getChunkType()
                    == ChunkType.LEVELCHUNK;
            job.onDisk.remove(pos);
            if (!full) {
                voidChunk(job, pos);
                continue;
            }
            // A full chunk on disk is loaded under a ticket until capture ends.
            sourceChunks.addTicketWithRadius(TICKET, pos, 0);
            job.sourceTickets.add(pos);
            captureChunk(job, job.source.getChunk(pos.x(), pos.z()));
            budget--;
        }
        while (budget > 0 && !job.toCapture.isEmpty()) {
            ChunkPos pos = job.toCapture.poll();
            LevelChunk loaded = sourceChunks.getChunkNow(pos.x(), pos.z());
            if (loaded != null) {
                captureChunk(job, loaded);
                budget--;
                continue;
            }
            job.onDisk.put(pos, job.source.getChunkSource().chunkMap.read(pos));
        }
        // Pending reads keep capture going across ticks until every one has been handled.
        if (job.toCapture.isEmpty() && job.onDisk.isEmpty()) {
            // Capture done: release every source chunk loaded for it.
            for (ChunkPos pos : job.sourceTickets) {
                sourceChunks.removeTicketWithRadius(TICKET, pos, 0);
            }
            job.sourceTickets.clear();
            beginGenerate(job);
        }
    }

    /**
     * The target is the real chunk shifted by the mapping offset in chunks; with `offsetX` 4096,
     * real chunk x 3 becomes workshop chunk x 259.
     */
    private void captureChunk(Job job, LevelChunk chunk) {
        ChunkPos real = chunk.getPos();
        ChunkPos target = new ChunkPos(
                real.x() + job.mapping.offsetX() / 16, real.z() + job.mapping.offsetZ() / 16);
        LevelChunkSection[] src = chunk.getSections();
        int workshopSections = job.workshop.getSectionsCount();
        LevelChunkSection[] out = new LevelChunkSection[workshopSections];
        List<CompoundTag> blockEntities = new ArrayList<>();
        for (int i = 0; i < src.length; i++) {
            LevelChunkSection s = src[i];
            // Null or all-air sections stay null in the copy.
            if (s == null || s.hasOnlyAir()) {
                continue;
            }
            int sectionY = job.source.getSectionYFromSectionIndex(i);
            // Sections are matched by absolute section Y, so levels of different heights line up;
            // a section outside the workshop's range is dropped.
            int ti = job.workshop.getSectionIndexFromSectionY(sectionY);
            if (ti < 0 || ti >= workshopSections) {
                continue;
            }
            // The copy keeps the fill independent of later edits to the source chunk.
            out[ti] = s.copy();
            // A palette check that skips scanning all 4096 blocks when no block-entity state can
            // be present.
            if (!s.maybeHas(BlockBehaviour.BlockStateBase::hasBlockEntity)) {
                continue;
            }
            int baseY = sectionY << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        BlockState state = s.getBlockState(x, y, z);
                        if (!state.hasBlockEntity()) {
                            continue;
                        }
                        BlockPos realPos = new BlockPos(
                                real.getMinBlockX() + x, baseY + y, real.getMinBlockZ() + z);
                        BlockPos at = new BlockPos(
                                job.mapping.toWorkshopX(realPos.getX()), realPos.getY(),
                                job.mapping.toWorkshopZ(realPos.getZ()));
                        // With CHECK no new block entity is created here; a block whose entity is
                        // missing gets a `DUMMY` entry at the same workshop position.
                        BlockEntity be = chunk.getBlockEntity(realPos, LevelChunk.EntityCreationType.CHECK);
                        blockEntities.add(be == null
                                ? BlockEntityWhitelist.dummy(at)
                                : BlockEntityWhitelist.filter(
                                        be.saveWithFullMetadata(job.source.registryAccess()), at,
                                        job.source.registryAccess()));
                    }
                }
            }
        }
        // Fills are keyed by workshop chunk, which is what `beginGenerate` looks them up by.
        job.fills.put(target, new ChunkFill(out, List.copyOf(blockEntities)));
        job.captured++;
    }

    /**
     * A voided chunk gets no fill, so `beginGenerate` gives it an empty one.
     */
    private void voidChunk(Job job, ChunkPos real) {
        job.voided++;
        journal.emit("plot.source_not_generated", l -> l
                .num("plot", job.plot.id()).num("cx", real.x()).num("cz", real.z()));
    }

    /** A flat plot gets a bedrock floor under construction blocks, in the anchor's biome. */
    private void flatFills(Job job) {
        ServerLevel w = job.workshop;
        // The surface is one block below the anchor, clamped inside the level. Example: anchor Y
        // 64 gives bedrock at 38 and construction blocks from 39 to 63.
        int surfaceY = Math.max(w.getMinY() + 1,
                Math.min(w.getMaxY() - 1, job.plot.anchor().getY() - 1));
        int floorY = Math.max(w.getMinY(), surfaceY - 25);
        BlockState ground = PrototypeRegistry.CONSTRUCTION.defaultBlockState();
        Holder<Biome> biome = job.source.getBiome(job.plot.anchor());
        // A single sections array is built once and shared by every fill of the plot.
        LevelChunkSection[] sections = new LevelChunkSection[w.getSectionsCount()];
        for (int y = floorY; y <= surfaceY; y++) {
            int si = w.getSectionIndex(y);
            if (sections[si] == null) {
                PalettedContainer<BlockState> states = w.palettedContainerFactory().createForBlockStates();
                PalettedContainer<Holder<Biome>> biomes = w.palettedContainerFactory().createForBiomes();
                // Biomes are stored in 4×4×4 cells, so 64 entries cover the section; only sections
                // touched by the floor get one.
                for (int bx = 0; bx < 4; bx++) {
                    for (int by = 0; by < 4; by++) {
                        for (int bz = 0; bz < 4; bz++) {
                            biomes.set(bx, by, bz, biome);
                        }
                    }
                }
                sections[si] = new LevelChunkSection(states, biomes);
            }
            BlockState state = (y == floorY) ? Blocks.BEDROCK.defaultBlockState() : ground;
            // The mask gives the local Y for negative heights too; y = -1 gives 15.
            int ly = y & 15;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    sections[si].setBlockState(x, ly, z, state, false);
                }
            }
        }
        for (int dz = 0; dz < job.plot.size(); dz++) {
            for (int dx = 0; dx < job.plot.size(); dx++) {
                ChunkPos target = new ChunkPos(
                        job.mapping.cell().plotMinChunkX(job.plot.size()) + dx,
                        job.mapping.cell().plotMinChunkZ(job.plot.size()) + dz);
                job.fills.put(target, new ChunkFill(sections, List.of()));
            }
        }
    }

    /**
     * For a copied plot this runs only after every capture is done, so `fills` is complete.
     */
    private void beginGenerate(Job job) {
        PlotGenerator generator = generator(job.workshop);
        for (int dz = 0; dz < job.plot.size(); dz++) {
            for (int dx = 0; dx < job.plot.size(); dx++) {
                // Chunks are listed row by row, z outer, starting at the cell's minimum chunk.
                job.plotChunks.add(new ChunkPos(
                        job.mapping.cell().plotMinChunkX(job.plot.size()) + dx,
                        job.mapping.cell().plotMinChunkZ(job.plot.size()) + dz));
            }
        }
        // Chunks without a captured fill get an explicit empty one.
        Map<ChunkPos, ChunkFill> all = new LinkedHashMap<>();
        for (ChunkPos p : job.plotChunks) {
            all.put(p, job.fills.getOrDefault(p, new ChunkFill(new LevelChunkSection[0], List.of())));
        }
        // Fills are published before any workshop chunk is ticketed, so generation started by the
        // tickets can find them.
        generator.publish(all);
        for (ChunkPos p : job.plotChunks) {
            job.workshop.getChunkSource().addTicketWithRadius(TICKET, p, 0);
        }
        // Later ticks now run `generate`; with the phase switched, `progress` reports from 0.5.
        job.phase = Phase.GENERATE;
        journal.emit("plot.captured", l -> l
                .num("plot", job.plot.id()).num("captured", job.captured)
                .num("voided", job.voided).num("ms", elapsed(job)));
    }

    private void generate(Job job) {
        // Time is checked only before each chunk load, so at least one chunk is loaded per tick,
        // and a long load can overrun the 15 ms budget.
        long until = System.nanoTime() + GENERATE_BUDGET_MS * 1_000_000L;
        for (ChunkPos p : job.plotChunks) {
            if (job.workshop.getChunkSource().getChunkNow(p.x(), p.z()) != null) {
                continue;
            }
            if (System.nanoTime() > until) {
                return;
            }
            // This loads or generates the chunk synchronously.
            job.workshop.getChunk(p.x(), p.z());
        }
        for (ChunkPos p : job.plotChunks) {
            // Finishing waits until every plot chunk is loaded at the same time; a chunk that
            // unloaded sends the job through another round.
            if (job.workshop.getChunkSource().getChunkNow(p.x(), p.z()) == null) {
                return;
            }
        }
        PlotGenerator generator = generator(job.workshop);
        List<ChunkPos> missed = job.plotChunks.stream()
                .filter(p -> !generator.wasFilled(p))
                .toList();
        // The job is cleaned up and dequeued before the callback, as in the failure path of
        // `tick`.
        cleanUp(job);
        queue.poll();
        job.phase = Phase.DONE;
        // Any chunk generated without a fill fails the build.
        boolean ok = missed.isEmpty();
        long ms = elapsed(job);
        journal.emit(ok ? "plot.built" : "plot.build_missed",
                l -> l.num("plot", job.plot.id()).num("ms", ms).num("missed", missed.size()));
        job.done.accept(new Result(job.plot, ok, job.captured, job.voided, ms));
    }

    /**
     * Used on success and failure; after a capture failure `plotChunks` is still empty, so only
     * source tickets are released.
     */
    private void cleanUp(Job job) {
        ServerChunkCache sourceChunks = job.source.getChunkSource();
        for (ChunkPos pos : job.sourceTickets) {
            sourceChunks.removeTicketWithRadius(TICKET, pos, 0);
        }
        job.sourceTickets.clear();
        for (ChunkPos p : job.plotChunks) {
            job.workshop.getChunkSource().removeTicketWithRadius(TICKET, p, 0);
        }
        // A level of another generator has nothing to retire, so a failed build still cleans up.
        if (job.workshop.getChunkSource().getGenerator() instanceof PlotGenerator g) g.retire(job.plotChunks);
    }

    /**
     * Counted from when the job was created in `start`, so time spent queued behind other jobs is
     * included.
     */
    private static long elapsed(Job job) {
        return (System.nanoTime() - job.started) / 1_000_000L;
    }

    /** The plot generator of a workshop level; throws if the level uses another generator. */
    public static PlotGenerator generator(ServerLevel workshop) {
        if (workshop.getChunkSource().getGenerator() instanceof PlotGenerator g) {
            return g;
        }
        throw new IllegalStateException(
                workshop.dimension() + " is not generated by prototype:plot");
    }

    /** The plot at the head of the build queue, if any. */
    @Nullable
    public Plot current() {
        // The head job is the one actually building; later jobs are not reported.
        Job j = queue.peek();
        return j == null ? null : j.plot;
    }

    private static final class Job {
        final Plot plot;
        final PlotMapping mapping;
        final ServerLevel source;
        final ServerLevel workshop;
        /**
         * Real-world chunks not yet handled, consumed from the front.
         */
        final Deque<ChunkPos> toCapture = new ArrayDeque<>();
        /**
         * Disk reads in flight, keyed by real chunk; an entry is removed once its read has been
         * handled.
         */
        final Map<ChunkPos, CompletableFuture<Optional<CompoundTag>>> onDisk = new HashMap<>();
        /**
         * Source chunks ticketed during capture, so that exactly these are released.
         */
        final List<ChunkPos> sourceTickets = new ArrayList<>();
        /**
         * Captured or flat fills, keyed by workshop chunk.
         */
        final Map<ChunkPos, ChunkFill> fills = new LinkedHashMap<>();
        /**
         * The plot's workshop chunks, filled only when generation begins.
         */
        final List<ChunkPos> plotChunks = new ArrayList<>();
        final Consumer<Result> done;
        Phase phase = Phase.CAPTURE;
        int captured;
        int voided;
        /**
         * Set when the job is created, not when it reaches the head of the queue.
         */
        long started = System.nanoTime();

        Job(Plot plot, ServerLevel source, ServerLevel workshop, Consumer<Result> done) {
            this.plot = plot;
            this.mapping = plot.mapping();
            this.source = source;
            this.workshop = workshop;
            this.done = done;
            // Queues the size × size real-world chunks from the mapping's minimum chunk, z outer;
            // size 3 gives 9 chunks.
            for (int dz = 0; dz < plot.size(); dz++) {
                for (int dx = 0; dx < plot.size(); dx++) {
                    toCapture.add(new ChunkPos(
                            mapping.realMinChunkX() + dx, mapping.realMinChunkZ() + dz));
                }
            }
        }
    }
}
