package com.prototype.template;

import com.prototype.core.litematic.LitematicBits;
import com.prototype.plot.BlockEntityWhitelist;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Places a {@link Litematic.Region} into a world, a limited number of blocks per step.
 *
 * <p>A large region must not be placed inside one tick, so placement is spread over as many
 * calls to {@link #step} as it takes.
 */
public final class Paste {

    /**
     * The flags every block is set with: clients are updated, neighbours are not, and the
     * placed shape and drops are left alone, since a region is already self-consistent.
     */
    public static final int FLAGS = 306;

    private final ServerLevel level;
    private final Litematic.Region region;
    private final Transform transform;

    /**
     * The flat index of the next block to place, in the region's ids order.
     */
    private int next;
    private boolean entitiesDone;

    public Paste(ServerLevel level, Litematic.Region region, BlockPos origin, Rotation rotation, Mirror mirror) {
        this.level = level;
        this.region = region;
        this.transform = Transform.of(region, rotation, mirror, origin);
    }

    /** The paste's origin in the world. */
    public BlockPos origin() {
        return transform.origin();
    }

    /** The greatest corner of the transformed bounding box. */
    public BlockPos maxCorner() {
        return transform.maxCorner();
    }

    /**
     * Paste is done only after block entities are loaded, not when the last block is set.
     */
    public boolean done() {
        return entitiesDone;
    }

    /**
     * Place up to {@code budget} blocks, and when the blocks run out, the block entities.
     * Block entities wait until every block exists.
     */
    public void step(int budget) {
        int sx = region.sizeX();
        int sz = region.sizeZ();
        int total = sx * region.sizeY() * sz;
        // The budget counts blocks. A budget of 4096 over 10000 blocks sets the last 1808 blocks
        // on the third call, which also loads the block entities.
        while (budget-- > 0 && next < total) {
            int i = next++;
            // `i` walks the region in its own index order (y-major, x fastest); the transform
            // maps each point and state into the world.
            int x = i % sx;
            int z = (i / sx) % sz;
            int y = i / (sx * sz);

            BlockState state = region.palette().get(region.ids()[LitematicBits.index(x, y, z, sx, sz)]);
            level.setBlock(transform.target(x, y, z), transform.state(state), FLAGS);
        }
        // Block entities are loaded once, in the call that sets the last block. The flag stops
        // later calls from loading them again.
        if (next >= total && !entitiesDone) {
            for (CompoundTag tag : region.blockEntities()) {
                // Block entity coordinates are region-local and go through the same transform as
                // the blocks. Missing ones read as 0.
                BlockPos at = transform.target(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0));
                BlockEntity be = level.getBlockEntity(at);
                if (be == null) {
                    // Setting the block did not create a block entity here; nothing to load into.
                    continue;
                }
                // Tags are filtered again at paste, whatever the region was built from.
                CompoundTag clean = BlockEntityWhitelist.filter(tag, at, level.registryAccess());
                if ("DUMMY".equals(clean.getStringOr("id", ""))) {
                    continue; // the whitelist emptied it
                }
                // The DISCARDING reporter drops problems instead of reporting them.
                be.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), clean));
                be.setChanged();
                level.sendBlockUpdated(at, be.getBlockState(), be.getBlockState(), 2);
            }
            entitiesDone = true;
        }
    }
}
