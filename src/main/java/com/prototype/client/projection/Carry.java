package com.prototype.client.projection;

import com.prototype.block.Placeholders;
import com.prototype.client.ClientSettings;
import com.prototype.client.PrototypeClient;
import com.prototype.net.Payloads;
import com.prototype.registry.PrototypeRegistry;
import com.prototype.template.Litematic;
import com.prototype.template.Transform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Carrying a projection to a new place with the square: the picked-up set follows the
 * player's aim as a preview, and putting it down sends one {@code PlacementAct SET}
 * ({@code COPY} while sneaking).
 */
public final class Carry {

	/** Bounds of the carry distance, in blocks. */
	static final double MIN_DISTANCE = 2.0;
	/**
	 * Scrolling clamps to these, so 63.5 plus one step gives 64.
	 */
	static final double MAX_DISTANCE = 64.0;

	/** Above this volume only the outline is previewed, not the ghosts. */
	static final int PREVIEW_LIMIT = 65_536;

	/**
	 * Non-null exactly while carrying; the fields below mean something only then.
	 */
	private static Payloads.@Nullable PlacementEntry carried;
	/** The carried placement's region, used for the preview. */
	private static Litematic.@Nullable Region region;
	/** Quarter turns, 0-3. */
	private static int turns;
	/** Mirror mode of the carried set. */
	private static int mirror;

	/**
	 * Blocks from the eye along the view vector to the aim point.
	 */
	private static double distance;
	/**
	 * Row of the set held at aim height, 0 to sizeY - 1.
	 */
	private static int handleY;
	/**
	 * Null until the next tick places the preview; no put-down happens while it is null.
	 */
	private static @Nullable BlockPos origin;
	/**
	 * Requires a release after each click, so the click that picks a set up cannot also put it down.
	 * Starts true so a click already held when the world loads does nothing.
	 */
	private static boolean released = true;
	/** A prompt is on screen; we have asked and are waiting, so do not ask again. */
	private static boolean asking;

	private Carry() {}

	public static boolean carrying() {
		return carried != null;
	}

	public static @Nullable String carriedName() {
		return carried == null ? null : ProjectionHud.name(carried.templateId());
	}

	public static int carriedId() {
		return carried == null ? -1 : carried.id();
	}

	static boolean holdingSquare(@Nullable LocalPlayer p) {
		return p != null && p.getMainHandItem().is(PrototypeRegistry.SQUARE);
	}

	/**
	 * Right-click hook. Returns true when it took the click.
	 */
	public static boolean use(Minecraft mc) {
		if (!holdingSquare(mc.player) || PrototypeClient.inWorkshop(mc)
				|| mc.gui.screen() != null) return false;
		// A click still held from the last one is swallowed, not passed on.
		if (!released) return true;
		released = false; // claim it so the release that satisfies it does not itself do something
		if (carried == null) return pickUp(mc);
		if (origin == null) return true; // nothing to place yet; the click is still ours
		// A copy leaves the set carried, so several copies can be put down in turn.
		if (mc.player.isShiftKeyDown()) {
			ClientPlayNetworking.send(new Payloads.PlacementAct(Payloads.PlacementOp.COPY,
				carried.id(), 0, turns, mirror, 0, origin));
			return true;
		}
		if (!ClientSettings.confirmPutDown()) {
			putDown();
		} else {
			asking = true;
			mc.gui.setScreen(new PutDownScreen(carriedName(), origin, turns, mirror));
		}
		return true;
	}

	/**
	 * The prompt's answer. Only the first answer to a prompt counts.
	 */
	static void answered(boolean yes) {
		// Ignores answers that arrive after stop() or a second answer to the same prompt.
		if (!asking) return;
		asking = false;
		if (yes) putDown();
	}

	private static void putDown() {
		var c = carried;
		var at = origin;
		if (c == null || at == null) return;
		ClientPlayNetworking.send(new Payloads.PlacementAct(Payloads.PlacementOp.SET,
			c.id(), 0, turns, mirror, 0, at));
		stop();
	}

	/**
	 * Left-click cancels the carry. Only claims the click while carrying.
	 */
	public static boolean attack() {
		if (carried == null) return false;
		stop();
		return true;
	}

