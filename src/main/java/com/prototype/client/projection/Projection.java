package com.prototype.client.projection;

import com.prototype.block.Placeholders;
import com.prototype.core.material.Bill;
import com.prototype.core.verify.Match;
import com.prototype.material.Materials;
import com.prototype.net.Payloads;
import com.prototype.template.Litematic;
import com.prototype.template.Transform;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * One projected template instance on the client: the region, the placement's transform, and the
 * resulting world sections with per-section match tallies.
 */
public final class Projection {
    /** Match value for a position whose chunk is not loaded. */
    static final byte UNKNOWN = -1;

    /** Tallies and highlights for one 16×16×16 world section. */
    static final class Section {
        final long key;      // SectionPos long key
        /** Region indices that fall in this section. */
        final int[] indices;
        /** {@link Match} ordinal per {@link #indices}, or {@link #UNKNOWN}. */
        final byte[] match;
        /**
         * New sections start dirty, so settled() stays false until every section has had its first
         * check.
         */
        boolean dirty = true;
        /**
         * False until a check finds the chunk loaded; tally() leaves unknown sections out of every
         * total.
         */
        boolean known;
        int missing;
        int wrong;
        int extra;
        /** Per local-Y layer (world_y & 15): wanted and built block counts. */
        final int[] wantedAt = new int[16];
        final int[] builtAt = new int[16];
        /**
         * Lazy {@code (localY << 8 | localZ << 4 | localX) → match index + 1} grid (0 = no
         * region block). Built on first use by {@link Projection#wantedAt}, then reused.
         */
        short @Nullable [] local;

        Section(long key, int[] indices) {
            this.key = key;
            this.indices = indices;
            match = new byte[indices.length];
            java.util.Arrays.fill(match, UNKNOWN);
        }
    }

    /**
     * The wanted block at a world position: the placed (rotated/mirrored) state and how its
     * current world counterpart matched at the last check (null if unknown).
     */
    public record Wanted(BlockState state, @Nullable Match match) {}

    /**
     * The wanted block at {@code pos}, if this region places one there. Builds the section's
     * local grid on first use. Air and ignored blocks return null.
     */
    public @Nullable Wanted wantedAt(BlockPos pos) {
        Section s = sections.get(SectionPos.asLong(pos));
        if (s == null) return null;
        if (s.local == null) {
            // One cell per block of the 16×16×16 section. Entries hold k + 1 so that 0 can mean
            // "no region block here".
            short[] local = new short[4096];
            for (int k = 0; k < s.indices.length; k++) {
                int i = s.indices[k];
                // Example: a block at section-local x=3, y=2, z=5 goes to cell (2 << 8) | (5 << 4)
                // | 3 = 595.
                local[((worldY(i) & 15) << 8) | ((worldZ(i) & 15) << 4) | (worldX(i) & 15)] = (short) (k + 1);
            }
            s.local = local;
        }
        // & 15 gives the section-local coordinate for negative positions too: x = -1 gives 15, the
        // last cell of section -1.
        int k = s.local[((pos.getY() & 15) << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15)] - 1;
        // A cell of 0 gives -1 here, meaning this region puts no block at the position.
        if (k < 0) return null;
        int id = region.ids()[s.indices[k]];
        if (placedPalette[id].isAir() || ignored[id]) return null;
        byte ord = s.match[k];
        // UNKNOWN is -1 and cannot index Match.values(), so it maps to null.
        return new Wanted(placedPalette[id], ord == UNKNOWN ? null : Match.values()[ord]);
    }

    final Payloads.PlacementEntry placement;
    final Litematic.Region region;
    final Transform transform;
    final BlockState[] placedPalette;
    final boolean[] ignored;
    /** Per palette entry: placeholder kind, or null. */
    final Placeholders.@Nullable Kind[] kinds;
    final Long2ObjectOpenHashMap<Section> sections = new Long2ObjectOpenHashMap<>();
    final List<Section> sectionList = new ArrayList<>();
    /** World coordinates straight off the region's packed grid - no per-block arrays. */
    private final Transform.Grid grid;

    // Tallies as of the last completed check pass.
    int wanted;
    int built;
    int missing;
    int wrong;
    final int[] wantedPerLayer;
    final int[] builtPerLayer;

    /** Per-palette-entry item costs, computed on the first bill. */
    private @Nullable List<List<ItemStack>> costs;

