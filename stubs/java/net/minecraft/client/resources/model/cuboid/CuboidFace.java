// Stand-in for Minecraft's CuboidFace: only the face UV rectangle the mod builds.
package net.minecraft.client.resources.model.cuboid;

public final class CuboidFace {
    public record UVs(float minU, float minV, float maxU, float maxV) {}
}
