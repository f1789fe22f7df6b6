package com.prototype.client.litematica;

import com.prototype.net.Payloads;
import com.prototype.template.Transform;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.data.SchematicHolder;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.gui.Message;
import fi.dy.masa.malilib.gui.interfaces.IMessageConsumer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Bridge to Litematica's placement API. Each Prototype placement is mirrored by a Litematica
 * {@link SchematicPlacement} whose name starts with {@link #PREFIX} followed by the placement id.
 */
public final class LitematicaLink {

	/**
	 * Names have the form PREFIX, id, a colon and the set name; idOf reads the id back from that
	 * form.
	 */
	static final String PREFIX = "Prototype #";

	/** Swallows the messages Litematica would otherwise show for rotation and mirror changes. */
	private static final IMessageConsumer QUIET = new IMessageConsumer() {
		@Override
		public void addMessage(Message.MessageType type, String key, Object... args) {
		}

		@Override
		public void addMessage(Message.MessageType type, int lifeTime, String key, Object... args) {
		}
	};

	private LitematicaLink() {}

	private static SchematicPlacementManager manager() {
		return DataManager.getSchematicPlacementManager();
	}

	/** The placement's Prototype id, or {@code -1} if it is someone else's. */
	static int idOf(SchematicPlacement sp) {
		// Reads the digits between PREFIX and the first colon, so "Prototype #12: House" gives 12;
		// with no colon the rest of the name is parsed.
		String n = sp.getName();
		if (n == null || !n.startsWith(PREFIX)) return -1;
		int end = n.indexOf(':', PREFIX.length());
		try {
			return Integer.parseInt(n.substring(PREFIX.length(), end < 0 ? n.length() : end));
		} catch (NumberFormatException e) {
			// Any non-numeric text after the prefix makes the placement count as someone else's.
			return -1;
		}
	}

	/** The untransformed size of the schematic's first area, with all axes made positive. */
	private static Vec3i size(LitematicaSchematic s) {
		// Only the first area is measured; a schematic with no areas makes next() throw.
		Vec3i v = s.getAreaSizes().values().iterator().next();
		return new Vec3i(Math.abs(v.getX()), Math.abs(v.getY()), Math.abs(v.getZ()));
	}

	/** Where a placement's Litematica origin belongs, given the schematic's size. */
	public static BlockPos origin(Payloads.PlacementEntry p, Vec3i size) {
		Transform t = Transform.of(size.getX(), size.getY(), size.getZ(),
			Transform.rotation(p.turns()), Transform.mirror(p.mirror()), p.origin());
		return p.origin().offset(t.shift());
	}

	/**
	 * Creates (or re-creates) the Litematica placement for a set. Returns {@code false} if the
	 * schematic could not be loaded.
	 */
	public static boolean link(Payloads.PlacementEntry p, String name, Path file) {
		var schematic = SchematicHolder.getInstance().getOrLoad(file);
		if (schematic == null) return false;
		// Removed first so each id maps to at most one placement; linking again replaces it.
		unlink(p.id());
		var sp = SchematicPlacement.createFor(schematic, origin(p, size(schematic)),
			PREFIX + p.id() + ": " + name, true, true);
		sp.setRotation(Transform.rotation(p.turns()), QUIET);
		sp.setMirror(Transform.mirror(p.mirror()), QUIET);
		manager().addSchematicPlacement(sp, false);
		return true;
	}

	/** Removes every placement tagged with this id. */
	public static void unlink(int placementId) {
		// Iterates over a copy because removals change the manager's list.
		for (var sp : new ArrayList<>(manager().getAllSchematicsPlacements())) {
			if (idOf(sp) == placementId) manager().removeSchematicPlacement(sp);
		}
	}

	/** The set ids that currently have a placement. */
	public static Set<Integer> linked() {
		var out = new HashSet<Integer>();
		for (var sp : manager().getAllSchematicsPlacements()) {
			int id = idOf(sp);
			if (id >= 0) out.add(id);
		}
		return out;
	}

	/**
	 * Brings the existing placements in line with the given list: removes those whose set is
	 * gone and updates rotation, mirror and origin of those in dimension {@code here}.
	 * Placements in other dimensions are left as they are.
	 */
	public static void sync(List<Payloads.PlacementEntry> placements, ResourceKey<Level> here) {
		Map<Integer, Payloads.PlacementEntry> byId = new HashMap<>();
		for (var p : placements) byId.put(p.id(), p);

		for (var sp : new ArrayList<>(manager().getAllSchematicsPlacements())) {
			int id = idOf(sp);
			if (id < 0) continue;
			var p = byId.get(id);
			if (p == null) {
				manager().removeSchematicPlacement(sp);
				continue;
			}
			if (p.dimension() != here) continue;
			// Each property is set only when it differs, so an unchanged placement is left
			// untouched.
			if (sp.getRotation() != Transform.rotation(p.turns()))
				sp.setRotation(Transform.rotation(p.turns()), QUIET);
			if (sp.getMirror() != Transform.mirror(p.mirror()))
				sp.setMirror(Transform.mirror(p.mirror()), QUIET);
			var origin = origin(p, size(sp.getSchematic()));
			if (!origin.equals(sp.getOrigin())) sp.setOrigin(origin, s -> {});
		}
	}

	/**
	 * The world bounding box of all sub-region boxes of one set's placement, as
	 * {@code {min, max}}, or {@code null} if there is none.
	 */
	public static BlockPos @Nullable [] box(int placementId) {
		// Only the first placement with this id is measured; link keeps at most one.
		for (var sp : manager().getAllSchematicsPlacements()) {
			if (idOf(sp) != placementId) continue;
			BlockPos min = null, max = null;
			for (Box box : sp.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.ANY).values()) {
				// A box's two corners may come in either order, so each is normalised before
				// merging.
				BlockPos lo = BlockPos.min(box.getPos1(), box.getPos2());
				BlockPos hi = BlockPos.max(box.getPos1(), box.getPos2());
				min = min == null ? lo : BlockPos.min(min, lo);
				max = max == null ? hi : BlockPos.max(max, hi);
			}
			// A placement with no sub-region boxes gives null, like a missing one.
			return min == null ? null : new BlockPos[] { min, max };
		}
		return null;
	}
}
