package com.prototype.client.projection;

import com.prototype.Prototype;
import com.prototype.net.Payloads;
import com.prototype.template.Litematic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The client's placements and their projections: one {@link Projection} for each placement in
 * the player's dimension whose template file has arrived, checked against the world as it
 * changes. Also the view flags (hidden, quiet), the on/off toggle and the layer filter.
 */
public final class Projections {

    /**
     * How the focused projection's layers are shown. Each name, lower-cased, ends the
     * {@code prototype.hud.layer.*}, {@code prototype.ui.layers.*} and
     * {@code prototype.ui.materials.filter.*} keys.
     */
    public enum LayerMode { ALL, ONLY, BELOW }

    /** Positions checked against the world per tick, at most. */
    static final int BUDGET = 65_536;
    /** Sections whose centre is this near the player (squared) are checked every tick. */
    static final double NEAR_SQ = 20 * 20;
    /** Every this many ticks every section is checked again. */
    static final int SWEEP = 40;
    /** Projections with a HUD line, the nearest first. */
    static final int HUD_LINES = 3;

    private static List<Payloads.PlacementEntry> placements = List.of();
    private static final Set<Integer> hidden = new HashSet<>();
    private static final Set<Integer> quiet = new HashSet<>();
    /** Read template files by template id, kept while a placement here uses them. */
    private static final Map<Integer, Litematic.Region> regions = new HashMap<>();
    /** Template ids asked for and not yet read. */
    private static final Set<Integer> requested = new HashSet<>();
    /** Parts of template files still arriving, by template id. */
    private static final Map<Integer, byte[][]> parts = new HashMap<>();
    /** By placement id, in list order. */
    private static Map<Integer, Projection> projections = new LinkedHashMap<>();
    private static List<Projection> visible = List.of();
    private static @Nullable ResourceKey<Level> dimension;
    private static boolean enabled = true;
    private static LayerMode layerMode = LayerMode.ALL;
    private static int layer;
    /** The placement being carried, drawn as the carry preview instead; -1 for none. */
    private static int carried = -1;
    private static int ticks;

    private Projections() {}

    public static void onList(Payloads.PlacementList p) {
        placements = p.placements();
        sync();
    }

    public static void onViews(Payloads.ViewState v) {
        hidden.clear();
        hidden.addAll(v.hidden());
        quiet.clear();
        quiet.addAll(v.quiet());
        refresh();
    }

