// Stand-in for Minecraft's Heightmap: the kinds of column height. Heights are computed on demand from the
// chunk's sections (ChunkAccess#getHeight), so there is nothing to keep up to date.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class Heightmap {
    private static boolean solid(BlockState s) {
        return !s.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()), OCEAN_FLOOR_WG(Heightmap::solid), MOTION_BLOCKING(Heightmap::solid);

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** whether a state counts as the top of the column for this kind */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }

    /** Nothing to prime: heights are read from the sections when asked. */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
    }
}
