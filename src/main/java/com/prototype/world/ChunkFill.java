package com.prototype.world;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.jspecify.annotations.Nullable;

/**
 * Section and block-entity data to be copied into a chunk during generation.
 *
 * <p>Sections are indexed like the target chunk's sections; a {@code null}
 * entry leaves that section of the target untouched.
 */
public record ChunkFill(@Nullable LevelChunkSection[] sections, List<CompoundTag> blockEntities) {

    /**
     * Copy the carried data into the given chunk. Sections beyond either
     * array's length are ignored.
     */
    public void applyTo(ChunkAccess chunk) {
        // Only indices present in both arrays are visited: a fill of 24 sections applied to a
        // chunk with 16 writes indices 0 to 15 and drops the rest.
        LevelChunkSection[] target = chunk.getSections();
        int n = Math.min(target.length, sections.length);
        for (int i = 0; i < n; i++) {
            LevelChunkSection s = sections[i];
            // The section is copied so the chunk never shares it with the fill, which stays stored
            // and may be applied again.
            if (s != null) target[i] = s.copy();
        }
        for (CompoundTag be : blockEntities) {
            // Copy so the stored NBT is not shared with the chunk.
            chunk.setBlockEntityNbt(be.copy());
        }
    }
}