    Projection(Payloads.PlacementEntry placement, Litematic.Region region) {
        this.placement = placement;
        this.region = region;
        this.transform = Transform.of(region, Transform.rotation(placement.turns()),
                Transform.mirror(placement.mirror()), placement.origin());
        this.grid = transform.grid();
        List<BlockState> palette = region.palette();
        placedPalette = new BlockState[palette.size()];
        ignored = new boolean[palette.size()];
        kinds = new Placeholders.Kind[palette.size()];
        for (int i = 0; i < palette.size(); i++) {
            // Rotation and mirroring are applied once per palette entry. Every later lookup uses
            // these placed states.
            placedPalette[i] = transform.state(palette.get(i));
            ignored[i] = Placeholders.isConstruction(placedPalette[i]);
            kinds[i] = Placeholders.kindOf(placedPalette[i]);
        }
        this.wantedPerLayer = new int[region.sizeY()];
        this.builtPerLayer = new int[region.sizeY()];

        Long2ObjectOpenHashMap<IntArrayList> grouped = new Long2ObjectOpenHashMap<>();
        int total = region.sizeX() * region.sizeY() * region.sizeZ();
        for (int i = 0; i < total; i++) {
            // Every region index is grouped under its world section, so checks and renders can
            // work a section at a time.
            long key = SectionPos.asLong(SectionPos.blockToSectionCoord(worldX(i)),
                    SectionPos.blockToSectionCoord(worldY(i)),
                    SectionPos.blockToSectionCoord(worldZ(i)));
            // Indices are added in ascending order, so each section's index array ascends.
            grouped.computeIfAbsent(key, k -> new IntArrayList()).add(i);
        }
        for (var e : grouped.long2ObjectEntrySet()) {
            Section s = new Section(e.getLongKey(), e.getValue().toIntArray());
            sections.put(e.getLongKey(), s);
            sectionList.add(s);
        }
    }

    // Region index layout is X fastest, then Z, then Y, so the local components fall out of
    // the index directly. The world maps themselves live in Transform's Grid.
    private int localX(int index) { return index % region.sizeX(); }
    /**
     * Example with sizeX=4 and sizeZ=3: index 17 gives x = 17 % 4 = 1, z = (17 / 4) % 3 = 1 and y
     * = 17 / 12 = 1.
     */
    private int localZ(int index) { return (index / region.sizeX()) % region.sizeZ(); }
    int localY(int index) { return index / (region.sizeX() * region.sizeZ()); }

    int worldX(int index) { return grid.x(localX(index), localZ(index)); }
    int worldY(int index) { return grid.y(localY(index)); }
    int worldZ(int index) { return grid.z(localX(index), localZ(index)); }
    BlockPos worldPos(int index) { return new BlockPos(worldX(index), worldY(index), worldZ(index)); }
    /** The wanted (placed) state of a region block. */
    BlockState expected(int index) { return placedPalette[region.ids()[index]]; }

    /**
     * Re-check one section against the world and refresh its tallies. A section whose chunk is
     * not loaded becomes unknown.
     *
     * @return the number of positions in the section
     */
    int check(Section s, Level level) {
        // Loading is tested per chunk column, so all sections in one column share the same known
        // state.
        s.known = level.getChunkSource().hasChunk(SectionPos.x(s.key), SectionPos.z(s.key));
        // The tallies reset before the unloaded early return, so an unknown section carries no
        // stale counts.
        s.missing = 0; s.wrong = 0; s.extra = 0;
        java.util.Arrays.fill(s.wantedAt, 0); java.util.Arrays.fill(s.builtAt, 0);
        // Dirty is cleared even when the chunk is not loaded. The section is not checked again
        // until it is marked dirty.
        s.dirty = false;
        if (!s.known) {
            java.util.Arrays.fill(s.match, UNKNOWN);
            return s.indices.length;
        }
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int[] ids = region.ids();
        for (int k = 0; k < s.indices.length; k++) {
            int i = s.indices[k];
            int wy = worldY(i);
            at.set(worldX(i), wy, worldZ(i));
            BlockState actual = level.getBlockState(at);
            int pid = ids[i];
            BlockState want = placedPalette[pid];
            boolean wantsAir = want.isAir();
            Placeholders.Kind kind = kinds[pid];
            Match m;
            // Ignored positions always count as matching, so they never show up as missing or
            // wrong.
            if (ignored[pid]) m = Match.MATCH;
            else if (kind != null) {
                // Placeholders match by family and the kind's acceptance rule, not block equality.
                m = Match.of(false, actual.isAir(), actual.canBeReplaced(),
                        Placeholders.family(kind, actual, level, at),
                        Placeholders.accepts(kind, want, actual, level, at));
            } else m = Match.of(wantsAir, actual.isAir(), actual.canBeReplaced(),
                    actual.getBlock() == want.getBlock(), actual == want);
            // Ordinals are 0 or more, so they never collide with UNKNOWN (-1).
            s.match[k] = (byte) m.ordinal();
            // Air and ignored positions (construction helpers) are outside the wanted set:
            // progress counts what actually belongs in the build.
            if (!wantsAir && !ignored[pid]) {
                s.wantedAt[wy & 15]++;
                if (m.built()) s.builtAt[wy & 15]++;
            }
            // Air positions still feed these counts: a wanted-air position can be tallied as
            // extra, for example.
            switch (m) {
                case MISSING -> s.missing++;
                case WRONG_BLOCK, WRONG_STATE -> s.wrong++;
                case EXTRA -> s.extra++;
                default -> {}
            }
        }
        // The position count is returned for unknown sections too, so callers are charged the same
        // per section either way.
        return s.indices.length;
    }

