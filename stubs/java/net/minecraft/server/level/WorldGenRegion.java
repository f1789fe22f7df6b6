// Stand-in for Minecraft's WorldGenRegion: the level view around a chunk being generated.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

public record WorldGenRegion(ServerLevel level, ChunkAccess center) implements WorldGenLevel {
}
