package com.prototype.client.projection;

import com.mojang.blaze3d.platform.Transparency;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Quadrant;
import com.prototype.Prototype;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.SubmitRenderPhases;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.feature.BlockModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.cuboid.CuboidFace;
import net.minecraft.client.resources.model.cuboid.FaceBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Draws the projection in-world: translucent ghost blocks, submitted through the
 * ordinary block-model submit. Blocks whose model draws nothing get a stand-in built
 * from their shape.
 */
public final class GhostRenderer {

    /**
     * A ghost to draw. {@code hiddenFaces} is a bit mask over {@link Direction#ordinal()}
     * of the faces not to draw. Zero draws the whole block.
     */
    public record Ghost(BlockPos pos, BlockState state, int hiddenFaces) {
        /** A ghost drawn whole. */
        public Ghost(BlockPos pos, BlockState state) {
            this(pos, state, 0);
        }
    }

    /** A part with the faces on the masked sides left out. */
    private record Culled(BlockStateModelPart part, int hiddenFaces) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            // Only the per-side lists are masked; the null side always draws. Hiding DOWN (ordinal
            // 0) and UP (ordinal 1) takes mask 0b11 = 3.
            return side != null && (hiddenFaces & (1 << side.ordinal())) != 0 ? List.of() : part.getQuads(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return part.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return part.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return part.materialFlags();
        }
    }

    /**
     * A translucent part built from a block's shape, for blocks whose model draws nothing.
     * Faces on the block boundary are cull faces; the rest are unculled.
     */
    private record StandIn(
            List<BakedQuad> unculled,
            Map<Direction, List<BakedQuad>> culled,
            Material.Baked particleMaterial,
            int materialFlags) implements BlockStateModelPart {

        private static final int MAX_BOXES = 8;

        // Bakes without interning anything.
        private static final ModelBaker.Interner AS_IS = new ModelBaker.Interner() {
            public Vector3fc vector(Vector3fc v) {
                return v;
            }

            public BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo info) {
                return info;
            }
        };

        private static final ModelState UNTURNED = new ModelState() {};

        static StandIn of(BlockState state, Material.Baked particle) {
            List<AABB> boxes;
            try {
                VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                // An empty shape draws as a full cube, so shapeless blocks still show.
                boxes = shape.isEmpty() ? List.of(new AABB(0, 0, 0, 1, 1, 1)) : shape.toAabbs();
                if (boxes.size() > MAX_BOXES) boxes = List.of(shape.bounds());
            } catch (RuntimeException e) {
                // Some shapes refuse to resolve without a real world; a cube beats a crash.
                boxes = List.of(new AABB(0, 0, 0, 1, 1, 1));
            }

            // Water quads take tint index 0, so they pick up WATER_TINTS; all others are
            // untinted.
            int tint = state.getBlock() instanceof LiquidBlock
                    && state.getFluidState().is(FluidTags.WATER) ? 0 : -1;
            // One material serves every quad: the given sprite, translucent, with the tint chosen
            // above.
            BakedQuad.MaterialInfo base = BakedQuad.MaterialInfo.of(particle, Transparency.TRANSLUCENT, tint, null, 0);

            List<BakedQuad> unculled = new ArrayList<>();
            Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

            for (AABB b : boxes) {
                // Shape units 0..1 become model units 0..16: a bottom slab's top at 0.5 becomes 8.
                Vector3f from = new Vector3f((float) b.minX * 16f, (float) b.minY * 16f, (float) b.minZ * 16f);
                Vector3f to = new Vector3f((float) b.maxX * 16f, (float) b.maxY * 16f, (float) b.maxZ * 16f);
                for (Direction d : Direction.values()) {
                    BakedQuad q = FaceBakery.bakeQuad(AS_IS, from, to, uv(from, to, d), Quadrant.R0, base, d, UNTURNED, null);
                    // Cull-faced only where this box really meets the block boundary. A slab's
                    // side inside the cell is not a neighbouring cube face, and must not disappear.
                    boolean onEdge = switch (d) {
                        // For a bottom slab, 0 to 0.5 high, five faces are cull faces and the top
                        // at 8 is unculled.
                        case DOWN -> b.minY <= 0.0;
                        case UP -> b.maxY >= 1.0;
                        case NORTH -> b.minZ <= 0.0;
                        case SOUTH -> b.maxZ >= 1.0;
                        case WEST -> b.minX <= 0.0;
                        case EAST -> b.maxX >= 1.0;
                    };
                    if (onEdge) {
                        culled.computeIfAbsent(d, k -> new ArrayList<>()).add(q);
                    } else {
                        unculled.add(q);
                    }
                }
            }
            return new StandIn(List.copyOf(unculled), culled, particle, base.flags());
        }

        private static CuboidFace.UVs uv(Vector3f from, Vector3f to, Direction d) {
            return switch (d) {
                // Each face takes its UVs from the two axes it spans, flipped so it reads as on a
                // cube. A full cube gives (0, 0, 16, 16) on every face.
                case DOWN -> new CuboidFace.UVs(from.x(), 16f - to.z(), to.x(), 16f - from.z());
                case UP -> new CuboidFace.UVs(from.x(), from.z(), to.x(), to.z());
                case NORTH -> new CuboidFace.UVs(16f - to.x(), 16f - to.y(), 16f - from.x(), 16f - from.y());
                case SOUTH -> new CuboidFace.UVs(from.x(), 16f - to.y(), to.x(), 16f - from.y());
                case WEST -> new CuboidFace.UVs(from.z(), 16f - to.y(), to.z(), 16f - from.y());
                case EAST -> new CuboidFace.UVs(16f - to.z(), 16f - to.y(), 16f - from.z(), 16f - from.y());
            };
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            // Unculled quads come only with the null side. Each face list comes only with its own
            // side, where neighbours may cull it.
            return side == null ? unculled : culled.getOrDefault(side, List.of());
        }

        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }
    }

    /** The stand-in texture, looked up in the block atlas. */
    private static Material.Baked standInMaterial() {
        return new Material.Baked(
                Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(STAND_IN),
                false);
    }

    private static final Identifier STAND_IN = Prototype.id("block/stand_in");

    /** Whether none of the parts has any quads. */
    private static boolean drawsNothing(List<BlockStateModelPart> parts) {
        for (BlockStateModelPart p : parts) {
            if (!p.getQuads(null).isEmpty()) return false;
            for (Direction d : Direction.values()) if (!p.getQuads(d).isEmpty()) return false;
        }
        return true;
    }

    // Per state: the stand-in parts for a model that draws nothing, or DRAWS for one that
    // draws. Cleared whenever the model set changes.
    private static final Map<BlockState, List<BlockStateModelPart>> standIns = new IdentityHashMap<>();

    /** What the cache stores for a block whose own model draws. */
    private static final List<BlockStateModelPart> DRAWS = List.of();

    /** The model set the table was built against - drop it the moment the resources change. */
    private static @Nullable BlockStateModelSet standInsFor;

    /** Tints for water stand-ins: index 0 is the water colour. */
    private static final int[] WATER_TINTS = {
            0xff3f76e4, -1, -1, -1, -1, -1, -1, -1
    };

    /** The most ghosts drawn in one frame. */
    public static final int MAX_GHOSTS = 2_000;

    /** Deep enough to read the form of the building, faint enough to keep reading the world through. */
    static final int ALPHA = 110;

    /** No tint on any index. */
    private static final int[] WHITE_TINTS = {-1, -1, -1, -1, -1, -1, -1, -1};

    /** The ghosts this frame draws; swapped wholesale, so collection takes one value. */
    private static volatile List<Ghost> ghosts = List.of();

    /** The last collection's cost in nanoseconds, for the debug line. */
    private static volatile long lastSubmitNanos;

    private GhostRenderer() {}

    /** True when {@code state} is drawn with a stand-in rather than its own model. */
    public static boolean isStandIn(BlockState state) {
        List<BlockStateModelPart> s = standIns.get(state);
        return s != null && s != DRAWS;
    }

    public static void register() {
        LevelRenderEvents.COLLECT_SUBMITS.register(GhostRenderer::collect);
    }

    public static void show(List<Ghost> list) {
        // Copied, so later changes to the caller's list never reach a frame. A null element throws
        // here.
        ghosts = List.copyOf(list);
    }

    /** How long the last collection took, in nanoseconds. */
    public static long lastSubmitNanos() {
        return lastSubmitNanos;
    }

    private static void collect(LevelRenderContext ctx) {
        List<Ghost> list = ghosts;
        PoseStack pose = ctx.poseStack();
        // With nothing to draw or no pose, the timing keeps its last value.
        if (list.isEmpty() || pose == null) return;

        long t0 = System.nanoTime();
        Vec3 cam = ctx.levelState().cameraRenderState.pos;
        BlockStateModelSet models =
                Minecraft.getInstance().getModelManager().getBlockStateModelSet();

        // Rebuilt per resource reload - never served from before it.
        if (models != standInsFor) {
            // Entries come back one by one as states are drawn again.
            standIns.clear();
            standInsFor = models;
        }

        // One source per frame, reseeded for every ghost.
        RandomSource random = RandomSource.create();
        int color = ARGB.color(ALPHA, 255, 255, 255);

        int n = 0;
        for (Ghost g : list) {
            // n counts before the test, so exactly MAX_GHOSTS are submitted at most.
            if (n++ >= MAX_GHOSTS) break;
            List<BlockStateModelPart> parts = new ArrayList<>();
            // Seeded from the position like chunk baking, so model variants land where
            // the real block's would.
            random.setSeed(g.state().getSeed(g.pos()));
            BlockStateModel model = models.get(g.state());
            model.collectParts(random, parts);

            // A model that draws nothing is replaced by a stand-in built from its shape;
            // liquids keep their own particle texture.
            List<BlockStateModelPart> collected = parts;
            // collected is a final alias for the lambda, since parts is reassigned below.
            List<BlockStateModelPart> standIn = standIns.computeIfAbsent(g.state(),
                    s -> drawsNothing(collected)
                            ? List.of(StandIn.of(s, s.getBlock() instanceof LiquidBlock
                                    ? model.particleMaterial() : standInMaterial()))
                            : DRAWS);
            if (standIn != DRAWS) {
                // A copy, because replaceAll below must not write into the cached immutable list.
                parts = new ArrayList<>(standIn);
            }
            if (g.hiddenFaces() != 0) {
                parts.replaceAll(p -> new Culled(p, g.hiddenFaces()));
            }

            pose.pushPose();
            // Camera-relative, so positions stay small and float precision holds far from the
            // origin.
            pose.translate(g.pos().getX() - cam.x, g.pos().getY() - cam.y, g.pos().getZ() - cam.z);
            // The pose is mutated by the next ghost, so the node must own a copy.
            PoseStack.Pose at = new PoseStack.Pose();
            at.set(pose.last());
            ctx.submitNodeCollector().submitCustom(
                    SubmitRenderPhases.TRANSLUCENT_BLOCKS_AND_ITEMS,
                    new BlockModelFeatureRenderer.Submit(at,
                            RenderTypes.translucentMovingBlock(),
                            parts,
                            // Water stand-ins carry tint index 0 and need the water colour.
                            standIn != DRAWS && g.state().getFluidState().is(FluidTags.WATER)
                                    ? WATER_TINTS : WHITE_TINTS,
                            15728880, OverlayTexture.NO_OVERLAY,
                            color, null));
            pose.popPose();
        }
        // Covers collection and submission only, not the drawing itself.
        lastSubmitNanos = System.nanoTime() - t0;
    }
}
