package com.prototype.server;

import com.prototype.Prototype;
import com.prototype.block.Placeholders;
import com.prototype.core.ReasonCode;
import com.prototype.core.litematic.LitematicBits;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.placement.Placements;
import com.prototype.template.Litematic;
import com.prototype.template.Templates;
import com.prototype.template.Transform;
import com.prototype.world.WorkshopLevels;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Actions on shown builds: show, move, turn, mirror, move-to, remove, set
 * and copy, plus merging - and broadcasting the result. Every action is a
 * {@link com.prototype.placement.Placements} transform.
 */
public final class PlacementService {

	/** Maximum distance in blocks at which players may interact with a shown build. */
	static final int REACH = 64;

	private final PrototypeServer s;
	private final Placements placements;
	private final Views views;

	PlacementService(final PrototypeServer s, final Placements placements, final Views views) {
		this.s = s;
		this.placements = placements;
		this.views = views;
	}

	/** The persistent placement store. */
	public Placements store() {
		return placements;
	}

	/** The persistent per-player visibility settings. */
	public Views views() {
		return views;
	}

	/**
	 * Sets one of the sender's builds hidden or quiet. Unknown ids are
	 * ignored. An unwritable settings file is logged, not fatal.
	 */
	public void view(final ServerPlayer p, final Payloads.PlacementView v) {
		// Views are only stored for builds that exist.
		if (!s.benches().said(p) || placements.get(v.id()).isEmpty()) return;
		try {
			views.set(p.getUUID(), v.id(), v.hidden(), v.quiet());
		} catch (final IOException e) {
			s.journal().emit("view.io_error", l -> l.str("player", p.getUUID().toString()).str("error", e.toString()));
		}
	}

	/** The hidden and quiet builds of a player, pruned to builds that still exist. */
	public Payloads.ViewState viewPayload(final ServerPlayer p) {
		try {
			// This prunes every player's settings, not just this player's.
			views.retain(id -> placements.get(id).isPresent());
		} catch (final IOException e) {
			s.journal().emit("view.io_error", l -> l.str("error", e.toString()));
		}
		final Views.View v = views.of(p.getUUID());
		return new Payloads.ViewState(List.copyOf(v.hidden()), List.copyOf(v.quiet()));
	}

	/** The wire form of all shown builds. */
	public Payloads.PlacementList listPayload() {
		final List<Payloads.PlacementEntry> list = new ArrayList<>();
		for (final Placements.Placement p : placements.all())
			list.add(new Payloads.PlacementEntry(p.id(), p.templateId(), p.dimension(), p.origin(), p.turns(), p.mirror()));
		return new Payloads.PlacementList(list);
	}

	/** Sends the list to every player the benches allow. */
	void broadcast() {
		final Payloads.PlacementList list = listPayload();
		for (final ServerPlayer p : s.server().getPlayerList().getPlayers()) {
			if (s.benches().said(p)) Net.send(p, list);
		}
	}

	/** A template was deleted: its shown builds vanish with it. */
	void templateDeleted(final int templateId) {
		try {
			// Broadcast only when at least one build was removed.
			if (placements.removeTemplate(templateId)) broadcast();
		} catch (final IOException e) {
			s.journal().emit("placement.io_error", l -> l.str("error", e.toString()));
		}
	}

