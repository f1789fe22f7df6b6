package com.prototype.template;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import com.prototype.core.litematic.LitematicBits;
import com.prototype.plot.BlockEntityWhitelist;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Turns an uploaded file into a {@link Litematic.Region}, or refuses it with a reason.
 *
 * <h3>Why so much of this is defensive</h3>
 *
 * <p>A {@code .litematic} file is untrusted binary. Every number in it can be a lie:
 * sizes can claim a terabyte, indices can point past the palette, the compression can
 * expand a kilobyte into far more memory. Nothing is believed until it has been measured
 * against the bytes that were actually parsed.
 *
 * <h3>Names are not trusted</h3>
 *
 * <p>A name arrives as a string from NBT. It is resolved to a registered block, and if
 * that fails it is reported as unknown and becomes air. There is no path here from a name
 * to a block other than the registry's own lookup.
 *
 * <h3>Block entities</h3>
 *
 * <p>A block entity is kept only if its block is the one that ended up at its position,
 * and only after the whitelist has filtered it; one the whitelist empties is dropped and
 * counted.
 */
public final class Importer {

    /** A file larger than this is refused before a single byte is decompressed. */
    public static final int MAX_FILE = 8 * 1024 * 1024;

    /** The most memory decompressing and parsing a file may account for. */
    public static final long NBT_QUOTA = 128L * 1024 * 1024;

    /** Why a file was refused. */
    public enum Refusal {
        /** Not a file we can read at all: torn, the wrong kind, a schema we do not know. */
        UNREADABLE,
        /** Too large to hold, before or after it was opened. */
        TOO_BIG
    }

    /** A refusal, with its reason. */
    public static final class Refused extends Exception {
        private final Refusal why;

        Refused(Refusal why, String detail) {
            super(detail);
            this.why = why;
        }

        public Refusal why() {
            return why;
        }
    }

    /**
     * A read file. Unknown block ids arrive as a report rather than an error: the unknown
     * blocks are air.
     *
     * @param unknown every block id named in the file that this server does not know,
     *                sorted and deduplicated
     * @param regions how many regions were joined into this one
     */
    public record Result(
            Litematic.Region region,
            String name,
            List<String> unknown,
            int regions,
            int dataVersion,
            int entities,
            int blockEntitiesEmptied) {}

    private Importer() {}

