/*
 * Reads every block in the box between two corners, in the y, then z, then x order that a region's
 * ids use, and hands the states plus filtered block-entity tags to Litematic.region, which builds
 * the dense palette. Block-entity tags carry positions relative to the box's minimum corner, which
 * is what Paste.step later maps through its transform.
 */
package com.prototype.template;

import com.prototype.plot.BlockEntityWhitelist;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Captures an axis-aligned box of live world blocks into a {@link Litematic.Region}.
 */
public final class TemplateCapture {
	private TemplateCapture() { }

	public static Litematic.Region capture(ServerLevel level, BlockPos a, BlockPos b, String name) {
		BlockPos min = BlockPos.min(a, b);
		BlockPos max = BlockPos.max(a, b);
		// Extents are inclusive: corners at x 4 and x 6 give sx 3.
		int sx = max.getX() - min.getX() + 1;
		int sy = max.getY() - min.getY() + 1;
		int sz = max.getZ() - min.getZ() + 1;

		BlockState[] states = new BlockState[sx * sy * sz];
		List<CompoundTag> blockEntities = new ArrayList<>();

		BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
		int i = 0;
		// y-major, z-middle, then x — the order of a region's `ids`.
		for (int y = 0; y < sy; y++) {
			for (int z = 0; z < sz; z++) {
				for (int x = 0; x < sx; x++) {
					probe.set(min.getX() + x, min.getY() + y, min.getZ() + z);
					BlockState state = level.getBlockState(probe);
					states[i++] = state;
					if (state.hasBlockEntity()) {
						BlockEntity be = level.getBlockEntity(probe);
						// The position relative to the box's minimum corner is what the tag
						// stores, not the world position.
						BlockPos rel = new BlockPos(x, y, z);
						CompoundTag tag;
						if (be == null) {
							tag = BlockEntityWhitelist.dummy(rel);
						} else {
							tag = BlockEntityWhitelist.filter(be.saveWithFullMetadata(level.registryAccess()), rel, level.registryAccess());
						}
						// A tag whose id is DUMMY is not kept, whether it came from the dummy path
						// or from a filter that emptied the entity.
						if (!"DUMMY".equals(tag.getStringOr("id", ""))) {
							blockEntities.add(tag);
						}
					}
				}
			}
		}

		return Litematic.region(name, sx, sy, sz, states, blockEntities);
	}
}
