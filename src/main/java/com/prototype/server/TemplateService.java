/*
 * Tracks per-player region corners on workshop plots, turns browser actions into template saves,
 * renames, deletes and pastes, and advances pastes a budgeted step per tick. A corner click or a
 * paste-log selection updates the marks map and then sync pushes every visitor of that plot the
 * full set of marks. act is the single gate for browser operations: it checks the bench,
 * dispatches, and reports any refusal to the player and the journal. paste only registers a Paste
 * in the per-plot map; tick does the block work and removes each paste when it finishes or throws.
 */
package com.prototype.server;

import com.prototype.Prototype;
import com.prototype.core.ReasonCode;
import com.prototype.core.plot.CellGrid;
import com.prototype.core.plot.PlotMapping;
import com.prototype.fence.Fence;
import com.prototype.fence.Visit;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.plot.Plot;
import com.prototype.template.Importer;
import com.prototype.template.Litematic;
import com.prototype.template.Paste;
import com.prototype.template.TemplateCapture;
import com.prototype.template.Templates;
import com.prototype.template.Transform;
import com.prototype.world.WorkshopLevels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * The template surface server side: region marks per player, the saved store, and in-flight pastes.
 */
public final class TemplateService {

	/** Budget per server tick when pasting. */
	static final int PASTE_PER_TICK = 32_768;

	/** A player's region marks on one plot; either corner may still be unset. */
	record Mark(int plotId, @Nullable BlockPos a, @Nullable BlockPos b) {
		/**
		 * Only a complete mark can be saved; an atCorner paste needs just corner a.
		 */
		boolean complete() {
			return a != null && b != null;
		}
	}

	private final PrototypeServer s;
	private final Templates templates;
	/**
	 * One mark per player UUID, tied to a single plot id; a click on another plot starts a fresh
	 * mark.
	 */
	private final Map<UUID, Mark> marks = new HashMap<>();
	/**
	 * Keyed by plot id, so at most one paste runs per plot at a time.
	 */
	private final Map<Integer, Paste> pastes = new HashMap<>();
	private final PasteLog pasteLog;

	TemplateService(PrototypeServer s, Templates templates) {
		this.s = s;
		this.templates = templates;
		this.pasteLog = PasteLog.load(s.server().getWorldPath(LevelResource.ROOT)
				.resolve("prototype").resolve("pastes.json"));
	}

	public Templates store() {
		return templates;
	}

	/** The plot a player is visiting, or null outside the workshop. */
	private @Nullable Plot plotOf(ServerPlayer p) {
		// A player counts as visiting only when a fence visit exists, the player stands in a
		// workshop level and that level is the plot's own workshop dimension.
		Visit v = Fence.visit(p);
		if (v == null || !WorkshopLevels.isWorkshop(p.level())) return null;
		Plot plot = s.plots().get(v.plotId()).orElse(null);
		return plot == null || plot.workshop() != p.level().dimension() ? null : plot;
	}

	private static boolean inCell(Plot plot, ServerLevel level, BlockPos pos) {
		// Shifting right by 4 gives chunk coordinates and floors negatives correctly, so x = -1
		// maps to chunk -1, not 0; the position must also lie within build height.
		return CellGrid.cell(plot.cell()).containsChunk(pos.getX() >> 4, pos.getZ() >> 4)
				&& !level.isOutsideBuildHeight(pos);
	}

	/** Turn a corner click into the live region marks; syncs the whole visitor set. */
	public @Nullable ReasonCode corner(ServerPlayer p, int which, BlockPos pos) {
		Plot plot = plotOf(p);
		if (plot == null) return ReasonCode.NOT_VISITING;
		if (!inCell(plot, p.level(), pos)) return ReasonCode.OUT_OF_PLOT;
		Mark old = marks.get(p.getUUID());
		// Marks left over from another plot are discarded rather than mixed with corners from this
		// one.
		Mark base = old != null && old.plotId() == plot.id() ? old : new Mark(plot.id(), null, null);
		// A value of 1 sets corner a and any other value sets corner b; the other corner is kept
		// from base.
		Mark next = which == 1
				? new Mark(plot.id(), pos.immutable(), base.b())
				: new Mark(plot.id(), base.a(), pos.immutable());
		marks.put(p.getUUID(), next);
		sync(plot.id());
		return null;
	}

