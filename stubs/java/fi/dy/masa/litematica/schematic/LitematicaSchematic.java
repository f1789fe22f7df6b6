// Stand-in for Litematica's LitematicaSchematic: the regions of a .litematic file, each with its
// position and size (a size may be negative on an axis), read through NbtIo.
package fi.dy.masa.litematica.schematic;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.jspecify.annotations.Nullable;

public class LitematicaSchematic {

    /** the NBT read quota for one file */
    private static final long QUOTA = 256L << 20;

    private final Map<String, BlockPos> positions;
    private final Map<String, BlockPos> sizes;

    private LitematicaSchematic(Map<String, BlockPos> positions, Map<String, BlockPos> sizes) {
        this.positions = Collections.unmodifiableMap(positions);
        this.sizes = Collections.unmodifiableMap(sizes);
    }

    /** the schematic in this file, or null when it cannot be read or has no region */
    public static @Nullable LitematicaSchematic createFromFile(Path file) {
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file, NbtAccounter.create(QUOTA));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        CompoundTag regions = root.getCompoundOrEmpty("Regions");
        Map<String, BlockPos> positions = new LinkedHashMap<>();
        Map<String, BlockPos> sizes = new LinkedHashMap<>();
        for (String name : regions.keySet()) {
            CompoundTag r = regions.getCompoundOrEmpty(name);
            BlockPos size = vec(r.getCompoundOrEmpty("Size"));
            if (size.getX() == 0 || size.getY() == 0 || size.getZ() == 0) return null;
            positions.put(name, vec(r.getCompoundOrEmpty("Position")));
            sizes.put(name, size);
        }
        return sizes.isEmpty() ? null : new LitematicaSchematic(positions, sizes);
    }

    private static BlockPos vec(CompoundTag t) {
        return new BlockPos(t.getIntOr("x", 0), t.getIntOr("y", 0), t.getIntOr("z", 0));
    }

    /** region name to its position relative to the schematic origin */
    public Map<String, BlockPos> getAreaPositions() {
        return positions;
    }

    /** region name to its size as stored */
    public Map<String, BlockPos> getAreaSizes() {
        return sizes;
    }
}
