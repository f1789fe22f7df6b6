// Stand-in for Minecraft's WorldGenLevel: the level view handed to the generator stages that decorate.
package net.minecraft.world.level;

public interface WorldGenLevel {
}
