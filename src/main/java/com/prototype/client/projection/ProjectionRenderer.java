package com.prototype.client.projection;

import com.prototype.core.verify.Match;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Draws the wanted-but-missing blocks of every visible projection as translucent ghost cubes
 * (see {@link GhostRenderer}), bounding boxes around each projection, and a per-block outline on
 * wrong and extra blocks. The expensive bits (the section scan and its face-culling pass) run on
 * the client tick, never per frame - see {@link #choose}.
 */
public final class ProjectionRenderer {
    /** Cap on per-block outlines. */
    static final int MAX_OUTLINES = 512;
    /** Manhattan distance the player moves before the cached set is recomputed. */
    static final int MOVE_STEP = 4;

    static final int WRONG_BLOCK = 0xFFFF4040;
    static final int WRONG_STATE = 0xFFFFA030;
    static final int EXTRA = 0xFFFF40FF;
    static final int BOX = 0x90C79AF5;
    static final int BOX_FOCUS = 0xFFC79AF5;

    record Outline(BlockPos pos, int color) {}

    record Box(BlockPos min, BlockPos max, boolean focus) {}

    // Recomputed on the client tick and read by the collect-submits callback; volatile refs give
    // that hand-off without a lock.
    private static volatile List<Outline> outlines = List.of();
    private static volatile List<Box> boxes = List.of();
    /**
     * Starts true, so the first tick always computes.
     */
    private static boolean stale = true;
    private static BlockPos chosenAt = BlockPos.ZERO;
    /** Duration of the last {@link #choose} pass. */
    private static volatile long lastChooseNanos;
    private static boolean drewGhosts;
    private static List<GhostRenderer.Ghost> previewGhosts = List.of();
    private static @Nullable Box previewBox;

    private ProjectionRenderer() {}

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(ProjectionRenderer::collect);
    }

    /** Mark the cached set stale - the next tick recomputes it. */
    static void invalidate() { stale = true; }

    /** Set the preview ghosts and box drawn alongside the projections. */
    static void preview(List<GhostRenderer.Ghost> ghosts, @Nullable Box box) {
        // Copied, so later changes to the caller's list do not reach the renderer.
        previewGhosts = List.copyOf(ghosts);
        previewBox = box;
        stale = true;
    }

    public static long lastChooseNanos() { return lastChooseNanos; }

    /** Drop everything instantly. */
    static void clear() {
        outlines = List.of();
        boxes = List.of();
        // Clear the ghost layer too.
        if (drewGhosts) GhostRenderer.show(List.of());
        drewGhosts = false;
        stale = true;
    }

    /** Recompute the cached geometry - but only when it could have changed (see class doc). */
    static void tick(Minecraft mc) {
        if (mc.player == null) return;
        BlockPos at = mc.player.blockPosition();
        // Recomputes only when stale or after moving at least MOVE_STEP. Example: moving 2 blocks
        // in x and 2 in z (distance 4) triggers a recompute.
        if (!stale && at.distManhattan(chosenAt) < MOVE_STEP) return;
        stale = false;
        chosenAt = at;
        long t0 = System.nanoTime();
        choose(at);
        lastChooseNanos = System.nanoTime() - t0;
    }

    /** A scannable section with its squared distance to the player. */
    private record Near(Projection p, Projection.Section s, double d) {}

    private static void choose(BlockPos at) {
        List<Projection> visible = Projections.visible();
        Projection focus = Projections.focus();
        List<Box> nextBoxes = new ArrayList<>();
        // Per-block queries are the renderer's heavy loop (a big template is hundreds of
        // thousands of positions), so work in whole sections: rank every section with something
        // to show by distance to the player, and only expand the nearest.
        List<Near> near = new ArrayList<>();
        boolean extra = Projections.showExtra();
        for (Projection p : visible) {
            // Every visible projection gets a box, even when it has nothing to show.
            nextBoxes.add(new Box(p.transform.origin(), p.transform.maxCorner(), p == focus));
            for (Projection.Section s : p.sectionList) {
                // Sections with nothing drawable are never ranked. Extra blocks count only while
                // showExtra is on.
                if (s.missing <= 0 && s.wrong <= 0 && !(extra && s.extra > 0)) continue;
                near.add(new Near(p, s, Projections.distSq(s.key, at)));
            }
        }
        near.sort(java.util.Comparator.comparingDouble(Near::d));

        List<GhostRenderer.Ghost> ghosts = new ArrayList<>();
        List<Outline> lines = new ArrayList<>();
        Match[] matches = Match.values();
        for (Near n : near) {
            // Both limits reached: the rest are farther away - stop scanning.
            boolean ghostsFull = ghosts.size() >= GhostRenderer.MAX_GHOSTS;
            boolean linesFull = lines.size() >= MAX_OUTLINES;
            // near is sorted by distance, so once both lists are full every later section is
            // farther. A list can overshoot its cap inside one section; the trim below handles
            // that.
            if (ghostsFull && linesFull) break;
            Projection p = n.p();
            Projection.Section s = n.s();
            // Expand only sections that can still feed a list that isn't full.
            boolean wantGhosts = !ghostsFull && s.missing > 0;
            boolean wantLines = !linesFull && (s.wrong > 0 || extra && s.extra > 0);
            if (!wantGhosts && !wantLines) continue;
            for (int k = 0; k < s.indices.length; k++) {
                byte b = s.match[k];
                // Unknown and matching positions never draw anything.
                if (b == Projection.UNKNOWN || b == Match.MATCH.ordinal()) continue;
                int i = s.indices[k];
                if (!Projections.layerShows(p, focus, p.localY(i))) continue;
                Match m = matches[b];
                if (m == Match.MISSING) {
                    if (wantGhosts) ghosts.add(new GhostRenderer.Ghost(p.worldPos(i), p.expected(i)));
                } else if (wantLines && (m != Match.EXTRA || extra)) {
                    int color = switch (m) {
                        case WRONG_BLOCK -> WRONG_BLOCK;
                        case WRONG_STATE -> WRONG_STATE;
                        default -> EXTRA;
                    };
                    lines.add(new Outline(p.worldPos(i), color));
                }
            }
        }
        // Sort within the scanned sections only, then cap, so the nearest always make the cut.
        // Faces shared between full-cube ghosts are then hidden (see cullSharedFaces).
        ghosts.sort(java.util.Comparator.comparingDouble(g -> g.pos().distSqr(at)));
        if (ghosts.size() > GhostRenderer.MAX_GHOSTS) ghosts = ghosts.subList(0, GhostRenderer.MAX_GHOSTS);
        lines.sort(java.util.Comparator.comparingDouble(o -> o.pos().distSqr(at)));
        if (lines.size() > MAX_OUTLINES) lines = lines.subList(0, MAX_OUTLINES);
        // Preview ghosts go first; real ghosts fill what is left of the cap.
        ghosts = cullSharedFaces(ghosts);
        if (!previewGhosts.isEmpty()) {
            List<GhostRenderer.Ghost> all = new ArrayList<>(previewGhosts);
            // Example: 300 preview ghosts leave room for at most 1700 real ones. With 2000 or more
            // previews, no real ghosts are added, and the previews themselves are not capped.
            all.addAll(ghosts.subList(0, Math.max(0, Math.min(ghosts.size(), GhostRenderer.MAX_GHOSTS - previewGhosts.size()))));
            ghosts = all;
        }
        if (previewBox != null) nextBoxes.add(previewBox);
        // Upload while there are ghosts, and once more to clear the last drawn set.
        if (!ghosts.isEmpty() || drewGhosts) GhostRenderer.show(ghosts);
        drewGhosts = !ghosts.isEmpty();
        // Published as unmodifiable copies, so collect() never sees a list that is still changing.
        outlines = List.copyOf(lines);
        boxes = List.copyOf(nextBoxes);
    }

    /**
     * Marks the faces shared between two full-cube ghosts as hidden, so buried faces are not
     * drawn. Only the six neighbour positions are tested.
     */
    static List<GhostRenderer.Ghost> cullSharedFaces(List<GhostRenderer.Ghost> ghosts) {
        it.unimi.dsi.fastutil.longs.LongOpenHashSet cubes = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
        for (GhostRenderer.Ghost g : ghosts)
            // Only blocks whose shape is the whole cell hide a neighbour's face.
            if (g.state().isCollisionShapeFullBlock(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO))
                cubes.add(g.pos().asLong());
        List<GhostRenderer.Ghost> out = new ArrayList<>(ghosts.size());
        for (GhostRenderer.Ghost g : ghosts) {
            int hidden = 0;
            long at = g.pos().asLong();
            if (cubes.contains(at)) for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values())
                if (cubes.contains(BlockPos.offset(at, d))) hidden |= 1 << d.ordinal();
            // Ghosts with no hidden face are passed through unchanged.
            out.add(hidden == 0 ? g : new GhostRenderer.Ghost(g.pos(), g.state(), hidden));
        }
        return out;
    }

    /**
     * The outline cube, inflated so its planes sit a hair off the block face: flush, they
     * z-fight the textured block.
     */
    private static final net.minecraft.world.phys.shapes.VoxelShape CUBE =
            net.minecraft.world.phys.shapes.Shapes.create(new net.minecraft.world.phys.AABB(0, 0, 0, 1, 1, 1).inflate(0.004));

    /** Draw the cached geometry now - cheap, runs every frame. */
    private static void collect(LevelRenderContext ctx) {
        // One volatile read each: the tick swaps these references.
        List<Outline> lines = outlines;
        List<Box> all = boxes;
        var pose = ctx.poseStack();
        // Without a pose stack nothing can be submitted this frame.
        if ((lines.isEmpty() && all.isEmpty()) || pose == null) return;
        Vec3 cam = ctx.levelState().cameraRenderState.pos;
        for (Outline o : lines) {
            pose.pushPose();
            // Geometry is positioned relative to the camera.
            pose.translate(o.pos().getX() - cam.x, o.pos().getY() - cam.y, o.pos().getZ() - cam.z);
            ctx.submitNodeCollector().submitShapeOutline(pose, CUBE,
                    RenderTypes.linesTranslucent(), o.color(), 2.5f, false);
            pose.popPose();
        }
        for (Box b : all) {
            // Corners are inclusive, hence the + 1. Example: min x 0 and max x 4 give a box 5
            // blocks wide.
            net.minecraft.world.phys.shapes.VoxelShape shape = net.minecraft.world.phys.shapes.Shapes.create(
                    new net.minecraft.world.phys.AABB(0, 0, 0,
                            b.max().getX() - b.min().getX() + 1, b.max().getY() - b.min().getY() + 1, b.max().getZ() - b.min().getZ() + 1)
                    // Slightly inflated so the box does not z-fight the blocks it frames.
                    .inflate(0.01));
            pose.pushPose();
            pose.translate(b.min().getX() - cam.x, b.min().getY() - cam.y, b.min().getZ() - cam.z);
            ctx.submitNodeCollector().submitShapeOutline(pose, shape,
                    RenderTypes.linesTranslucent(), b.focus() ? BOX_FOCUS : BOX, b.focus() ? 2.0f : 1.5f, false);
            pose.popPose();
        }
    }
}
