// Stand-in for Minecraft's Blender: only a parameter type of the generator (no blending here).
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
}
