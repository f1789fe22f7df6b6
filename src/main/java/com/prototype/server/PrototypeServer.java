package com.prototype.server;

import com.prototype.Prototype;
import com.prototype.core.ReasonCode;
import com.prototype.core.plot.CellGrid;
import com.prototype.core.plot.PlotMapping;
import com.prototype.fence.Fence;
import com.prototype.fence.Visit;
import com.prototype.journal.NdjsonJournal;
import com.prototype.placement.Placements;
import com.prototype.plot.Plot;
import com.prototype.plot.PlotBuilder;
import com.prototype.plot.Plots;
import com.prototype.registry.PrototypeRegistry;
import com.prototype.template.Templates;
import com.prototype.world.WorkshopLevels;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The live server-side state of the mod. {@link #current} is set by {@link #start} and cleared by {@link #stop}.
 */
public final class PrototypeServer {
    private static volatile @Nullable PrototypeServer current;

    /** How many failed builds in a row one plot gets before it is given up. */
    private static final int MAX_CELL_TRIES = 4;

    private final MinecraftServer server;
    private final NdjsonJournal journal;
    private final Plots plots;
    private final PlotBuilder builder;
    private final PrototypeConfig config;
    private final Kits kits;
    private final Benches benches;
    private final TemplateService templates;
    private final PlacementService placements;
    private final BankCounts bankCounts;
    private final ImportService imports;
    private final Map<Integer, Integer> cellTries = new HashMap<>();

    private PrototypeServer(MinecraftServer server, NdjsonJournal journal, Plots plots, PrototypeConfig config) {
        this.server = server;
        this.journal = journal;
        this.plots = plots;
        this.config = config;
        this.builder = new PlotBuilder(server, journal);
        this.kits = new Kits(server.getWorldPath(LevelResource.ROOT).resolve("prototype").resolve("kits"));
        // These services receive this before the fields after them are assigned. They must not
        // reach those services while being constructed.
        this.benches = new Benches(this);
        this.templates = new TemplateService(this, Templates.load(
                server.getWorldPath(LevelResource.ROOT).resolve("prototype").resolve("templates")));
        Path data = server.getWorldPath(LevelResource.ROOT).resolve("prototype");
        this.placements = new PlacementService(this, Placements.load(data.resolve("placements.json")),
                Views.load(data.resolve("views.json")));
        this.bankCounts = new BankCounts(this);
        this.imports = new ImportService(this);
    }

    /** Loads the plot registry and the config and collects garbage. */
    public static void start(MinecraftServer server) {
        NdjsonJournal journal = new NdjsonJournal(server.getServerDirectory(), "server", server::getTickCount, () -> "-");
        Path dir = server.getWorldPath(LevelResource.ROOT).resolve("prototype");
        Plots plots = Plots.load(dir.resolve("plots.json"));

        // A broken config falls back to the restrictive defaults.
        boolean[] configBroken = {false};
        PrototypeConfig config = PrototypeConfig.load(dir.resolve("config.json"), configBroken);
        if (configBroken[0]) {
            journal.emit("config.unreadable", l -> l.str("file", "prototype/config.json"));
            Prototype.LOGGER.warn("Prototype could not read prototype/config.json; using the restrictive settings (operators only)");
        }

        PrototypeServer s = new PrototypeServer(server, journal, plots, config);
        // Published before the registry check, so a server with an unreadable plots.json still has
        // an instance. Callers check plots.broken() themselves.
        current = s;

        // An unreadable registry keeps the workshops closed: nothing can be trusted against it.
        if (plots.broken()) {
            journal.emit("plots.unreadable", l -> l.str("file", "prototype/plots.json"));
            Prototype.LOGGER.error("Prototype could not read prototype/plots.json; workshops are closed until it is fixed");
            return;
        }
        // Dead cells are deleted only against a registry that could be read.
        s.collectGarbage();
        journal.emit("server.start", l -> l.num("plots", plots.all().size()));
    }

    /** Resumes plots that were still building when the server stopped. */
    public static void started(MinecraftServer server) {
        PrototypeServer s = of(server);
        if (s == null || s.plots.broken()) {
            return;
        }
        // Iterates a snapshot, since rebuild puts the moved plot into the registry during the
        // loop.
        for (Plot p : List.copyOf(s.plots.all())) {
            if (p.state() == Plot.State.BUILDING) {
                s.rebuild(p, p.kind(), p.size(), p.source(), p.anchor(), "restart");
            }
        }
    }

    /** Closes the journal and drops the instance belonging to {@code server}. */
    public static void stop(MinecraftServer server) {
        PrototypeServer s = current;
        // A stop for a different server leaves the newer instance in place.
        if (s == null || s.server != server) {
            return;
        }
        s.journal.close();
        current = null;
    }

    /** The live instance for {@code server}, or null when none is running. */
    public static @Nullable PrototypeServer of(MinecraftServer server) {
        // Read once into a local so the server check and the returned value are the same instance.
        PrototypeServer s = current;
        return s != null && s.server == server ? s : null;
    }

    public MinecraftServer server() {
        return server;
    }

    public NdjsonJournal journal() {
        return journal;
    }

    public Plots plots() {
        return plots;
    }

    public PlotBuilder builder() {
        return builder;
    }

    public PrototypeConfig config() {
        return config;
    }

    public Benches benches() {
        return benches;
    }

    public TemplateService templates() {
        return templates;
    }

    public ImportService imports() {
        return imports;
    }

    public BankCounts bankCounts() {
        return bankCounts;
    }

    public PlacementService placements() {
        return placements;
    }

    // --- lifecycle orchestration ---

    /** Creates a BUILDING plot for {@code creator}, saves the registry and starts the build. */
    public Plot createPlot(ServerPlayer creator, BlockPos bench, Plot.Kind kind, int size) {
        // Checked first, so a bad size throws before any cell is taken.
        CellGrid.checkSize(size);
        if (plots.broken()) {
            throw new IllegalStateException("plots.json is unreadable");
        }
        // The creator's current dimension picks which workshop level hosts the plot.
        long cell = freshCell(WorkshopLevels.workshopFor(creator.level().dimension()));
        Plot plot = new Plot(plots.newId(), cell, kind, size, creator.level().dimension(),
                bench.immutable(), Plot.State.BUILDING, creator.getUUID(), System.currentTimeMillis());
        plots.put(plot);
        // The BUILDING record is on disk before building begins, so a restart finds it and resumes
        // the build.
        saveQuietly();
        builder.start(plot, this::built);
        return plot;
    }

    /**
     * Moves a plot to a fresh cell, frees the old one and starts the build there. Returns null, or
     * {@link ReasonCode#PLOT_OCCUPIED} while someone is visiting the plot.
     */
    public @Nullable ReasonCode rebuild(Plot plot, Plot.Kind kind, int size, ResourceKey<Level> source,
                                        BlockPos anchor, String why) {
        if (occupied(plot.id())) {
            return ReasonCode.PLOT_OCCUPIED;
        }
        long cell = freshCell(WorkshopLevels.workshopFor(source));
        long old = plot.cell();
        Plot moved = plot.movedTo(cell, kind, size, source, anchor);
        plots.put(moved);
        plots.freeCell(old);
        // Saved after both the move and the free and before the build starts. The file then holds
        // the new cell as BUILDING, which is what started() resumes.
        saveQuietly();
        journal.emit("plot.rebuild", l -> l.num("plot", plot.id()).str("why", why).num("from", old).num("to", cell));
        builder.start(moved, this::built);
        return null;
    }

    private void built(PlotBuilder.Result r) {
        Plot now = plots.get(r.plot().id()).orElse(null);
        // A rebuild replaced it: the older build's report is void.
        if (now == null || now.cell() != r.plot().cell()) {
            return;
        }
        if (r.ok()) {
            ServerLevel workshop = server.getLevel(now.workshop());
            // Without a loaded workshop level the bench is skipped, but the plot still becomes
            // READY.
            if (now.kind() == Plot.Kind.FLAT && workshop != null) {
                // Copy the source bench's state when it is a bench, else place a plain one.
                ServerLevel source = server.getLevel(now.source());
                BlockState real = source == null ? null : source.getBlockState(now.anchor());
                Block bench = PrototypeRegistry.BENCH;
                workshop.setBlockAndUpdate(now.workshopBench(),
                        real != null && real.is(bench) ? real : bench.defaultBlockState());
            }
            plots.put(now.withState(Plot.State.READY));
            // A success clears the failure count so later rebuilds get their full tries.
            cellTries.remove(now.id());
            saveQuietly();
            return;
        }
        // The build failed: retry in a fresh cell, but only a limited number of times.
        int tries = cellTries.merge(now.id(), 1, Integer::sum);
        // With MAX_CELL_TRIES at 4, the first build and three rebuilds may fail. The fourth
        // failure reaches tries 4 and stops here.
        if (tries >= MAX_CELL_TRIES) {
            // The plot stays BUILDING, so a restart resumes the build.
            journal.emit("plot.give_up", l -> l.num("plot", now.id()).num("tries", tries));
            return;
        }
        rebuild(now, now.kind(), now.size(), now.source(), now.anchor(), "missed_fill");
    }

    /** The next cell whose region files are not already on disk. */
    private long freshCell(ResourceKey<Level> workshop) {
        Path dim = DimensionType.getStorageFolder(workshop, server.getWorldPath(LevelResource.ROOT));
        while (true) {
            long n = plots.takeCell();
            CellGrid.Cell c = CellGrid.cell(n);
            // Vanilla region file name. For example, regionX 3 and regionZ -1 give "r.3.-1.mca".
            String region = "r." + c.regionX() + "." + c.regionZ() + ".mca";
            // Only region and entity files count as taken. A cell with leftover files is burned
            // and the next one is tried, so a new plot never starts on old terrain.
            if (Files.exists(dim.resolve("region").resolve(region))
                    || Files.exists(dim.resolve("entities").resolve(region))) {
                journal.emit("plot.cell_skipped", l -> l.num("cell", n));
                continue;
            }
            return n;
        }
    }

    /**
     * Deletes dead cells' region, entity and poi files in every workshop level. A cell is marked collected only when
     * none of its files failed to delete.
     */
    private void collectGarbage() {
        for (long n : plots.garbage()) {
            CellGrid.Cell c = CellGrid.cell(n);
            boolean all = true;
            for (ResourceKey<Level> key : WorkshopLevels.ALL) {
                Path dim = DimensionType.getStorageFolder(key, server.getWorldPath(LevelResource.ROOT));
                for (String sub : new String[] {"region", "entities", "poi"}) {
                    Path f = dim.resolve(sub).resolve("r." + c.regionX() + "." + c.regionZ() + ".mca");
                    try {
                        // A missing file is not an error, so a cell already partly deleted still
                        // counts as collected.
                        Files.deleteIfExists(f);
                    } catch (IOException e) {
                        all = false;
                        journal.emit("plot.garbage_error", l -> l.num("cell", n).str("file", f.toString())
                                .str("error", e.toString()));
                    }
                }
            }
            // A cell with any failed delete is not marked collected.
            if (all) {
                plots.collected(n);
            }
        }
        // One save covers every cell marked in the loop.
        saveQuietly();
    }

    // --- visits ---

    /** True while any player is visiting this plot. */
    public boolean occupied(int plotId) {
        // No player list means nobody can be visiting, for example while started() resumes builds.
        if (server.getPlayerList() == null) {
            return false;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Visit v = Fence.visit(p);
            if (v != null && v.plotId() == plotId) {
                return true;
            }
        }
        return false;
    }

    private void saveQuietly() {
        try {
            plots.save();
        } catch (IOException e) {
            journal.emit("plots.save_error", l -> l.str("error", e.toString()));
            Prototype.LOGGER.error("Prototype could not save prototype/plots.json", e);
        }
    }

    /**
     * The player's position mapped into the workshop when they stand in the plot's source area, else just above the
     * bench.
     */
    public Vec3 arrival(ServerPlayer p, Plot plot) {
        PlotMapping m = plot.mapping();
        BlockPos at = p.blockPosition();
        // A right shift by 4 turns a block coordinate into a chunk coordinate, rounding down. For
        // example, 37 gives 2 and -1 gives -1.
        if (p.level().dimension() == plot.source() && m.coversRealChunk(at.getX() >> 4, at.getZ() >> 4)) {
            // toWorkshopX(0) is used as the offset and added to the exact position, so the player
            // keeps their fraction of a block.
            return new Vec3(m.toWorkshopX(0) + p.getX(), p.getY(), m.toWorkshopZ(0) + p.getZ());
        }
        return Vec3.atBottomCenterOf(plot.workshopBench().above());
    }

    /** Sends a player into a plot and restores their kit; returns null, or the reason they were not let in. */
    public @Nullable ReasonCode enter(ServerPlayer p, int plotId) {
        Optional<Plot> plot = plots.get(plotId);
        if (plot.isEmpty()) {
            return ReasonCode.NO_SUCH_PLOT;
        }
        // Checked before Fence.enter so no player is moved while the fence cannot hold.
        if (!CoffersBridge.fenceHolds()) {
            return ReasonCode.FENCE_UNSAFE;
        }
        ReasonCode why = Fence.enter(server, journal, p, plot.get(), arrival(p, plot.get()));
        if (why == null) {
            // A kit that cannot be read does not undo the entry.
            try {
                kits.restore(p);
            } catch (IOException | RuntimeException e) {
                journal.emit("kit.read_error", l -> l.str("player", p.getUUID().toString()).str("error", e.toString()));
            }
        }
        return why;
    }

    /** Saves the player's kit and takes them out of their plot; returns null, or the reason they could not leave. */
    public @Nullable ReasonCode leave(ServerPlayer p) {
        // Only an inventory held inside a workshop during a visit is saved as a kit.
        if (Fence.visit(p) != null && WorkshopLevels.isWorkshop(p.level())) {
            try {
                kits.save(p);
            } catch (IOException | RuntimeException e) {
                // Leaving must not depend on the kits file.
                journal.emit("kit.write_error", l -> l.str("player", p.getUUID().toString()).str("error", e.toString()));
            }
        }
        ReasonCode why = Fence.leave(server, journal, p);
        if (why == null) {
            // Template state is dropped only once the player is actually out.
            templates.forget(p.getUUID());
        }
        return why;
    }

    /** Where a player visiting a workshop respawns: above their plot's bench, or null to let vanilla decide. */
    public @Nullable TeleportTransition respawnInside(ServerPlayer p, TeleportTransition.PostTeleportTransition post) {
        Visit v = Fence.visit(p);
        if (v == null) {
            return null;
        }
        Plot plot = plots.get(v.plotId()).orElse(null);
        if (plot == null) {
            return null;
        }
        ServerLevel level = server.getLevel(plot.workshop());
        if (level == null) {
            return null;
        }
        journal.emit("visit.respawn_inside", l -> l.str("player", p.getUUID().toString()).num("plot", plot.id()));
        return new TeleportTransition(level, Vec3.atBottomCenterOf(plot.workshopBench().above()), Vec3.ZERO,
                p.getYRot(), p.getXRot(), post);
    }

    /**
     * Ticks the services and, every ten ticks, sets back visitors who left their plot's cell or fell below the world.
     */
    public void tick() {
        builder.tick();
        benches.tick();
        templates.tick();
        imports.tick();
        journal.flushSoon();
        // Movement checks run on ticks 0, 10, 20 and so on. The services above tick every time.
        if (server.getTickCount() % 10 != 0) {
            return;
        }
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Visit v = Fence.visit(p);
            // Only players who are both marked as visiting and standing in a workshop level are
            // checked.
            if (v == null || !WorkshopLevels.isWorkshop(p.level())) {
                continue;
            }
            Plot plot = plots.get(v.plotId()).orElse(null);
            if (plot == null) {
                continue;
            }
            ServerLevel level = p.level();
            CellGrid.Cell cell = CellGrid.cell(plot.cell());
            ChunkPos c = p.chunkPosition();
            // Falling below the world or walking out of the cell's chunks both send the player
            // back to the bench.
            if (p.getY() < level.getMinY() || !cell.containsChunk(c.x(), c.z())) {
                Vec3 back = Vec3.atBottomCenterOf(plot.workshopBench().above());
                p.teleportTo(level, back.x, back.y, back.z, Set.of(), p.getYRot(), p.getXRot(), false);
                // Clears the fall so far, so landing at the bench does no damage.
                p.resetFallDistance();
                journal.emit("visit.set_back", l -> l.str("player", p.getUUID().toString()).num("plot", plot.id()));
            }
        }
    }
}
