package com.prototype.template;

import com.prototype.core.litematic.LitematicBits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The {@code .litematic} format, in and out.
 *
 * <h3>Format</h3>
 *
 * <p>A compound holding {@code Metadata} and a {@code Regions} compound keyed by region name.
 * Each region has a {@code BlockStatePalette}, a bit-packed {@code BlockStates} long array,
 * {@code TileEntities}, {@code Entities}, and its own {@code Position} and {@code Size}.
 *
 * <p>The file stores block states as {@code {Name, Properties}}; vanilla uses
 * {@code {id, properties}}. {@link #write} always emits version 7; {@link #read} accepts every
 * version in {@code [1,7]} and also tolerates either schema per palette entry.
 *
 * <p>Quirks {@link #readRaw} accounts for:
 * <ul>
 *   <li>Size components may be negative; the real minimum corner is given by
 *       {@link RawRegion#minX()} and its siblings.</li>
 *   <li>Palette indices past the palette become air.</li>
 *   <li>Mixed per-palette-entry schema in the same file (handled by {@link #vanillaState}).</li>
 * </ul>
 */
public final class Litematic {

    /** The format version {@link #write} emits. */
    public static final int VERSION = 7;
    /** The sub-version {@link #write} emits. */
    public static final int SUB_VERSION = 1;

    /**
     * Static helpers only.
     */
    private Litematic() {}

    /**
     * One region: a palette, the block indices that use it, and the block entities.
     */
    public record Region(
            String name,
            /** The width of the region's bounding box. */
            int sizeX,
            int sizeY,
            int sizeZ,
            /** Index 0 is always air. */
            List<BlockState> palette,
            /** Length sizeX*sizeY*sizeZ, y-major then z then x, referencing {@code palette}. */
            int[] ids,
            List<CompoundTag> blockEntities) {
        /**
         * @throws IllegalArgumentException if the palette is empty, does not start with air, or
         *                                  {@code ids} does not fill the box
         */
        public Region(
                String name,
                int sizeX,
                int sizeY,
                int sizeZ,
                List<BlockState> palette,
                int[] ids,
                List<CompoundTag> blockEntities) {
            // Air at id 0 is the invariant that region() and the Importer rely on when they treat
            // 0 as empty.
            if (palette.isEmpty() || !palette.getFirst().isAir()) {
                throw new IllegalArgumentException("palette id 0 must be air");
            }
            // This check covers only the length of ids, not whether each id is inside the palette.
            if (ids.length != sizeX * sizeY * sizeZ) {
                throw new IllegalArgumentException("ids do not fill the box");
            }
            this.name = name;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.palette = palette;
            this.ids = ids;
            this.blockEntities = blockEntities;
        }

        /** The state at one point in the box. */
        public BlockState get(int x, int y, int z) {
            // The strides are sizeX and sizeZ, matching the y, then z, then x order of ids.
            return palette.get(ids[LitematicBits.index(x, y, z, sizeX, sizeZ)]);
        }

        /**
         * Counts blocks whose palette entry is not air, so every entry counts once per use.
         */
        public long nonAir() {
            long count = 0;
            for (int id : ids) {
                if (!palette.get(id).isAir()) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Human-readable facts about a file, carried in its metadata. */
    public record Meta(String name, String author, String description, long created, long modified) {}

    /**
     * Build a region from one state per block.
     *
     * <p>The palette is built dense: only states that actually occur are kept, with air always
     * at 0.
     */
    public static Region region(String name, int sizeX, int sizeY, int sizeZ, BlockState[] states,
                                List<CompoundTag> blockEntities) {
        // Builds a dense palette. States stone, air, stone, dirt give palette air, stone, dirt and
        // ids 1, 0, 1, 2.
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> seen = new HashMap<>();
        palette.add(Blocks.AIR.defaultBlockState());
        // Air is seeded at 0 even if no block is air, which keeps the Region invariant.
        seen.put(Blocks.AIR.defaultBlockState(), 0);
        int[] ids = new int[states.length];
        for (int i = 0; i < states.length; i++) {
            // Every air variant collapses to default air, so variants like cave air never get
            // their own palette entry.
            BlockState state = states[i].isAir() ? Blocks.AIR.defaultBlockState() : states[i];
            Integer id = seen.get(state);
            if (id == null) {
                id = palette.size();
                palette.add(state);
                seen.put(state, id);
            }
            ids[i] = id;
        }
        return new Region(name, sizeX, sizeY, sizeZ, List.copyOf(palette), ids, List.copyOf(blockEntities));
    }

    /** Encode a file. The result is uncompressed; gzip it with {@code NbtIo} to write a file. */
    public static CompoundTag write(Region region, Meta meta) {
        CompoundTag root = new CompoundTag();
        // The current data version is stamped so that reading the file on this version skips the
        // fixers.
        root.putInt("MinecraftDataVersion", SharedConstants.getCurrentVersion().dataVersion().version());
        root.putInt("Version", VERSION);
        root.putInt("SubVersion", SUB_VERSION);

        CompoundTag m = new CompoundTag();
        m.putString("Name", meta.name());
        m.putString("Author", meta.author());
        m.putString("Description", meta.description());
        m.putInt("RegionCount", 1);
        m.putInt("TotalVolume", region.sizeX() * region.sizeY() * region.sizeZ());
        // nonAir is a long. The box fits in an int, so the count does too.
        m.putInt("TotalBlocks", (int) region.nonAir());
        m.putLong("TimeCreated", meta.created());
        m.putLong("TimeModified", meta.modified());
        m.put("EnclosingSize", vec(region.sizeX(), region.sizeY(), region.sizeZ()));
        root.put("Metadata", m);

        CompoundTag body = new CompoundTag();
        ListTag palette = new ListTag();
        for (BlockState state : region.palette()) {
            palette.add(writeState(state));
        }
        body.put("BlockStatePalette", palette);
        // The bit width comes from the palette size, so a smaller palette packs tighter.
        body.putLongArray("BlockStates", LitematicBits.pack(region.ids(), LitematicBits.bitsFor(region.palette().size())));

        ListTag tiles = new ListTag();
        for (CompoundTag tile : region.blockEntities()) {
            // Each tag is copied, so the written file shares no tag with the region.
            tiles.add(tile.copy());
        }
        body.put("TileEntities", tiles);
        body.put("Entities", new ListTag());
        body.put("PendingBlockTicks", new ListTag());
        body.put("PendingFluidTicks", new ListTag());
        // The position is zero and the size positive, so the minimum corner is the origin.
        body.put("Position", vec(0, 0, 0));
        body.put("Size", vec(region.sizeX(), region.sizeY(), region.sizeZ()));

        CompoundTag regions = new CompoundTag();
        regions.put(region.name(), body);
        root.put("Regions", regions);
        return root;
    }

    /**
     * One region of a file, read but not yet turned into blocks.
     *
     * <p>Everything that can be wrong about the structure of a file has been checked against
     * the bytes it actually contains, but nothing has been resolved against a
     * {@code HolderGetter} yet.
     *
     * @param posX position x component as stored
     * @param sizeX width as stored, including sign; use {@link #minX()} for the real corner
     * @param palette one compound per palette entry, still in whichever schema the file
     *                carried
     * @param ids one index per block, referencing {@code palette}, ordered y-major, then z, then
     *            x
     * @param tileEntities region-local, as the file carries them
     */
    public record RawRegion(
            String name,
            int posX,
            int posY,
            int posZ,
            int sizeX,
            int sizeY,
            int sizeZ,
            List<CompoundTag> palette,
            int[] ids,
            List<CompoundTag> tileEntities,
            int entities) {

        /** Absolute extent along each axis. */
        public int width() {
            return Math.abs(sizeX);
        }

        public int height() {
            return Math.abs(sizeY);
        }

        public int length() {
            return Math.abs(sizeZ);
        }

        /** The real minimum corner of the region, after sign normalization. */
        public int minX() {
            return posX + (sizeX < 0 ? sizeX + 1 : 0);
        }

        public int minY() {
            return posY + (sizeY < 0 ? sizeY + 1 : 0);
        }

        public int minZ() {
            return posZ + (sizeZ < 0 ? sizeZ + 1 : 0);
        }
    }

    /**
     * The format version of a parsed root.
     *
     * @throws IllegalArgumentException if the version is not one this reader understands
     */
    public static int version(CompoundTag root) {
        int version = root.getIntOr("Version", -1);
        // A missing Version reads as -1 and is refused along with anything outside 1 to VERSION.
        if (version < 1 || version > VERSION) {
            throw new IllegalArgumentException("unsupported .litematic version " + version);
        }
        return version;
    }

    /**
     * Parse a file into its regions, before anything is resolved against this server.
     *
     * <p>The structural defences live here and never touch a registry or a level: what a
     * name means, whether a block exists and what a block entity may keep are all decided
     * elsewhere.
     *
     * @param maxVolume checked against each region's own volume before its palette or its packed
     *                  container are allocated, so a header that claims a terabyte allocates
     *                  nothing.
     * @throws IllegalArgumentException if any region is malformed or too large
     */
    public static List<RawRegion> readRaw(CompoundTag root, long maxVolume) {
        // Called for its check only. An unsupported version throws before any region is read.
        version(root);

        CompoundTag regions = root.getCompoundOrEmpty("Regions");
        List<RawRegion> result = new ArrayList<>();
        // Regions come in the tag's key order. Callers that need a stable order sort them.
        for (String name : regions.keySet()) {
            CompoundTag r = regions.getCompoundOrEmpty(name);

            // Size components can be negative; the sign is kept and RawRegion normalizes it.
            CompoundTag pos = r.getCompoundOrEmpty("Position");
            CompoundTag size = r.getCompoundOrEmpty("Size");
            int sx = size.getIntOr("x", 0);
            int sy = size.getIntOr("y", 0);
            int sz = size.getIntOr("z", 0);
            // A missing Size reads as zeros and is refused here.
            if (sx == 0 || sy == 0 || sz == 0) {
                throw new IllegalArgumentException("region " + name + " has an empty size");
            }
            // The extents are multiplied as long: 2^11 on each axis is 2^33, which would wrap as
            // int.
            long volume = (long) Math.abs(sx) * Math.abs(sy) * Math.abs(sz);
            // The extra int cap exists because ids is an int-indexed array of this length.
            if (volume > maxVolume || volume > Integer.MAX_VALUE) {
                // The quota is checked here, against the region's own size, before its
                // palette or its packed container are allocated: a header that claims a
                // terabyte allocates nothing.
                throw new IllegalArgumentException("region " + name + " is too large: " + volume);
            }
            // Entries are kept in whichever schema they carry; vanillaState normalizes.
            // A non-compound entry becomes an empty compound.
            List<CompoundTag> palette = new ArrayList<>();
            for (Tag entry : r.getListOrEmpty("BlockStatePalette")) {
                palette.add(entry instanceof CompoundTag c ? c : new CompoundTag());
            }
            // The palette must be non-empty, both to pick a bit width and so that index 0 below
            // points to a real entry.
            if (palette.isEmpty()) {
                throw new IllegalArgumentException("region " + name + " has no palette");
            }
            int bits = LitematicBits.bitsFor(palette.size());
            // A missing BlockStates array is passed on as an empty one.
            int[] ids = LitematicBits.unpack(r.getLongArray("BlockStates").orElse(new long[0]), bits, (int) volume);
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] >= palette.size()) {
                    // The index is replaced with 0, the first palette entry as the file carries
                    // it.
                    ids[i] = 0; // malformed packing; degrade rather than fail the whole file
                }
            }

            // Only compound entries are kept as block entities.
            List<CompoundTag> tes = new ArrayList<>();
            for (Tag t : r.getListOrEmpty("TileEntities")) {
                if (t instanceof CompoundTag c) {
                    tes.add(c);
                }
            }
            result.add(new RawRegion(
                name,
                pos.getIntOr("x", 0), pos.getIntOr("y", 0), pos.getIntOr("z", 0),
                sx, sy, sz,
                List.copyOf(palette), ids, List.copyOf(tes),
                r.getListOrEmpty("Entities").size()));
        }
        return result;
    }



    /**
     * Parse a file into regions.
     *
     * <p>Every region keeps its own palette and its own block entities. Use
     * {@link #readRaw} when regions must be joined before their palettes can mean anything
     * together.
     */
    public static List<Region> read(CompoundTag root, HolderGetter<Block> blocks) {
        List<Region> out = new ArrayList<>();
        // Here the volume is limited only by the int cap.
        for (RawRegion raw : readRaw(root, Integer.MAX_VALUE)) {
            BlockState[] palette = new BlockState[raw.palette().size()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = NbtUtils.readBlockState(blocks, vanillaState(raw.palette().get(i)));
            }

            // The states are expanded per block so that region() can rebuild a palette with air at
            // 0.
            BlockState[] states = new BlockState[raw.ids().length];
            for (int i = 0; i < states.length; i++) {
                states[i] = palette[raw.ids()[i]];
            }

            List<CompoundTag> tes = new ArrayList<>();
            for (CompoundTag tile : raw.tileEntities()) {
                tes.add(tile.copy());
            }
            // Uses absolute extents. A region's sign and position are not carried over.
            out.add(region(raw.name(), raw.width(), raw.height(), raw.length(), states, tes));
        }
        return out;
    }



    /** A block state as the file schema stores it. */
    public static CompoundTag writeState(BlockState state) {
        // Converts from vanilla's id and properties back to the file's Name and Properties.
        CompoundTag vanilla = NbtUtils.writeBlockState(state);
        CompoundTag out = new CompoundTag();
        out.putString("Name", vanilla.getStringOr("id", ""));
        vanilla.getCompound("properties").ifPresent(p -> out.put("Properties", p.copy()));
        return out;
    }

    /**
     * One palette entry in either schema, as vanilla's.
     *
     * <p>An entry with {@code Name} and no {@code id} is converted; anything else is returned
     * unchanged.
     */
    public static CompoundTag vanillaState(CompoundTag entry) {
        // The entry itself is returned, not a copy, so callers must not change it.
        if (entry.contains("id") || !entry.contains("Name")) {
            return entry; // already vanilla
        }
        CompoundTag out = new CompoundTag();
        out.putString("id", entry.getStringOr("Name", ""));
        // The properties are copied, so the result shares no tag with the entry.
        entry.getCompound("Properties").ifPresent(p -> out.put("properties", p.copy()));
        return out;
    }

    private static CompoundTag vec(int x, int y, int z) {
        CompoundTag v = new CompoundTag();
        v.putInt("x", x);
        v.putInt("y", y);
        v.putInt("z", z);
        return v;
    }

}
