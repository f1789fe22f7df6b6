// Stand-in for Minecraft's DimensionType: a level's height range, and where a dimension's files live.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType(int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384);
    public static final DimensionType NETHER_OR_END = new DimensionType(0, 256);

    /** the vanilla type of that id (overworld for any other) */
    public static DimensionType byId(Identifier id) {
        return id.getPath().equals("the_nether") || id.getPath().equals("the_end") ? NETHER_OR_END : OVERWORLD;
    }

    public static Path getStorageFolder(ResourceKey<Level> key, Path root) {
        if (key == Level.OVERWORLD) return root;
        if (key == Level.NETHER) return root.resolve("DIM-1");
        if (key == Level.END) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(key.identifier().getNamespace()).resolve(key.identifier().getPath());
    }
}
