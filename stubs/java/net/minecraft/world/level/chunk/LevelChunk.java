// Stand-in for Minecraft's LevelChunk: a chunk living in a level, with its block entities by position (made
// through the block's EntityBlock, loaded from saved data when there is some).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    public enum EntityCreationType { IMMEDIATE, CHECK }

    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level, level.palettedContainerFactory());
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Sets a state; returns the previous one, or null when nothing changed. The block entity follows the block. */
    public @Nullable BlockState setBlockState(BlockPos p, BlockState state, int flags) {
        if (isOutsideBuildHeight(p.getY())) return null;
        BlockState old = sections[getSectionIndex(p.getY())].setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
        if (old == state) return null;
        if (old.getBlock() != state.getBlock() || !state.hasBlockEntity()) {
            BlockEntity gone = blockEntities.remove(p);
            if (gone != null) gone.setRemoved();
            pendingBlockEntities.remove(p);
        }
        if (state.hasBlockEntity()) getBlockEntity(p, EntityCreationType.IMMEDIATE);
        return old;
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos p) {
        return getBlockEntity(p, EntityCreationType.IMMEDIATE);
    }

    /** The block entity there; unless CHECK, one is made when the state has one and it is missing. */
    public @Nullable BlockEntity getBlockEntity(BlockPos p, EntityCreationType creation) {
        BlockEntity be = blockEntities.get(p);
        if (be != null || creation == EntityCreationType.CHECK) return be;
        BlockState state = getBlockState(p);
        if (!state.hasBlockEntity() || !(state.getBlock() instanceof EntityBlock block)) return null;
        be = block.newBlockEntity(p.immutable(), state);
        if (be == null) return null;
        be.setLevel(level);
        CompoundTag saved = pendingBlockEntities.remove(p);
        // Saved data loads only into a block entity of the kind it was saved from.
        if (saved != null && saved.getStringOr("id", "").equals(
                String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()))))
            be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        blockEntities.put(p.immutable(), be);
        return be;
    }

    /** Makes the block entities of every saved entry and every block-entity state (after loading or generating). */
    public void loadBlockEntities() {
        for (BlockPos p : new ArrayList<>(pendingBlockEntities.keySet())) getBlockEntity(p);
        pendingBlockEntities.clear();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection s = sections[i];
            if (!s.maybeHas(BlockState::hasBlockEntity)) continue;
            int baseY = getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++)
                        if (s.getBlockState(x, y, z).hasBlockEntity())
                            getBlockEntity(new BlockPos(pos.getMinBlockX() + x, baseY + y, pos.getMinBlockZ() + z));
        }
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
