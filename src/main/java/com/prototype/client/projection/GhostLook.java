package com.prototype.client.projection;

import com.prototype.block.Placeholders;
import com.prototype.core.verify.Match;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Look-to-reveal: which projected block the player is aiming at.
 *
 * <p>Walks the view ray cell by cell against the visible projections and stops at the
 * first real block that is neither air nor replaceable. It changes nothing.
 */
public final class GhostLook {
    /** How far along the view ray, in blocks, ghosts are looked for. */
    static final int REACH = 32;

    /**
     * What this frame's ray sits on.
     *
     * @param wrong   whether a wrong block or state stands there, rather than nothing
     */
    public record Found(BlockPos pos, BlockState want, boolean wrong) {}

    private GhostLook() {}

    /** This frame's answer: null for a miss. */
    private static @Nullable Found current;

    /** The ray this frame sits on, or null for none. Set once a frame. */
    public static @Nullable Found current() {
        return current;
    }

    /** Walk the ray for this frame. */
    public static void tick(Minecraft mc) {
        // No player, no level, projections off or carrying all give a miss, so nothing is revealed
        // while carrying.
        current = mc.player != null && mc.level != null
                && Projections.enabled() && !Carry.carrying()
                ? find(mc)
                : null;
    }

    /** Forget the current ray. */
    public static void reset() {
        current = null;
    }

    /**
     * The first ghost along the view ray that does not match the world, or null for a
     * miss. The walk ends at the first solid real block.
     */
    public static @Nullable Found find(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition(1f);
        Vec3 dir = mc.player.getViewVector(1f);

        // Start in the block the eye is in.
        int x = (int) Math.floor(eye.x);
        int y = (int) Math.floor(eye.y);
        int z = (int) Math.floor(eye.z);

        // A zero component still gets -1. That is harmless, since that axis keeps tMax at
        // MAX_VALUE and is never stepped.
        int stepX = dir.x > 0 ? 1 : -1;
        int stepY = dir.y > 0 ? 1 : -1;
        int stepZ = dir.z > 0 ? 1 : -1;

        // Amanatides-Woo voxel walk: tDelta is the ray distance across one cell on each
        // axis, tMax the distance to the next cell boundary on it.
        double tDeltaX = dir.x == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dir.x);
        double tDeltaY = dir.y == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dir.y);
        double tDeltaZ = dir.z == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dir.z);
        // With eye.x = 10.25 and dir.x = 0.5 the boundary is 11, tMaxX = 1.5 and tDeltaX = 2. With
        // dir.x = -0.5 the boundary is 10 and tMaxX = 0.5.
        double tMaxX = dir.x == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 : x) - eye.x) / dir.x;
        double tMaxY = dir.y == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 : y) - eye.y) / dir.y;
        double tMaxZ = dir.z == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 : z) - eye.z) / dir.z;

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        List<Projection> shown = Projections.visible();
        double t = 0;
        // A cell entered at any t up to REACH is still checked, so the last cell can lie just past
        // 32 blocks.
        while (t <= REACH) {
            at.set(x, y, z);
            for (Projection p : shown) {
                Projection.Wanted w = p.wantedAt(at);
                // Cells with no want, no verdict yet, or a match are looked through. The first
                // visible projection with a mismatch here wins.
                if (w == null || w.match() == null || w.match() == Match.MATCH) continue;
                // wrong is false for every other mismatch kind.
                return new Found(at.immutable(), w.state(),
                        w.match() == Match.WRONG_BLOCK || w.match() == Match.WRONG_STATE);
            }
            BlockState real = mc.level.getBlockState(at);
            // Past the first block anything solid in the way hides the ghosts behind it.
            // The eye's own block is the exception.
            if (t > 0 && !real.isAir() && !real.canBeReplaced()) return null;
            // Ties step the later axis: X gives way to Y or Z, and Y gives way to Z.
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                t = tMaxX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                t = tMaxY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                t = tMaxZ;
                tMaxZ += tDeltaZ;
            }
        }
        return null;
    }

    /**
     * A short description of a state: its block, its placeholder kind if any, then its
     * facing, half, slab type, axis and chest type where it has them.
     */
    public static Component describe(BlockState s) {
        List<Component> parts = new ArrayList<>();
        parts.add(s.getBlock().getName());
        Placeholders.Kind kind = Placeholders.kindOf(s);
        if (kind != null) parts.add(Component.translatable("prototype.look.any." + kind.name().toLowerCase(Locale.ROOT)));
        // HORIZONTAL_FACING wins. FACING is read only when the state lacks it.
        Direction facing = s.getOptionalValue(BlockStateProperties.HORIZONTAL_FACING)
                .orElse(s.getOptionalValue(BlockStateProperties.FACING).orElse(null));
        if (facing != null) parts.add(Component.translatable("prototype.look.facing", facing.getSerializedName()));
        s.getOptionalValue(BlockStateProperties.HALF)
                .ifPresent(h -> parts.add(Component.translatable("prototype.look.half." + h.getSerializedName())));
        s.getOptionalValue(BlockStateProperties.SLAB_TYPE)
                .ifPresent(h -> parts.add(Component.translatable("prototype.look.slab." + h.getSerializedName())));
        s.getOptionalValue(BlockStateProperties.AXIS)
                .ifPresent(a -> parts.add(Component.translatable("prototype.look.axis." + a.getSerializedName())));
        // A single chest adds nothing; only the left and right halves are named.
        s.getOptionalValue(BlockStateProperties.CHEST_TYPE).filter(c -> c != ChestType.SINGLE)
                .ifPresent(c -> parts.add(Component.translatable("prototype.look.chest." + c.getSerializedName())));
        MutableComponent line = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            // Parts are joined with " · ", with none before the first.
            if (i > 0) line.append(" · ");
            line.append(parts.get(i));
        }
        return line;
    }
}