	/**
	 * Handles a show/move/turn/mirror/move-to/remove/set/copy action. Returns
	 * null on success or the refusal reason, which is also sent to the player.
	 * Nothing is allowed inside the workshop.
	 */
	public @Nullable ReasonCode act(final ServerPlayer p, final Payloads.PlacementAct a) {
		// This refusal returns before the ActFail send below, so the player is not told.
		if (!s.benches().said(p)) return ReasonCode.NOT_ALLOWED;
		ReasonCode why;
		try {
			if (WorkshopLevels.isWorkshop(p.level())) {
				why = ReasonCode.IN_WORKSHOP;
			} else {
				why = switch (a.op()) {
				case SHOW -> show(p, a.templateId());
				// Each axis offset is limited on its own, and the player's position is not
				// checked. For example, (64, 64, 64) passes and 65 on any axis is refused.
				case MOVE -> Math.abs(a.dx()) > REACH || Math.abs(a.dy()) > REACH || Math.abs(a.dz()) > REACH
					? ReasonCode.TOO_FAR
					: change(a.id(), pl -> pl.moved(pl.origin().offset(a.dx(), a.dy(), a.dz())));
				case TURN -> change(a.id(), Placements.Placement::turned);
				case MIRROR -> change(a.id(), Placements.Placement::mirrored);
				// Measured from the player to the centre of the target block.
				case MOVE_TO -> p.position().distanceTo(Vec3.atCenterOf(a.pos())) > REACH
					? ReasonCode.TOO_FAR
					: change(a.id(), pl -> pl.dimension() == p.level().dimension() ? pl.moved(a.pos()) : null);
				case REMOVE -> placements.remove(a.id()) ? null : ReasonCode.NO_SUCH_PLACEMENT;
				case SET -> {
					final Optional<Placements.Placement> pl = placements.get(a.id());
					if (pl.isEmpty()) yield ReasonCode.NO_SUCH_PLACEMENT;
					// For SET and COPY, dx and dy carry the turns and mirror. Reach is measured
					// against the box at its new place and orientation.
					final ReasonCode far = inReach(p, pl.get(), a.pos(), a.dx(), a.dy());
					if (far != null) yield far;
					placements.put(pl.get().placed(a.pos(), a.dx(), a.dy()));
					yield null;
				}
				case COPY -> {
					final Optional<Placements.Placement> pl = placements.get(a.id());
					if (pl.isEmpty()) yield ReasonCode.NO_SUCH_PLACEMENT;
					// The copy must land within reach of the player.
					final ReasonCode far = inReach(p, pl.get(), a.pos(), a.dx(), a.dy());
					if (far != null) yield far;
					// The copy keeps the source template and dimension and names the acting player
					// as its adder.
					placements.add(pl.get().templateId(), pl.get().dimension(), a.pos(), a.dx(), a.dy(), p.getPlainTextName());
					yield null;
				}
				};
			}
		} catch (final IOException e) {
			s.journal().emit("placement.io_error", l -> l.str("player", p.getUUID().toString()).str("error", e.toString()));
			Prototype.LOGGER.error("Prototype could not save placements", e);
			why = ReasonCode.TEMPLATE_IO;
		}
		// A success goes to every allowed player. A refusal reaches only the acting player.
		if (why == null) {
			broadcast();
			// The event is named after the operation, for example "placement.move_to".
			s.journal().emit("placement." + a.op().name().toLowerCase(Locale.ROOT),
				l -> l.str("player", p.getUUID().toString()).num("id", a.id()));
		} else {
			Net.send(p, new Payloads.ActFail(why.name()));
		}
		return why;
	}

	/** Shows a template: at its anchor in its source dimension, else at the player. */
	private @Nullable ReasonCode show(final ServerPlayer p, final int templateId) throws IOException {
		final Optional<Templates.Info> info = s.templates().store().get(templateId);
		if (info.isEmpty()) return ReasonCode.NO_SUCH_TEMPLATE;
		// The anchor is used only in the template's source dimension. The build is always added in
		// the player's dimension.
		final BlockPos origin = info.get().source() == p.level().dimension() ? info.get().anchor() : p.blockPosition();
		placements.add(templateId, p.level().dimension(), origin, p.getPlainTextName());
		return null;
	}