	/** Drop a player's marks when they leave, and tell them and the rest their selection is gone. */
	public void forget(UUID player) {
		// sync runs after removal, so the remaining visitors receive a list without this player's
		// box.
		Mark old = marks.remove(player);
		if (old != null) sync(old.plotId());
		// The departed player, if still connected, is told too.
		ServerPlayer p = old == null ? null : s.server().getPlayerList().getPlayer(player);
		// Nothing is sent when the player had no marks.
		if (p != null) Net.send(p, new Payloads.Selections(List.of()));
	}

	/** Send every visitor of the plot the full set of region marks, themselves flagged own. */
	private void sync(int plotId) {
		// Visitors are gathered first so each one can be sent every visitor's mark.
		List<ServerPlayer> visitors = new ArrayList<>();
		for (ServerPlayer p : s.server().getPlayerList().getPlayers()) {
			Visit v = Fence.visit(p);
			if (v != null && v.plotId() == plotId) visitors.add(p);
		}
		for (ServerPlayer to : visitors) {
			List<Payloads.Box> boxes = new ArrayList<>();
			for (ServerPlayer from : visitors) {
				Mark m = marks.get(from.getUUID());
				// A visitor whose stored mark belongs to another plot is skipped, and so is any
				// player not currently visiting this plot.
				if (m != null && m.plotId() == plotId)
					boxes.add(new Payloads.Box(from.getPlainTextName(), from == to, m.a(), m.b()));
			}
			Net.send(to, new Payloads.Selections(boxes));
		}
	}

	/** The saved-template catalogue: metadata only, never block payloads. */
	public Payloads.TemplateList listPayload() {
		List<Payloads.TemplateEntry> list = new ArrayList<>();
		for (Templates.Info i : templates.all())
			list.add(new Payloads.TemplateEntry(i.id(), i.name(), i.author(),
					i.sizeX(), i.sizeY(), i.sizeZ(), i.blocks(), i.created()));
		return new Payloads.TemplateList(list);
	}

	/** Push the catalogue to every player the bench allows. */
	public void listChanged() {
		broadcastList();
	}

	private void broadcastList() {
		Payloads.TemplateList list = listPayload();
		for (ServerPlayer p : s.server().getPlayerList().getPlayers())
			if (s.benches().said(p)) Net.send(p, list);
	}

	/** Store an imported file as a catalogued template; returns the new info. */
	public Templates.Info saveImport(Importer.Result r, String author, UUID authorId) throws IOException {
		// The name is truncated to the limit before cleaning, and if cleaning rejects it the
		// template is stored as "Imported", with plot id 0 and a zero anchor.
		String raw = r.name().length() > Templates.MAX_NAME
				? r.name().substring(0, Templates.MAX_NAME) : r.name();
		String name = Templates.cleanName(raw);
		Templates.Info info = templates.save(r.region(), name == null ? "Imported" : name,
				author, authorId, 0, Templates.IMPORTED, BlockPos.ZERO);
		broadcastList();
		return info;
	}

	/** Entry point for every browser action. Returns a reason code on refusal. */
	public @Nullable ReasonCode act(ServerPlayer p, Payloads.TemplateAct a) {
		// The bench check comes before any dispatch, so a refused player changes nothing.
		if (!s.benches().said(p)) return ReasonCode.NOT_ALLOWED;
		ReasonCode why;
		try {
			why = switch (a.op()) {
				case SAVE -> save(p, a.name());
				case RENAME -> rename(a.id(), a.name());
				case DELETE -> delete(a.id());
				case PASTE -> paste(p, a);
				case BOX_PASTED -> boxPasted(p);
			};
		} catch (IOException e) {
			s.journal().emit("template.io_error", l -> l
					.str("player", p.getUUID().toString()).str("op", a.op().name())
					.str("error", e.toString()));
			Prototype.LOGGER.error("Prototype could not {} a template", a.op(), e);
			why = ReasonCode.TEMPLATE_IO;
		}
		// why is assigned in two places and so is not effectively final; this copy lets the
		// journal lambda capture it.
		ReasonCode refusal = why;
		if (refusal != null) {
			Net.send(p, new Payloads.ActFail(refusal.name()));
			s.journal().emit("template.refused", l -> l
					.str("player", p.getUUID().toString()).str("op", a.op().name())
					.str("code", refusal.name()));
		}
		return refusal;
	}

