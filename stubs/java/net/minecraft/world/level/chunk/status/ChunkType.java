// Stand-in for Minecraft's ChunkType: whether a stored chunk is finished (a level chunk) or still in generation.
package net.minecraft.world.level.chunk.status;

public enum ChunkType { PROTOCHUNK, LEVELCHUNK }