	/**
	 * Whether the player is in the build's dimension and within reach of its
	 * box at {@code origin} with the given orientation.
	 */
	private @Nullable ReasonCode inReach(final ServerPlayer p, final Placements.Placement pl, final BlockPos origin, final int turns, final int mirror) {
		// Another dimension counts as out of reach.
		if (pl.dimension() != p.level().dimension()) return ReasonCode.TOO_FAR;
		final Optional<Templates.Info> info = s.templates().store().get(pl.templateId());
		if (info.isEmpty()) return ReasonCode.NO_SUCH_TEMPLATE;
		final Transform t = Transform.of(info.get().sizeX(), info.get().sizeY(), info.get().sizeZ(),
			Transform.rotation(turns), Transform.mirror(mirror), origin);
		final BlockPos lo = t.origin();
		final BlockPos hi = t.maxCorner();
		// Distance from the player to the box, zero inside it.
		final Vec3 at = p.position();
		// The box covers blocks lo..hi inclusive, so its far face is at hi + 1. For example, lo.x
		// = 10, hi.x = 12 and a player at x = 20 give 20 - 13 = 7. Both terms go negative inside
		// the box, so the distance is 0 there.
		final double dx = Math.max(0, Math.max(lo.getX() - at.x, at.x - (hi.getX() + 1)));
		final double dy = Math.max(0, Math.max(lo.getY() - at.y, at.y - (hi.getY() + 1)));
		final double dz = Math.max(0, Math.max(lo.getZ() - at.z, at.z - (hi.getZ() + 1)));
		// Squared distances are compared, so no square root is needed.
		return dx * dx + dy * dy + dz * dz > (double) REACH * REACH ? ReasonCode.TOO_FAR : null;
	}

	/**
	 * Merges shown builds in the player's dimension into a new template. Builds
	 * are merged in the given order, so a later build overwrites an earlier one
	 * where they overlap, except that construction placeholders only fill air.
	 * The donors are removed and one placement of the result is left in their
	 * place. The merged file is written before the donors are removed.
	 */
	public @Nullable ReasonCode merge(final ServerPlayer p, final Payloads.PlacementMerge m) {
		if (!s.benches().said(p)) return ReasonCode.NOT_ALLOWED;
		ReasonCode why;
		Templates.Info made = null;
		try {
			if (WorkshopLevels.isWorkshop(p.level())) {
				why = ReasonCode.IN_WORKSHOP;
			} else {
				final List<Placements.Placement> picked = new ArrayList<>();
				// First-occurrence order is kept, because it decides which build wins where builds
				// overlap.
				for (final int id : new LinkedHashSet<>(m.ids())) { // duplicate ids count once
					final Optional<Placements.Placement> pl = placements.get(id);
					if (pl.isPresent() && pl.get().dimension() == p.level().dimension()) picked.add(pl.get());
				}
				// Every distinct requested id must resolve.
				if (picked.size() < 2 || picked.size() != new HashSet<>(m.ids()).size()) {
					why = ReasonCode.MERGE_NEEDS_TWO;
				} else {
					final MergeResult r = compose(p, picked, m.name());
					why = r.why();
					made = r.info();
				}
			}
		} catch (final IOException e) {
			s.journal().emit("placement.io_error", l -> l.str("player", p.getUUID().toString()).str("error", e.toString()));
			Prototype.LOGGER.error("Prototype could not merge shown builds", e);
			why = ReasonCode.TEMPLATE_IO;
		}
		if (why == null && made != null) {
			final Templates.Info info = made;
			s.templates().listChanged(); // the library now holds a new template
			broadcast();
			s.journal().emit("placement.merged", l -> l.str("player", p.getUUID().toString())
				.num("template", info.id()).num("count", new HashSet<>(m.ids()).size()).num("blocks", info.blocks()));
		} else if (why != null) {
			Net.send(p, new Payloads.ActFail(why.name()));
		}
		return why;
	}

	/** The merged template or the refusal (exactly one non-null). */
	private record MergeResult(@Nullable ReasonCode why, Templates.@Nullable Info info) {}

