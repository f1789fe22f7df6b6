// Stand-in for Minecraft's ChunkGeneratorStructureState: only a parameter type of the structure stage.
package net.minecraft.world.level.chunk;

public final class ChunkGeneratorStructureState {
}
