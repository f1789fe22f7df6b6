// Stand-in for Minecraft's ChunkAccess: a chunk column of sections (all present, air until set) plus the
// block-entity data waiting to be turned into block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos pos;
    protected final LevelHeightAccessor heightAccessor;
    protected final LevelChunkSection[] sections;
    /** saved block entities by position, made into block entities when the chunk is in its level */
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor, PalettedContainerFactory containers) {
        this.pos = pos;
        this.heightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++)
            sections[i] = new LevelChunkSection(containers.createForBlockStates(), containers.createForBiomes());
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** the live array: a generator may swap sections in */
    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    public BlockState getBlockState(BlockPos p) {
        if (isOutsideBuildHeight(p.getY())) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(p.getY())].getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /** Keeps a saved block entity (with x, y, z) to be loaded into the block entity at its position. */
    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)), tag);
    }

    /** The first y above the column's top block of that kind, from the sections as they are now. */
    public int getHeight(Heightmap.Types type, int localX, int localZ) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockState s = sections[getSectionIndex(y)].getBlockState(localX & 15, y & 15, localZ & 15);
            if (type.isOpaque().test(s)) return y + 1;
        }
        return getMinY();
    }
}