	/** Composes, saves and places the merged template. */
	private MergeResult compose(final ServerPlayer p, final List<Placements.Placement> picked, final String rawName) throws IOException {
		final Registry<Block> blocks = p.level().registryAccess().lookupOrThrow(Registries.BLOCK);
		final List<Litematic.Region> regions = new ArrayList<>();
		final List<Transform> transforms = new ArrayList<>();
		// Set on the first pass of the loop. At least two builds are picked, so both are non-null
		// afterwards.
		BlockPos min = null;
		BlockPos max = null;
		for (final Placements.Placement pl : picked) {
			final Litematic.Region r = s.templates().store().read(pl.templateId(), blocks);
			final Transform t = Transform.of(r, Transform.rotation(pl.turns()), Transform.mirror(pl.mirror()), pl.origin());
			regions.add(r);
			transforms.add(t);
			min = min == null ? t.origin() : BlockPos.min(min, t.origin());
			max = max == null ? t.maxCorner() : BlockPos.max(max, t.maxCorner());
		}
		// Long arithmetic avoids int overflow, and +1 makes the bounds inclusive. For example, min
		// x = -3 and max x = 4 give a width of 8.
		final long sx = (long) max.getX() - min.getX() + 1;
		final long sy = (long) max.getY() - min.getY() + 1;
		final long sz = (long) max.getZ() - min.getZ() + 1;
		// maxTemplateBlocks is an int, so passing this check keeps the volume within int range for
		// the casts below.
		if (sx * sy * sz > s.config().maxTemplateBlocks()) return new MergeResult(ReasonCode.TOO_BIG, null);

		String name = Templates.cleanName(rawName);
		if (name == null) {
			final String first = s.templates().store().get(picked.getFirst().templateId()).map(Templates.Info::name).orElse("Merged");
			name = Templates.cleanName(first.length() > 39 ? first.substring(0, 39) + " (merged)" : first + " (merged)");
		}

		final BlockState air = Blocks.AIR.defaultBlockState();
		final BlockState[] states = new BlockState[(int) (sx * sy * sz)];
		Arrays.fill(states, air);
		// Later regions overwrite earlier ones; construction placeholders only fill air.
		for (int k = 0; k < regions.size(); k++) {
			final Litematic.Region r = regions.get(k);
			final Transform t = transforms.get(k);
			for (int y = 0; y < r.sizeY(); y++)
			for (int z = 0; z < r.sizeZ(); z++)
			for (int x = 0; x < r.sizeX(); x++) {
				final BlockState st = r.get(x, y, z);
				// Air in a region never clears what an earlier region placed.
				if (st.isAir()) continue;
				final BlockPos w = t.target(x, y, z).subtract(min);
				final int at = LitematicBits.index(w.getX(), w.getY(), w.getZ(), (int) sx, (int) sz);
				// A placeholder loses to any non-air block already in the cell, including an
				// earlier placeholder. A real block overwrites anything.
				if (Placeholders.isConstruction(st) && !states[at].isAir()) continue;
				// The state is turned and mirrored to match the placement.
				states[at] = t.state(st);
			}
		}

		// Block entities move with their blocks: dropped where the merged cell
		// is air, and a later entry replaces an earlier one at the same cell.
		final List<CompoundTag> bes = new ArrayList<>();
		for (int k = 0; k < regions.size(); k++) {
			final Transform t = transforms.get(k);
			for (final CompoundTag be : regions.get(k).blockEntities()) {
				// A missing coordinate counts as 0.
				final BlockPos w = t.target(be.getIntOr("x", 0), be.getIntOr("y", 0), be.getIntOr("z", 0)).subtract(min);
				// Entries that land outside the merged box are skipped.
				if (w.getX() < 0 || w.getY() < 0 || w.getZ() < 0 || w.getX() >= sx || w.getY() >= sy || w.getZ() >= sz) continue;
				final BlockState here = states[LitematicBits.index(w.getX(), w.getY(), w.getZ(), (int) sx, (int) sz)];
				// Also dropped where a later build put another block over its own.
				if (here.isAir() || here != t.state(regions.get(k).get(be.getIntOr("x", 0), be.getIntOr("y", 0), be.getIntOr("z", 0)))) continue;
				// This keeps at most one entry per cell, the latest one.
				bes.removeIf(old -> old.getIntOr("x", -1) == w.getX()
					&& old.getIntOr("y", -1) == w.getY()
					&& old.getIntOr("z", -1) == w.getZ());
				// A copy is taken so the source region's tags stay unchanged.
				final CompoundTag moved = be.copy();
				moved.putInt("x", w.getX());
				moved.putInt("y", w.getY());
				moved.putInt("z", w.getZ());
				bes.add(moved);
			}
		}

		final Litematic.Region merged = Litematic.region(name, (int) sx, (int) sy, (int) sz, states, bes);
		// The merged template is saved before the donor placements are removed.
		final Templates.Info info = s.templates().store().save(merged, name, p.getPlainTextName(), p.getUUID(), 0, p.level().dimension(), min);
		// Broadcast by the caller.
		placements.removeAll(picked.stream().map(Placements.Placement::id).toList());
		// No turn or mirror is applied, because the merged blocks are already transformed. The box
		// minimum is both the anchor and the new origin.
		placements.add(info.id(), p.level().dimension(), min, p.getPlainTextName());
		return new MergeResult(null, info);
	}