    /** Collects a template file; once whole it goes to the exports and to the projections of its placements. */
    public static void onPart(Payloads.TemplatePart part) {
        byte[][] got = parts.get(part.id());
        // A first part, or a part of another count, starts the file over.
        if (got == null || part.index() == 0 || got.length != part.count()) {
            if (part.count() <= 0) return;
            got = new byte[part.count()][];
            parts.put(part.id(), got);
        }
        if (part.index() < 0 || part.index() >= got.length) return;
        got[part.index()] = part.bytes();
        for (byte[] b : got) if (b == null) return;
        parts.remove(part.id());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] b : got) all.writeBytes(b);
        byte[] bytes = all.toByteArray();
        ClientExports.arrived(part.id(), bytes);
        requested.remove(part.id());
        // Read only when a placement here shows it.
        if (placements.stream().noneMatch(e -> e.templateId() == part.id() && e.dimension() == dimension)) return;
        try {
            regions.put(part.id(), Litematic.read(NbtIo.readCompressed(new ByteArrayInputStream(bytes),
                    NbtAccounter.create(1L << 28)), BuiltInRegistries.BLOCK).getFirst());
        } catch (IOException | RuntimeException e) {
            // Kept as requested, so a broken file is not asked for again and again.
            Prototype.LOGGER.warn("Prototype could not read template {}: {}", part.id(), e.toString());
            requested.add(part.id());
            return;
        }
        sync();
    }

    /** A chunk loaded or unloaded: its sections are checked again. */
    public static void chunkLoaded(int chunkX, int chunkZ) {
        for (Projection p : projections.values()) p.markChunkDirty(chunkX, chunkZ);
    }

    public static void reset() {
        placements = List.of();
        hidden.clear();
        quiet.clear();
        regions.clear();
        requested.clear();
        parts.clear();
        projections = new LinkedHashMap<>();
        visible = List.of();
        dimension = null;
        carried = -1;
        ProjectionRenderer.clear();
    }

    public static void toggle() {
        enabled = !enabled;
        refresh();
        if (!enabled) ProjectionRenderer.clear();
    }

    public static void cycleLayerMode() {
        layerMode = LayerMode.values()[(layerMode.ordinal() + 1) % LayerMode.values().length];
        ProjectionRenderer.invalidate();
    }

    /** Steps the focused projection's layer; from ALL it first shows the current layer alone. */
    public static void stepLayer(int delta) {
        Projection f = focus();
        if (f == null) return;
        if (layerMode == LayerMode.ALL) layerMode = LayerMode.ONLY;
        else layer = Math.max(0, Math.min(f.layers() - 1, layer() + delta));
        ProjectionRenderer.invalidate();
    }

    /** Follows the dimension, checks the world again and hands the result to the renderer. */
    public static void tick(Minecraft mc) {
        if (mc.level == null) return;
        if (mc.level.dimension() != dimension) sync();
        boolean sweep = ++ticks % SWEEP == 0;
        BlockPos at = mc.player == null ? null : mc.player.blockPosition();
        int budget = BUDGET;
        boolean changed = false;
        for (Projection p : projections.values()) {
            boolean mine = false;
            for (Projection.Section s : p.sectionList) {
                // Near sections follow the player's building at once, the rest each sweep.
                if (sweep || at != null && distSq(s.key, at) <= NEAR_SQ) s.dirty = true;
                if (!s.dirty || budget <= 0) continue;
                byte[] before = s.match.clone();
                budget -= p.check(s, mc.level);
                mine |= !Arrays.equals(before, s.match);
            }
            if (mine) p.tally();
            changed |= mine;
        }
        if (changed) ProjectionRenderer.invalidate();
        ProjectionRenderer.tick(mc);
    }

    /** Every placement the server lists, in every dimension. */
    public static List<Payloads.PlacementEntry> placements() {
        return placements;
    }

    public static boolean isHidden(int id) {
        return hidden.contains(id);
    }

    public static void setHidden(int id, boolean on) {
        set(hidden, id, on);
    }

    /** A quiet placement has no HUD line. */
    public static boolean isQuiet(int id) {
        return quiet.contains(id);
    }

    public static void setQuiet(int id, boolean on) {
        set(quiet, id, on);
    }

    /** Changes a flag at once and tells the server both. */
    private static void set(Set<Integer> flags, int id, boolean on) {
        if (on) flags.add(id);
        else flags.remove(id);
        refresh();
        ClientPlayNetworking.send(new Payloads.PlacementView(id, isHidden(id), isQuiet(id)));
    }

    /** The projection of a placement, or null when it is elsewhere or its file has not arrived. */
    public static @Nullable Projection projection(int placementId) {
        return projections.get(placementId);
    }

    public static LayerMode layerMode() {
        return layerMode;
    }

    /** The layer shown of the focused projection, 0-based. */
    public static int layer() {
        Projection f = focus();
        return f == null ? 0 : Math.min(layer, f.layers() - 1);
    }

    /** The region-local layers of {@code p} the filter shows. */
    public static IntPredicate layers(Projection p) {
        Projection f = focus();
        return y -> layerShows(p, f, y);
    }

    static boolean layerShows(Projection p, @Nullable Projection focus, int localY) {
        // The filter applies to the focused projection only.
        if (p != focus) return true;
        int at = Math.min(layer, p.layers() - 1);
        return switch (layerMode) {
            case ALL -> true;
            case ONLY -> localY == at;
            case BELOW -> localY <= at;
        };
    }

    /** The visible projection nearest the player. */
    public static @Nullable Projection focus() {
        Projection best = null;
        int d = Integer.MAX_VALUE;
        for (Projection p : visible) {
            int away = blocksAway(p);
            if (away < d) {
                best = p;
                d = away;
            }
        }
        return best;
    }

    static boolean enabled() {
        return enabled;
    }

    /** The shown projections: on, not hidden and not carried. */
    static List<Projection> visible() {
        return visible;
    }

    /** The visible projections that are not quiet, nearest first. */
    static List<Projection> hudShown() {
        return visible.stream().filter(p -> !quiet.contains(p.placement.id()))
                .sorted(Comparator.comparingInt(Projections::blocksAway)).limit(HUD_LINES).toList();
    }

    /** Blocks from the player to the projection's box, 0 inside it. */
    static int blocksAway(Projection p) {
        var player = Minecraft.getInstance().player;
        if (player == null) return 0;
        BlockPos at = player.blockPosition();
        BlockPos lo = p.transform.origin();
        BlockPos hi = p.transform.maxCorner();
        double dx = Math.max(0, Math.max(lo.getX() - at.getX(), at.getX() - hi.getX()));
        double dy = Math.max(0, Math.max(lo.getY() - at.getY(), at.getY() - hi.getY()));
        double dz = Math.max(0, Math.max(lo.getZ() - at.getZ(), at.getZ() - hi.getZ()));
        return (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    static void setCarried(int placementId) {
        carried = placementId;
        refresh();
    }

    /** Blocks where the plan has air are outlined while working layer by layer. */
    static boolean showExtra() {
        return layerMode != LayerMode.ALL;
    }

    /** Squared distance from a section's centre to a position. */
    static double distSq(long section, BlockPos at) {
        double dx = SectionPos.sectionToBlockCoord(SectionPos.x(section)) + 8 - at.getX();
        double dy = SectionPos.sectionToBlockCoord(SectionPos.y(section)) + 8 - at.getY();
        double dz = SectionPos.sectionToBlockCoord(SectionPos.z(section)) + 8 - at.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Makes the projections follow the list and the dimension; asks for missing template files. */
    private static void sync() {
        Level level = Minecraft.getInstance().level;
        dimension = level == null ? null : level.dimension();
        Map<Integer, Projection> next = new LinkedHashMap<>();
        Set<Integer> used = new HashSet<>();
        for (var e : placements) {
            if (e.dimension() != dimension) continue;
            used.add(e.templateId());
            Projection old = projections.get(e.id());
            Litematic.Region r = regions.get(e.templateId());
            // An unchanged placement keeps its checked projection; a moved one starts over.
            if (old != null && old.placement.equals(e)) next.put(e.id(), old);
            else if (r != null) next.put(e.id(), new Projection(e, r));
            else if (requested.add(e.templateId()))
                ClientPlayNetworking.send(new Payloads.TemplateRequest(e.templateId()));
        }
        regions.keySet().retainAll(used);
        projections = next;
        refresh();
    }

    private static void refresh() {
        List<Projection> v = new ArrayList<>();
        if (enabled) for (Projection p : projections.values())
            if (!hidden.contains(p.placement.id()) && p.placement.id() != carried) v.add(p);
        visible = List.copyOf(v);
        ProjectionRenderer.invalidate();
    }
}
