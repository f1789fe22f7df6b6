package com.prototype.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.prototype.net.Payloads;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client copy of the server-held template library and of the selection boxes.
 *
 * The boxes are outlined in the world through the level render events: one shape outline
 * per box, no blocks.
 */
public final class ClientTemplates {

	/**
	 * Both lists are only ever replaced whole, never changed in place. A reader that keeps the
	 * reference sees one consistent list.
	 */
	private static volatile List<Payloads.TemplateEntry> list = List.of();
	private static volatile List<Payloads.Box> boxes = List.of();

	private static final int MINE = 0xFFC79AF5;    // your own box
	private static final int OTHERS = 0xFF6FB0FF;  // someone else's box

	private ClientTemplates() {}

	/** The library, by name. */
	public static List<Payloads.TemplateEntry> list() {
		return list;
	}

	/** The selection boxes of every player — including ours. */
	public static List<Payloads.Box> boxes() {
		return boxes;
	}

	static void onList(Payloads.TemplateList p) {
		list = p.templates();
	}

	static void onSelections(Payloads.Selections p) {
		boxes = p.boxes();
	}

	static void reset() {
		list = List.of();
		boxes = List.of();
	}

	/** This player's own box, or null when there is none. */
	public static Payloads.Box mine() {
		// The first box marked mine wins. An empty list gives null.
		for (Payloads.Box b : boxes) if (b.mine()) return b;
		return null;
	}

	static void register() {
		LevelRenderEvents.COLLECT_SUBMITS.register(ClientTemplates::outline);
	}

	/** Outlines every box; a box with only one corner set is drawn as that single block. */
	private static void outline(LevelRenderContext ctx) {
		// Read once, so a Selections payload arriving mid-frame cannot mix two lists in one frame.
		List<Payloads.Box> all = boxes;
		PoseStack pose = ctx.poseStack();
		if (all.isEmpty() || pose == null) return;

		Vec3 cam = ctx.levelState().cameraRenderState.pos;
		for (Payloads.Box b : all) {
			// A missing corner falls back to the other, so a half-set box draws as one block. A
			// box with neither corner is skipped.
			BlockPos a = b.a() != null ? b.a() : b.b();
			BlockPos c = b.b() != null ? b.b() : b.a();
			if (a == null) continue;
			// The corners may come in any order. From (5,70,2) and (3,64,4), min is (3,64,2) and
			// max is (5,70,4), a 3×7×3 shape.
			BlockPos min = BlockPos.min(a, c);
			BlockPos max = BlockPos.max(a, c);
			// The span of the box, grown by 0.002 so the lines sit just outside the blocks.
			VoxelShape shape = Shapes
				.create(new AABB(0, 0, 0, max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1)
					.inflate(0.002));

			pose.pushPose();
			// The shape is built at the origin and moved to the box's min corner relative to the
			// camera.
			pose.translate(min.getX() - cam.x, min.getY() - cam.y, min.getZ() - cam.z);
			ctx.submitNodeCollector().submitShapeOutline(pose, shape, RenderTypes.linesTranslucent(), b.mine() ? MINE : OTHERS, 2.5F, false);
			pose.popPose();
		}
	}
}