	/**
	 * Scrolling while carrying moves the set one block nearer or farther, within bounds.
	 */
	public static boolean scroll(double amount) {
		if (carried == null || amount == 0 || Minecraft.getInstance().gui.screen() != null) return false;
		// Only the sign counts, so any scroll amount moves exactly one block.
		distance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance + Math.signum(amount)));
		return true;
	}

	/** Turns the carried set a quarter turn. */
	public static void turn() {
		if (carried == null) return;
		// Values stay 0 to 3: 3 turns on to 0.
		turns = (turns + 1) % 4;
		// Null also blocks put-down until tick has placed the turned set.
		origin = null; // so the preview always rebuilds
	}

	private static boolean pickUp(Minecraft mc) {
		Vec3 eye = mc.player.getEyePosition(1.0F);
		// Sets are picked from at most 64 blocks away.
		Vec3 far = eye.add(mc.player.getViewVector(1.0F).scale(64.0));
		Projection best = null;
		Vec3 hit = null;
		for (var p : Projections.visible()) {
			BlockPos lo = p.transform.origin(), hi = p.transform.maxCorner();
			// The upper corner gets + 1 so the box covers the whole of the last block.
			var h = new AABB(lo.getX(), lo.getY(), lo.getZ(),
				hi.getX() + 1, hi.getY() + 1, hi.getZ() + 1).clip(eye, far);
			// The hit nearest the eye wins when boxes overlap along the ray.
			if (h.isPresent() && (hit == null || h.get().distanceToSqr(eye) < hit.distanceToSqr(eye))) {
				best = p; hit = h.get();
			}
		}
		if (best == null) {
			mc.player.sendOverlayMessage(Component.translatable("prototype.carry.aim"));
			return true;
		}
		carried = best.placement;
		region = best.region;
		turns = best.placement.turns();
		mirror = best.placement.mirror();
		// Never nearer than the minimum distance.
		distance = Math.max(MIN_DISTANCE, hit.distanceTo(eye));
		// Hold the height you clicked at, so the set does not jump vertically to your aim.
		handleY = Math.max(0, Math.min(region.sizeY() - 1,
			(int) Math.floor(hit.y) - best.transform.origin().getY()));
		// Null forces the first tick to build the preview.
		origin = null;
		Projections.setCarried(carried.id());
		return true;
	}

	public static void stop() {
		carried = null;
		asking = false;
		region = null;
		origin = null;
		Projections.setCarried(-1);
		// Clear the carry preview.
		ProjectionRenderer.preview(List.of(), null);
	}

	/** Runs on the client tick. */
	public static void tick(Minecraft mc) {
		// Tracked even when not carrying, so the click that picks up needs a release first.
		if (!mc.options.keyUse.isDown()) released = true;
		if (carried == null) return;
		// Stop if the set is gone, in another dimension, or the square is no longer held.
		Payloads.PlacementEntry still = null;
		for (var e : Projections.placements()) {
			if (e.id() == carried.id()) { still = e; break; }
		}
		if (!holdingSquare(mc.player) || mc.level == null
				|| still == null || still.dimension() != mc.level.dimension()
				|| PrototypeClient.inWorkshop(mc)) {
			stop();
			return;
		}
		// While the answer is out, do not let the preview move under the question.
		if (asking) return;

		var r = region;
		// Built at BlockPos.ZERO only to learn the turned footprint size.
		Transform at0 = Transform.of(r, Transform.rotation(turns), Transform.mirror(mirror), BlockPos.ZERO);
		// Standing eye height is used in every pose, so sneaking for a copy does not lower the
		// aim.
		Vec3 eye = mc.player.getPosition(1.0F).add(0, mc.player.getEyeHeight(Pose.STANDING), 0);
		Vec3 aim = eye.add(mc.player.getViewVector(1.0F).scale(distance));
		// Centre the footprint on the aim, drop it to where you clicked it.
		BlockPos target = BlockPos.containing(aim).offset(
			-at0.placedSizeX() / 2, -handleY, -at0.placedSizeZ() / 2);
		if (target.equals(origin)) return; // only ever move what actually moved
		origin = target;
		preview(mc, r);
	}

	private static void preview(Minecraft mc, Litematic.Region r) {
		// The carried set's transform at the new origin.
		Transform t = Transform.of(r, Transform.rotation(turns), Transform.mirror(mirror), origin);
		var box = new ProjectionRenderer.Box(t.origin(), t.maxCorner(), true);
		// Multiplied in long so large regions cannot overflow; turning does not change the volume.
		long volume = (long) r.sizeX() * r.sizeY() * r.sizeZ();
		if (volume > PREVIEW_LIMIT) {
			ProjectionRenderer.preview(List.of(), box);
			return;
		}
		var g = t.grid();
		var ghosts = new ArrayList<GhostRenderer.Ghost>();
		for (int y = 0; y < r.sizeY(); y++)
			for (int z = 0; z < r.sizeZ(); z++)
				for (int x = 0; x < r.sizeX(); x++) {
					var s = r.get(x, y, z);
					// Blocks that place nothing get no ghost.
					if (Placeholders.wantsNothing(s)) continue;
					ghosts.add(new GhostRenderer.Ghost(
						new BlockPos(g.x(x, z), g.y(y), g.z(x, z)), t.state(s)));
				}
		// Nearest first, so the cap drops the farthest ghosts.
		BlockPos me = mc.player.blockPosition();
		ghosts.sort(Comparator.comparingDouble(gh -> gh.pos().distSqr(me)));
		// At most 2000 ghosts are shown, the nearest after the sort.
		if (ghosts.size() > GhostRenderer.MAX_GHOSTS) ghosts = new ArrayList<>(ghosts.subList(0, GhostRenderer.MAX_GHOSTS));
		// Faces shared between neighbouring ghosts are not drawn.
		ProjectionRenderer.preview(ProjectionRenderer.cullSharedFaces(ghosts), box);
	}

	public static void reset() {
		stop();
		// stop() alone leaves released as it was.
		released = true; // a world change is not a held click wanting to be honoured
	}
}
