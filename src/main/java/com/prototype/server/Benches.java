/*
 * Tracks which players have sent a greeting with the matching protocol and which bench screen each
 * has open, and turns bench clicks into plot actions. opened() and act() check said() first, so
 * nothing is served or done for a player who has not greeted correctly. opened(), create() and
 * rebuild() record the bench a player watches; tick() checks reach every ten ticks and resends a
 * view when its state differs from the one last sent or the plot is building. left() clears this
 * class's per-player maps and asks templates, bank counts and imports to forget the player, who
 * must then greet again. act() turns every refusal or runtime error into an ActFail sent to the
 * client and a journal line.
 */
package com.prototype.server;

import com.prototype.block.BenchBlockEntity;
import com.prototype.core.ReasonCode;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.plot.Plot;
import com.prototype.registry.PrototypeRegistry;
import com.prototype.world.WorkshopLevels;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The benches in the world: who may see what, on what terms. */
public final class Benches {
    /**
     * Compared with a squared distance from the eye to the block's centre, so no square root is
     * taken; a player exactly 8 blocks away gives 64 and is still in reach.
     */
    private static final double REACH_SQ = 8.0 * 8.0;

    private final PrototypeServer prototype;
    /**
     * Players whose greeting carried the matching protocol; said() reads it, and bank counts and
     * imports check it before answering.
     */
    private final Set<UUID> hello = new HashSet<>();
    /** The mod version of players who greeted with a different protocol. */
    private final Map<UUID, String> mismatched = new HashMap<>();
    /** The bench each player has open, refreshed from {@link #tick()}. */
    private final Map<UUID, BlockPos> watching = new HashMap<>();
    /** The state last sent to each watcher, to speak only when it changes. */
    private final Map<UUID, Payloads.PlotState> lastSent = new HashMap<>();

    Benches(PrototypeServer prototype) {
        this.prototype = prototype;
    }

    public void hello(ServerPlayer p, Payloads.Hello greeting) {
        // A mismatched greeting is remembered with its mod version so opened() can name both
        // versions, and the player is not added to hello, so later requests are ignored.
        if (greeting.protocol() != Payloads.PROTOCOL) {
            prototype.journal().emit("client.protocol_mismatch", line -> line
                    .str("player", p.getUUID().toString())
                    .num("protocol", greeting.protocol()));
            mismatched.put(p.getUUID(), greeting.modVersion());
            p.sendSystemMessage(mismatchMessage(greeting.modVersion()));
            return;
        }
        // A matching greeting clears any earlier mismatch, then sends Welcome followed by the
        // template list, the placement list and this player's placement view.
        mismatched.remove(p.getUUID());
        hello.add(p.getUUID());
        Net.send(p, new Payloads.Welcome(Payloads.PROTOCOL));
        Net.send(p, prototype.templates().listPayload());
        Net.send(p, prototype.placements().listPayload());
        Net.send(p, prototype.placements().viewPayload(p));
        prototype.journal().emit("client.hello", line -> line
                .str("player", p.getUUID().toString())
                .str("version", greeting.modVersion()));
    }

    public boolean said(ServerPlayer p) {
        return hello.contains(p.getUUID());
    }

    /** The mod version this player's jar carries, when it is not ours. */
    public @Nullable String mismatch(ServerPlayer p) {
        return mismatched.get(p.getUUID());
    }

    private static Component mismatchMessage(String theirs) {
        // Falls back to "?" when the mod container cannot be found.
        String ours = FabricLoader.getInstance()
                .getModContainer("prototype")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("?");
        return Component.translatableWithFallback(
                "prototype.message.version_mismatch",
                "Your Prototype (%s) does not match this world's (%s). Both players need the same Prototype jar; over LAN, the host's game is the world's.",
                theirs, ours);
    }

    public void left(UUID player) {
        prototype.templates().forget(player);
        prototype.bankCounts().forget(player);
        prototype.imports().forget(player);
        mismatched.remove(player);
        hello.remove(player);
        watching.remove(player);
        lastSent.remove(player);
    }

    /** The bench screen opened: sends the template list and the bench's view. */
    public void opened(ServerPlayer p, BlockPos pos) {
        // A player who never greeted gets the version message if the greeting was a mismatch,
        // otherwise a message that the mod is missing, and the screen gets no data.
        if (!said(p)) {
            String theirs = mismatch(p);
            p.sendSystemMessage(theirs != null
                    ? mismatchMessage(theirs)
                    : Component.translatableWithFallback(
                            "prototype.message.client_missing",
                            "This bench needs the Prototype mod in your game."));
            return;
        }
        // Stored immutable so a mutable BlockPos passed in cannot change the watched position
        // later.
        watching.put(p.getUUID(), pos.immutable());
        Net.send(p, prototype.templates().listPayload());
        // view() is null when no bench stands at pos; then only the template list is sent.
        Payloads.BenchView view = view(p, pos);
        if (view != null) send(p, view);
    }