	/**
	 * Applies a transform to one shown build: a null result is refused as too
	 * far, a missing id is {@link ReasonCode#NO_SUCH_PLACEMENT}.
	 */
	private @Nullable ReasonCode change(final int id, final Function<Placements.Placement, Placements.@Nullable Placement> how) throws IOException {
		final Optional<Placements.Placement> pl = placements.get(id);
		if (pl.isEmpty()) return ReasonCode.NO_SUCH_PLACEMENT;
		final Placements.Placement next = how.apply(pl.get());
		// A transform returns null to refuse, as MOVE_TO does across dimensions.
		if (next == null) return ReasonCode.TOO_FAR;
		placements.put(next);
		return null;
	}

	/** Streams a template's file to a player, as wire chunks. A missing template is skipped. */
	public void sendTemplate(final ServerPlayer p, final int id) {
		// Disallowed players and unknown ids get no reply.
		if (!s.benches().said(p)) return;
		final Optional<Templates.Info> info = s.templates().store().get(id);
		if (info.isEmpty()) return;
		final byte[] bytes;
		try {
			// The whole file is held in memory while it is split.
			bytes = Files.readAllBytes(s.templates().store().path(id));
		} catch (final IOException e) {
			s.journal().emit("template.send_error", l -> l.num("id", id).str("error", e.toString()));
			return;
		}
		for (final Payloads.TemplatePart part : parts(id, info.get().modified(), bytes)) {
			Net.send(p, part);
		}
		s.journal().emit("template.sent", l -> l.str("player", p.getUUID().toString()).num("id", id).num("bytes", bytes.length));
	}

	/** Splits a serialised template into ordered wire chunks. */
	public static List<Payloads.TemplatePart> parts(final int id, final long modified, final byte[] bytes) {
		// Each chunk is 524288 bytes, which is 512 KiB.
		final int part = Payloads.TemplatePart.PART_BYTES;
		// Ceiling division with at least one chunk, so an empty file still sends one empty part.
		// For example, 1,200,000 bytes give 3 parts: 524288, 524288 and 151424 bytes.
		final int count = Math.max(1, (bytes.length + part - 1) / part);
		final List<Payloads.TemplatePart> out = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			out.add(new Payloads.TemplatePart(id, modified, i, count, Arrays.copyOfRange(bytes, i * part, Math.min(bytes.length, (i + 1) * part))));
		}
		return out;
	}
}