	/** Capture the marked region and store it. On success broadcasts and returns null. */
	private @Nullable ReasonCode save(ServerPlayer p, String rawName) throws IOException {
		Plot plot = plotOf(p);
		if (plot == null) return ReasonCode.NOT_VISITING;
		String name = Templates.cleanName(rawName);
		if (name == null) return ReasonCode.BAD_NAME;
		Mark m = marks.get(p.getUUID());
		if (m == null || m.plotId() != plot.id() || !m.complete()) return ReasonCode.NO_SELECTION;
		ServerLevel level = p.level();
		// Both corners are checked again because the plot cell or the build height may no longer
		// contain a mark set earlier.
		if (!inCell(plot, level, m.a()) || !inCell(plot, level, m.b())) return ReasonCode.OUT_OF_PLOT;
		BlockPos min = BlockPos.min(m.a(), m.b());
		BlockPos max = BlockPos.max(m.a(), m.b());
		// Computed in long because a large selection can exceed int; sides are inclusive, so
		// corners (0,0,0) and (1,1,1) give 2*2*2 = 8.
		long volume = (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1)
				* (max.getZ() - min.getZ() + 1);
		if (volume > s.config().maxTemplateBlocks()) return ReasonCode.TOO_BIG;
		long t0 = System.nanoTime();
		Litematic.Region region = TemplateCapture.capture(level, min, max, name);
		PlotMapping mapping = plot.mapping();
		// The anchor is stored in real coordinates through the plot mapping, with Y unchanged, so
		// paste can map it back into whichever plot shares the same source.
		BlockPos anchor = new BlockPos(
				mapping.toRealX(min.getX()), min.getY(), mapping.toRealZ(min.getZ()));
		Templates.Info info = templates.save(region, name, p.getPlainTextName(), p.getUUID(),
				plot.id(), plot.source(), anchor);
		long ms = (System.nanoTime() - t0) / 1_000_000;
		s.journal().emit("template.saved", l -> l.num("id", info.id()).num("plot", plot.id())
				.num("volume", volume).num("blocks", info.blocks()).num("ms", ms));
		broadcastList();
		return null;
	}

	private @Nullable ReasonCode rename(int id, String rawName) throws IOException {
		String name = Templates.cleanName(rawName);
		if (name == null) return ReasonCode.BAD_NAME;
		if (!templates.rename(id, name)) return ReasonCode.NO_SUCH_TEMPLATE;
		broadcastList();
		return null;
	}

	private @Nullable ReasonCode delete(int id) throws IOException {
		if (!templates.delete(id)) return ReasonCode.NO_SUCH_TEMPLATE;
		// Placements are told about the deletion before the catalogue is rebroadcast.
		s.placements().templateDeleted(id);
		s.journal().emit("template.deleted", l -> l.num("id", id));
		broadcastList();
		return null;
	}

