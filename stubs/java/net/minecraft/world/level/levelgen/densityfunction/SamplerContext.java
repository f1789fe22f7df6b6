// Stand-in for Minecraft's SamplerContext: only a parameter type of the generator's debug info.
package net.minecraft.world.level.levelgen.densityfunction;

public final class SamplerContext {
}
