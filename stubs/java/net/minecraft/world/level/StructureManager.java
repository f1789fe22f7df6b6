// Stand-in for Minecraft's StructureManager: only a parameter type of the generator stages (no structures here).
package net.minecraft.world.level;

public final class StructureManager {
}