    private void send(ServerPlayer p, Payloads.BenchView view) {
        // Recording the sent state is what lets tick() skip views whose state has not changed.
        lastSent.put(p.getUUID(), view.state());
        Net.send(p, view);
    }

    /** The view of the bench at {@code pos} for {@code p}; null when it is not a bench. */
    public Payloads.@Nullable BenchView view(ServerPlayer p, BlockPos pos) {
        // Plot state maps READY to READY, any other plot state to BUILDING, and no plot to NONE;
        // with no plot the id is 0, size 9, flat and occupied false and progress 0, and negative
        // progress is sent as 0.
        if (!(p.level().getBlockEntity(pos) instanceof BenchBlockEntity bench)) return null;
        PrototypeConfig config = prototype.config();
        // Inside a workshop the bench shows no plot.
        boolean inner = WorkshopLevels.isWorkshop(p.level());
        Optional<Plot> plot = inner ? Optional.empty()
                : prototype.plots().get(bench.plotId());
        Payloads.PlotState state = plot
                .map(pl -> pl.state() == Plot.State.READY
                        ? Payloads.PlotState.READY : Payloads.PlotState.BUILDING)
                .orElse(Payloads.PlotState.NONE);
        float progress = plot.map(pl -> Math.max(0f, prototype.builder().progress(pl.id()))).orElse(0f);
        return new Payloads.BenchView(
                pos.immutable(),
                inner,
                plot.map(Plot::id).orElse(0),
                state,
                plot.map(pl -> pl.kind() == Plot.Kind.FLAT).orElse(false),
                plot.map(Plot::size).orElse(9),
                progress,
                plot.map(pl -> prototype.occupied(pl.id())).orElse(false),
                config.allowedSizes(),
                config.allowFlat(),
                config.mayCreate(p));
    }

    /** Every ten ticks, resends views to players still in reach of their bench and forgets the rest. */
    void tick() {
        if (watching.isEmpty()) return;
        // Runs only on ticks divisible by ten: tick 120 sends, tick 125 returns.
        if (prototype.server().getTickCount() % 10 != 0) return;
        // Iterates a copy because entries are removed from watching inside the loop.
        for (var entry : Map.copyOf(watching).entrySet()) {
            ServerPlayer p = prototype.server().getPlayerList().getPlayer(entry.getKey());
            // An offline player or one out of reach stops watching; lastSent stays until left(),
            // and opened() sends a fresh view anyway.
            if (p == null || !inReach(p, entry.getValue())) {
                watching.remove(entry.getKey());
                continue;
            }
            Payloads.BenchView view = view(p, entry.getValue());
            // A vanished bench is skipped but still watched until the player walks out of reach.
            if (view == null) continue;
            // Only a building plot is resent unchanged, for its progress.
            if (view.state() != Payloads.PlotState.BUILDING
                    && lastSent.get(entry.getKey()) == view.state()) continue;
            send(p, view);
        }
    }

    /** A click arrived. Refusals are sent back and journaled. */
    public @Nullable ReasonCode act(ServerPlayer p, Payloads.Act act) {
        // This refusal is returned without an ActFail or journal line, since the player never
        // greeted.
        if (!said(p)) return ReasonCode.NOT_ALLOWED;
        ReasonCode why;
        // Any RuntimeException from an operation is journaled with the op and becomes NOT_NOW, so
        // the client still gets a refusal.
        try {
            why = switch (act.op()) {
                case CREATE -> create(p, act);
                case ENTER -> enter(p, act);
                case REBUILD -> rebuild(p, act);
                case LEAVE -> prototype.leave(p);
                case CLOSE -> {
                    watching.remove(p.getUUID());
                    yield null;
                }
                case GIVE_SQUARE -> giveSquare(p, act);
            };
        } catch (RuntimeException e) {
            prototype.journal().emit("act.error", line -> line
                    .str("player", p.getUUID().toString())
                    .str("op", act.op().name())
                    .str("error", e.toString()));
            why = ReasonCode.NOT_NOW;
        }
        // Copied to an effectively final local so the journal lambda can use it.
        ReasonCode refusal = why;
        if (refusal != null) {
            Net.send(p, new Payloads.ActFail(refusal.name()));
            prototype.journal().emit("act.refused", line -> line
                    .str("player", p.getUUID().toString())
                    .str("op", act.op().name())
                    .str("code", refusal.name()));
        }
        return refusal;
    }