    /**
     * Read a file from its bytes.
     *
     * @param bytes      the file, exactly as uploaded
     * @param fileName   a fallback name when the file carries none
     * @param registries the server's registries, used to find blocks by id
     * @param fixers     the server's data fixers, to lift an old palette to this version
     * @param maxVolume  the largest box that will be accepted
     * @throws Refused the reason the file was refused
     */
    public static Result read(
            byte[] bytes,
            String fileName,
            HolderLookup.Provider registries,
            DataFixer fixers,
            long maxVolume)
            throws Refused {
        // This check runs on the compressed size, before anything is inflated; the accounter below
        // bounds the inflated size.
        if (bytes.length > MAX_FILE) {
            throw new Refused(Refusal.TOO_BIG, bytes.length + " bytes");
        }
        CompoundTag root;
        try {
            // The accounter refuses a tag that would take more than NBT_QUOTA, however
            // many bytes it began as.
            root = NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.create(NBT_QUOTA));
        } catch (IOException e) {
            throw new Refused(Refusal.UNREADABLE, e.toString());
        } catch (RuntimeException e) {
            // A runtime exception whose class name mentions Accounter is taken as the NBT quota
            // running out. Any other runtime exception counts as a torn or foreign file.
            throw new Refused(
                    e.getClass().getSimpleName().contains("Accounter") ? Refusal.TOO_BIG : Refusal.UNREADABLE,
                    e.toString());
        }
        return read(root, fileName, registries, fixers, maxVolume);
    }

    /**
     * Reads an already parsed root: checks the structure, joins every region into one box, and
     * resolves palettes and block entities against this server.
     */
    public static Result read(
            CompoundTag root,
            String fileName,
            HolderLookup.Provider registries,
            DataFixer fixers,
            long maxVolume)
            throws Refused {
        List<Litematic.RawRegion> regions;
        try {
            // Copied into a new list because it is sorted in place below.
            regions = new ArrayList<>(Litematic.readRaw(root, maxVolume));
        } catch (IllegalArgumentException e) {
            // readRaw's size refusals say "too large", so that text alone decides between TOO_BIG
            // and UNREADABLE.
            throw new Refused(
                    e.getMessage() != null && e.getMessage().contains("too large") ? Refusal.TOO_BIG : Refusal.UNREADABLE,
                    String.valueOf(e.getMessage()));
        }
        if (regions.isEmpty()) {
            throw new Refused(Refusal.UNREADABLE, "no regions");
        }
        // Sort by name so the join, and which region wins an overlap, is deterministic.
        regions.sort(Comparator.comparing(Litematic.RawRegion::name));

        int current = SharedConstants.getCurrentVersion().dataVersion().version();
        // A palette older than this server is upgraded through the fixers.
        int version = root.getIntOr("MinecraftDataVersion", -1);
        // A missing MinecraftDataVersion reads as -1. Zero is accepted.
        if (version < 0) {
            // Without a version an upgrade has nothing to measure from.
            throw new Refused(Refusal.UNREADABLE, "no MinecraftDataVersion");
        }
        // A file from this version or a newer one is read as it is, without the fixers.
        boolean fix = version < current;

        HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);

        // Allocate the full union box: regions may be disjoint (gap filled with air) or
        // overlap (a later region in sorted order overwrites with its non-air blocks).
        // The size guard is pure arithmetic, so it runs before any
        // allocation: a header that claims a terabyte is refused before anything is reserved.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        long maxX = Long.MIN_VALUE, maxY = Long.MIN_VALUE, maxZ = Long.MIN_VALUE;
        for (Litematic.RawRegion r : regions) {
            minX = Math.min(minX, r.minX());
            minY = Math.min(minY, r.minY());
            minZ = Math.min(minZ, r.minZ());
            // The maxima are inclusive: minX 10 with width 5 gives maxX 14. Summed as long, so a
            // region at the top of the int range cannot wrap.
            maxX = Math.max(maxX, (long) r.minX() + r.width() - 1);
            maxY = Math.max(maxY, (long) r.minY() + r.height() - 1);
            maxZ = Math.max(maxZ, (long) r.minZ() + r.length() - 1);
        }
        // Widened to long so far-apart regions cannot wrap. minX -2^31 and maxX 2^31-1 give 2^32
        // here, where int arithmetic would give 0.
        long joinedX = maxX - minX + 1;
        long joinedY = maxY - minY + 1;
        long joinedZ = maxZ - minZ + 1;
        // The product is taken as double: three extents near 2^32 would wrap even a long.
        if ((double) joinedX * joinedY * joinedZ > maxVolume) {
            throw new Refused(Refusal.TOO_BIG, "joined box " + joinedX + "x" + joinedY + "x" + joinedZ);
        }
        // Each extent is at most maxVolume, because the other two are at least 1.
        int joinedWidth = (int) joinedX;
        int joinedHeight = (int) joinedY;
        int joinedLength = (int) joinedZ;

        BlockState[] unionStates = new BlockState[joinedWidth * joinedHeight * joinedLength];
        Arrays.fill(unionStates, Blocks.AIR.defaultBlockState());
        TreeSet<String> unknown = new TreeSet<>();
        List<CompoundTag> unionTes = new ArrayList<>();
        int entities = 0;
        int stripped = 0;

        for (Litematic.RawRegion r : regions) {
            // Resolve this region's own palette to concrete states.
            BlockState[] palette = new BlockState[r.palette().size()];
            for (int i = 0; i < palette.length; i++) {
                // The unknown set is shared by all regions, so a name missing from several regions
                // is reported once.
                palette[i] = resolve(r.palette().get(i), blocks, fixers, fix, version, current, unknown);
            }
            // Write only non-air entries. The outer array is pre-filled with air, and the
            // join is paste-on-air.
            int ox = r.minX() - minX, oy = r.minY() - minY, oz = r.minZ() - minZ;
            int rw = r.width(), rl = r.length(); // x-stride and z-stride within this region
            int volume = r.ids().length;
            for (int i = 0; i < volume; i++) {
                BlockState state = palette[r.ids()[i]];
                if (state.isAir()) {
                    continue; // outer array already holds air; skipping is a no-op
                }
                // Splits a flat index in this region's ids order. With rw 4, rl 3 and i 17, this
                // gives x 1, z 1, y 1.
                int x = i % rw;
                int z = (i / rw) % rl;
                int y = i / (rw * rl);
                unionStates[LitematicBits.index(ox + x, oy + y, oz + z, joinedWidth, joinedLength)] = state;
            }
            // Block entities: drop out-of-bounds ones and ones whose block was displaced, then filter.
            for (CompoundTag raw : r.tileEntities()) {
                // The fixers work on a copy, so the raw region keeps its tags.
                CompoundTag te = fix
                        ? (CompoundTag) fixers
                        .update(References.BLOCK_ENTITY, new Dynamic<Tag>(NbtOps.INSTANCE, raw.copy()), version, current)
                        .getValue()
                        : raw;
                // A missing coordinate reads as -1, which drops the entry.
                int lx = te.getIntOr("x", -1), ly = te.getIntOr("y", -1), lz = te.getIntOr("z", -1);
                if (lx < 0 || ly < 0 || lz < 0 || lx >= rw || ly >= r.height() || lz >= rl) {
                    continue;
                }
                BlockState there = palette[r.ids()[LitematicBits.index(lx, ly, lz, rw, rl)]];
                BlockPos at = new BlockPos(ox + lx, oy + ly, oz + lz);
                // The entry is dropped if its block is air or if a later region wrote another
                // state over it.
                if (there.isAir()
                        || unionStates[LitematicBits.index(at.getX(), at.getY(), at.getZ(), joinedWidth, joinedLength)]
                        != there) {
                    continue;
                }
                // The whitelist sees the position in the joined box, not the one inside the
                // region.
                CompoundTag filtered = BlockEntityWhitelist.filter(te, at, registries);
                if ("DUMMY".equals(filtered.getStringOr("id", ""))) {
                    stripped++;
                    continue;
                }
                unionTes.add(filtered);
            }
            entities += r.entities();
        }

        String name = root.getCompoundOrEmpty("Metadata").getStringOr("Name", "").strip();
        if (name.isEmpty()) {
            name = fileName;
        }
        Litematic.Region region = Litematic.region(
                name, joinedWidth, joinedHeight, joinedLength, unionStates, unionTes);
        // The TreeSet already keeps the names sorted and unique.
        return new Result(region, name, List.copyOf(unknown), regions.size(), version, entities, stripped);
    }

    /**
     * One palette entry to a block state, for this server.
     *
     * <p>The id is looked up, not constructed: a name that resolves to nothing is reported
     * as unknown and becomes air. A known block is read through vanilla's
     * {@link NbtUtils#readBlockState}.
     *
     * <p>Only a palette from a file older than this server goes through the fixers.
     */
    private static BlockState resolve(
            CompoundTag entry,
            HolderGetter<Block> blocks,
            DataFixer fixers,
            boolean fix,
            int from,
            int to,
            TreeSet<String> unknown) {
        // Fixing runs on the entry in whichever schema the file carried, before vanillaState
        // converts it.
        CompoundTag upgraded = fix
                ? (CompoundTag) fixers
                .update(References.BLOCK_STATE, new Dynamic<Tag>(NbtOps.INSTANCE, entry.copy()), from, to)
                .getValue()
                : entry;
        CompoundTag state = Litematic.vanillaState(upgraded);
        String name = state.getStringOr("id", "");
        // tryParse gives null for a malformed name, which then follows the unknown path.
        Identifier id = Identifier.tryParse(name);
        if (id != null && !blocks.get(ResourceKey.create(Registries.BLOCK, id)).isEmpty()) {
            return NbtUtils.readBlockState(blocks, state);
        }
        // Air and empty names are not reported as unknown.
        if (!name.isEmpty() && !"minecraft:air".equals(name)) {
            unknown.add(name);
        }
        return Blocks.AIR.defaultBlockState();
    }
}