	private @Nullable ReasonCode paste(ServerPlayer p, Payloads.TemplateAct a) throws IOException {
		Plot plot = plotOf(p);
		if (plot == null) return ReasonCode.NOT_VISITING;
		Optional<Templates.Info> info = templates.get(a.id());
		if (info.isEmpty()) return ReasonCode.NO_SUCH_TEMPLATE;
		// Refused while this plot already has a paste in flight, even when the request comes from
		// another player.
		if (pastes.containsKey(plot.id())) return ReasonCode.BUSY;
		ServerLevel level = p.level();
		Mark m = marks.get(p.getUUID());
		BlockPos origin;
		if (a.atCorner()) {
			if (m == null || m.plotId() != plot.id() || m.a() == null) return ReasonCode.NO_SELECTION;
			// With only corner a set, the paste starts there; with both set, it starts at the
			// lower corner of the box.
			origin = m.complete() ? BlockPos.min(m.a(), m.b()) : m.a();
		} else {
			// Save-position paste is only meaningful where the template came from.
			if (info.get().source() != plot.source()) return ReasonCode.NO_DESIGN_SPOT;
			PlotMapping mapping = plot.mapping();
			BlockPos anchor = info.get().anchor();
			// The stored real anchor is mapped back into this plot's workshop coordinates.
			origin = new BlockPos(
					mapping.toWorkshopX(anchor.getX()), anchor.getY(), mapping.toWorkshopZ(anchor.getZ()));
		}
		Litematic.Region region = templates.read(a.id(),
				level.registryAccess().lookupOrThrow(Registries.BLOCK));
		Paste paste = new Paste(level, region, origin,
				rotation(a.turns()), mirror(a.mirror()));
		// The check uses the origin and max corner the Paste itself reports, so it can run only
		// once the Paste is built with its rotation and mirror; on refusal it is discarded before
		// it is registered.
		if (!inCell(plot, level, paste.origin()) || !inCell(plot, level, paste.maxCorner()))
			return ReasonCode.OUT_OF_PLOT;
		// No blocks are placed here; tick advances the registered paste.
		pastes.put(plot.id(), paste);
		pasteLog.add(plot.id(), paste.origin(), paste.maxCorner());
		s.journal().emit("template.paste_start", l -> l.num("id", a.id())
				.num("plot", plot.id()).num("turns", a.turns()).num("mirror", a.mirror()));
		return null;
	}

	/**
	 * Select what was pasted into this plot: the union of the plot's paste log entries that lie
	 * inside the cell.
	 */
	private @Nullable ReasonCode boxPasted(ServerPlayer p) {
		Plot plot = plotOf(p);
		if (plot == null) return ReasonCode.NOT_VISITING;
		ServerLevel level = p.level();
		BlockPos min = null, max = null;
		// Example: entries (0,64,0)-(3,66,3) and (10,64,2)-(12,70,5) give the selection
		// (0,64,0)-(12,70,5); an entry with either corner outside the cell is skipped.
		for (PasteLog.Box b : pasteLog.of(plot.id())) {
			if (!inCell(plot, level, b.min()) || !inCell(plot, level, b.max())) continue; // clip to the cell
			min = min == null ? b.min() : BlockPos.min(min, b.min());
			max = max == null ? b.max() : BlockPos.max(max, b.max());
		}
		if (min == null) return ReasonCode.NO_PASTES;
		// The union replaces whatever marks the player already had.
		marks.put(p.getUUID(), new Mark(plot.id(), min, max));
		sync(plot.id());
		return null;
	}

	public static Rotation rotation(int turns) {
		return Transform.rotation(turns);
	}

	public static Mirror mirror(int m) {
		return Transform.mirror(m);
	}

	public boolean pasting(int plotId) {
		return pastes.containsKey(plotId);
	}

	/** Advance every in-flight paste; called on the server tick. */
	void tick() {
		if (pastes.isEmpty()) return;
		// The entries are copied so removals inside the loop do not disturb iteration over the
		// live map.
		for (Map.Entry<Integer, Paste> e : new ArrayList<>(pastes.entrySet())) {
			Paste paste = e.getValue();
			try {
				paste.step(PASTE_PER_TICK);
			} catch (RuntimeException ex) {
				s.journal().emit("template.paste_error", l -> l
						.num("plot", e.getKey()).str("error", ex.toString()));
				pastes.remove(e.getKey());
				continue;
			}
			if (paste.done()) {
				pastes.remove(e.getKey());
				s.journal().emit("template.paste_done", l -> l.num("plot", e.getKey()));
			}
		}
	}
}