    /** One Square, given only when none is held. */
    @Nullable
    private ReasonCode giveSquare(ServerPlayer p, Payloads.Act act) {
        // NOT_AT_BENCH covers an unloaded position, one out of reach, or no bench there.
        if (bench(p, act.bench()) == null) return ReasonCode.NOT_AT_BENCH;
        // Any Square anywhere in the inventory blocks a second one.
        if (p.getInventory().countItem(PrototypeRegistry.SQUARE) > 0) {
            return ReasonCode.HAS_SQUARE;
        }
        ItemStack square = new ItemStack(PrototypeRegistry.SQUARE);
        p.getInventory().placeItemBackInInventory(square,
                Prediction.SERVER_ONLY);
        prototype.journal().emit("square.given",
                line -> line.str("player", p.getUUID().toString()));
        return null;
    }

    private boolean inReach(ServerPlayer p, BlockPos pos) {
        return p.getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= REACH_SQ;
    }

    @Nullable
    private BenchBlockEntity bench(ServerPlayer p, BlockPos pos) {
        // Both a loaded position and reach are required before the block entity is looked up.
        if (!p.level().isLoaded(pos) || !inReach(p, pos)) return null;
        return p.level().getBlockEntity(pos) instanceof BenchBlockEntity b ? b : null;
    }

    @Nullable
    private ReasonCode create(ServerPlayer p, Payloads.Act act) {
        // Checks run in order: bench and not in a workshop, no plot already on this bench
        // (NOT_NOW), plot storage readable, then permission and an allowed kind and size.
        BenchBlockEntity bench = bench(p, act.bench());
        // No plot is made from inside a workshop.
        if (bench == null || WorkshopLevels.isWorkshop(p.level())) return ReasonCode.NOT_AT_BENCH;
        if (prototype.plots().get(bench.plotId()).isPresent()) return ReasonCode.NOT_NOW;
        if (prototype.plots().broken()) return ReasonCode.PLOTS_UNREADABLE;
        if (!prototype.config().mayCreate(p) || !prototype.config().allows(act.flat(), act.size())) {
            return ReasonCode.NOT_ALLOWED;
        }
        // The new plot's id is written to the bench and the creator starts watching it, so the
        // BUILDING view and its progress reach them.
        Plot plot = prototype.createPlot(p, act.bench(),
                act.flat() ? Plot.Kind.FLAT : Plot.Kind.COPY, act.size());
        bench.setPlotId(plot.id());
        watching.put(p.getUUID(), act.bench().immutable());
        Payloads.BenchView view = view(p, act.bench());
        if (view != null) send(p, view);
        return null;
    }

    @Nullable
    private ReasonCode enter(ServerPlayer p, Payloads.Act act) {
        BenchBlockEntity bench = bench(p, act.bench());
        if (bench == null || WorkshopLevels.isWorkshop(p.level())) return ReasonCode.NOT_AT_BENCH;
        Optional<Plot> plot = prototype.plots().get(bench.plotId());
        if (plot.isEmpty()) return ReasonCode.NO_SUCH_PLOT;
        if (!prototype.config().mayEnter(p)) return ReasonCode.NOT_ALLOWED;
        // Entering leaves the bench, so the player stops watching before the move; the move's own
        // refusal, if any, is returned.
        watching.remove(p.getUUID());
        return prototype.enter(p, plot.get().id());
    }

    @Nullable
    private ReasonCode rebuild(ServerPlayer p, Payloads.Act act) {
        BenchBlockEntity bench = bench(p, act.bench());
        if (bench == null || WorkshopLevels.isWorkshop(p.level())) return ReasonCode.NOT_AT_BENCH;
        Optional<Plot> plot = prototype.plots().get(bench.plotId());
        if (plot.isEmpty()) return ReasonCode.NO_SUCH_PLOT;
        // Only a READY plot can be rebuilt, so one still building is refused.
        if (plot.get().state() != Plot.State.READY) return ReasonCode.PLOT_NOT_READY;
        if (!prototype.config().mayCreate(p) || !prototype.config().allows(act.flat(), act.size())) {
            return ReasonCode.NOT_ALLOWED;
        }
        ReasonCode why = prototype.rebuild(plot.get(),
                act.flat() ? Plot.Kind.FLAT : Plot.Kind.COPY,
                act.size(), p.level().dimension(), act.bench(), "player");
        // A refused rebuild returns before the player is set to watch the bench.
        if (why != null) return why;
        watching.put(p.getUUID(), act.bench().immutable());
        Payloads.BenchView view = view(p, act.bench());
        if (view != null) send(p, view);
        return null;
    }
}
