// Stand-in for Minecraft's SerializableChunkData: a chunk to and from NBT (status, sections with palettes of
// block states and biome ids, block entities).
package net.minecraft.world.level.chunk.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jspecify.annotations.Nullable;

public final class SerializableChunkData {
    public static ChunkStatus getChunkStatusFromTag(@Nullable CompoundTag tag) {
        // Every status but full comes back as EMPTY here, unlike Minecraft, where an intermediate
        // generation status keeps its own value.
        return tag == null ? ChunkStatus.EMPTY : ChunkStatus.byName(tag.getStringOr("Status", ""));
    }

    /**
     * Writes only status, position, sections and block entities; Minecraft's chunk data also
     * carries the data version, heightmaps and scheduled ticks.
     */
    public static CompoundTag write(LevelChunk chunk) {
        CompoundTag out = new CompoundTag();
        out.putString("Status", ChunkStatus.FULL.name());
        out.putInt("xPos", chunk.getPos().x());
        out.putInt("zPos", chunk.getPos().z());
        ListTag sections = new ListTag();
        LevelChunkSection[] all = chunk.getSections();
        for (int i = 0; i < all.length; i++) {
            CompoundTag s = new CompoundTag();
            s.putInt("Y", chunk.getSectionYFromSectionIndex(i));
            s.put("block_states", pack(all[i].getStates(), NbtUtils::writeBlockState));
            s.put("biomes", pack(all[i].getBiomes(), b -> new StringTag(b.value().id().toString())));
            sections.add(s);
        }
        out.put("sections", sections);
        ListTag entities = new ListTag();
        for (BlockEntity be : chunk.getBlockEntities().values())
            entities.add(be.saveWithFullMetadata(chunk.getLevel().registryAccess()));
        out.put("block_entities", entities);
        return out;
    }

    public static LevelChunk read(Level level, ChunkPos pos, CompoundTag tag) {
        LevelChunk chunk = new LevelChunk(level, pos);
        var blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
        for (Tag t : tag.getListOrEmpty("sections")) {
            if (!(t instanceof CompoundTag s)) continue;
            int index = chunk.getSectionIndexFromSectionY(s.getIntOr("Y", 0));
            if (index < 0 || index >= chunk.getSectionsCount()) continue;
            LevelChunkSection section = chunk.getSection(index);
            unpack(s.getCompoundOrEmpty("block_states"), section.getStates(),
                    e -> NbtUtils.readBlockState(blocks, (CompoundTag) e));
            unpack(s.getCompoundOrEmpty("biomes"), section.getBiomes(),
                    e -> Biome.byName(((StringTag) e).value()));
        }
        for (Tag t : tag.getListOrEmpty("block_entities"))
            if (t instanceof CompoundTag be) chunk.setBlockEntityNbt(be);
        return chunk;
    }

    /** A palette of the distinct values and, unless there is one, an index per cell. */
    private static <T> CompoundTag pack(PalettedContainer<T> c, Function<T, Tag> write) {
        List<T> palette = new ArrayList<>();
        int n = c.edge() * c.edge() * c.edge();
        int[] data = new int[n];
        for (int i = 0; i < n; i++) {
            T v = get(c, i);
            int at = palette.indexOf(v);
            if (at < 0) {
                at = palette.size();
                palette.add(v);
            }
            data[i] = at;
        }
        CompoundTag out = new CompoundTag();
        ListTag list = new ListTag();
        for (T v : palette) list.add(write.apply(v));
        out.put("palette", list);
        // Minecraft stores this as a long array with several indices packed into each long at a
        // few bits apiece; this stub writes one int per cell.
        if (palette.size() > 1) out.put("data", new IntArrayTag(data));
        return out;
    }

    private static <T> void unpack(CompoundTag in, PalettedContainer<T> c, Function<Tag, T> read) {
        ListTag list = in.getListOrEmpty("palette");
        if (list.isEmpty()) return;
        List<T> palette = new ArrayList<>();
        for (Tag t : list) palette.add(read.apply(t));
        int[] data = in.getIntArray("data").orElse(null);
        int e = c.edge();
        for (int i = 0; i < e * e * e; i++)
            c.set(i % e, i / (e * e), (i / e) % e, palette.get(data == null ? 0 : data[i]));
    }

    private static <T> T get(PalettedContainer<T> c, int i) {
        int e = c.edge();
        return c.get(i % e, i / (e * e), (i / e) % e);
    }
}