    /** Recompute the per-layer rollups from the section tallies (unknown sections excluded). */
    void tally() {
        wanted = 0; built = 0; missing = 0; wrong = 0;
        java.util.Arrays.fill(wantedPerLayer, 0); java.util.Arrays.fill(builtPerLayer, 0);
        for (Section s : sectionList) {
            // Totals only cover loaded sections, so they can shrink when chunks unload.
            if (!s.known) continue;
            missing += s.missing;
            wrong += s.wrong;
            // Layers clip to the region: a section can reach past its bottom or top.
            int bottom = SectionPos.sectionToBlockCoord(SectionPos.y(s.key)) - grid.baseY();
            for (int j = 0; j < 16; j++) {
                int y = bottom + j;
                if (y < 0 || y >= wantedPerLayer.length) continue;
                wanted += s.wantedAt[j];
                built += s.builtAt[j];
                wantedPerLayer[y] += s.wantedAt[j];
                builtPerLayer[y] += s.builtAt[j];
            }
        }
    }

    /** Whether every section has been checked since it was last marked dirty. */
    public boolean settled() {
        for (Section s : sectionList) if (s.dirty) return false;
        return true;
    }

    void markDirty(long sectionKey) {
        Section s = sections.get(sectionKey);
        // Keys that belong to no section of this region are ignored.
        if (s != null) s.dirty = true;
    }

    void markChunkDirty(int chunkX, int chunkZ) {
        // Every section in the chunk column is marked, whatever its height.
        for (Section s : sectionList)
            if (SectionPos.x(s.key) == chunkX && SectionPos.z(s.key) == chunkZ) s.dirty = true;
    }

    // --- public API ------------------------------------------------------

    public Payloads.PlacementEntry placement() { return placement; }
    /** Fraction of wanted blocks that verify, in {@code [0, 1]}. */
    public float progress() { return wanted == 0 ? 0f : (float) built / wanted; }
    public int wanted() { return wanted; }
    public int built() { return built; }
    public int missing() { return missing; }
    public int wrong() { return wrong; }
    public int layers() { return region.sizeY(); }
    /** Fraction of the given local-Y layer that is verified, in {@code [0, 1]}. */
    public float layerProgress(int y) {
        // Out-of-range layers and layers with nothing wanted give 0 instead of dividing by zero.
        if (y < 0 || y >= wantedPerLayer.length || wantedPerLayer[y] == 0) return 0f;
        return (float) builtPerLayer[y] / wantedPerLayer[y];
    }

    /**
     * The material bill for the selected layers: wanted and already matching counts per palette
     * entry, priced with the palette's item costs.
     */
    public Bill<Item> bill(Level world, IntPredicate layers) {
        // Costs are computed once, from the world and origin of the first call, and reused on
        // every later call.
        if (costs == null) costs = Materials.costs(placedPalette, world, transform.origin());
        long[] wanted = new long[placedPalette.length];
        long[] placed = new long[placedPalette.length];
        int[] ids = region.ids();
        // Only an exact MATCH counts as placed. UNKNOWN positions count as wanted but not placed.
        byte match = (byte) Match.MATCH.ordinal();
        for (Section s : sectionList) {
            for (int k = 0; k < s.indices.length; k++) {
                int i = s.indices[k];
                int id = ids[i];
                // The layer filter uses the region-local Y, not the world Y.
                if (placedPalette[id].isAir() || ignored[id] || !layers.test(localY(i))) continue;
                wanted[id]++;
                if (s.match[k] == match) placed[id]++;
            }
        }
        return Materials.bill(costs, wanted, placed);
    }
}
