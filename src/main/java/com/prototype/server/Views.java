/*
 * Keeps, per player, two sets of placement ids (hidden and quiet) in memory and mirrors them to
 * one JSON object keyed by player UUID. load builds the map once from the file, set and retain
 * change it and write the whole file only when a set actually changed, and of hands out copies.
 * Each set is capped at MAX ids, and players whose sets are both empty are not kept.
 */
package com.prototype.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.IntPredicate;

/**
 * Per-player display preferences (hidden and quiet), keyed by placement id and persisted to a
 * JSON file.
 */
public final class Views {

	/** Bound on each set per player. */
	public static final int MAX = 1024;

	public record View(Set<Integer> hidden, Set<Integer> quiet) {
		/**
		 * TreeSet keeps ids sorted, so the saved arrays come out in ascending order.
		 */
		static View empty() {
			return new View(new TreeSet<>(), new TreeSet<>());
		}

		boolean isEmpty() {
			return hidden.isEmpty() && quiet.isEmpty();
		}
	}

	private final Path file;
	private final Map<UUID, View> byPlayer = new HashMap<>();

	private Views(Path file) {
		this.file = file;
	}

	public static Views load(Path file) {
		Views views = new Views(file);
		if (!Files.isRegularFile(file)) return views;
		try {
			JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
					.getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				JsonObject o = e.getValue().getAsJsonObject();
				View v = View.empty();
				read(o, "hidden", v.hidden());
				read(o, "quiet", v.quiet());
				// A player with two empty or missing arrays is not stored at all.
				if (!v.isEmpty()) views.byPlayer.put(UUID.fromString(e.getKey()), v);
			}
		} catch (IOException | RuntimeException e) {
			// An unreadable preferences file is dropped; everything starts empty.
			views.byPlayer.clear();
		}
		return views;
	}

	private static void read(JsonObject o, String key, Set<Integer> into) {
		if (!o.has(key)) return;
		for (JsonElement id : o.getAsJsonArray(key)) {
			// Ids beyond MAX are dropped without error.
			if (into.size() >= MAX) break;
			into.add(id.getAsInt());
		}
	}

	public View of(UUID player) {
		View v = byPlayer.get(player);
		// Copies are returned so callers cannot change stored state without going through set.
		return v == null ? View.empty() : new View(new TreeSet<>(v.hidden()), new TreeSet<>(v.quiet()));
	}

	/** Record one decision for a player; saves if anything changed. */
	public void set(UUID player, int placementId, boolean hidden, boolean quiet) throws IOException {
		View v = byPlayer.computeIfAbsent(player, k -> View.empty());
		// The non-short-circuit | makes sure the quiet update runs even when the hidden update
		// already reported a change.
		boolean changed = put(v.hidden(), placementId, hidden)
				| put(v.quiet(), placementId, quiet);
		// A view emptied by this call is removed, so an empty entry is never saved.
		if (v.isEmpty()) byPlayer.remove(player);
		if (changed) save();
	}

	private static boolean put(Set<Integer> set, int id, boolean in) {
		if (!in) return set.remove(id);
		// When the set is full, a new id is refused and reported as no change, so nothing is
		// saved.
		return set.size() < MAX && set.add(id);
	}

	/** Drop every entry for a placement that no longer exists. */
	public void retain(IntPredicate exists) throws IOException {
		boolean changed = false;
		Iterator<View> it = byPlayer.values().iterator();
		while (it.hasNext()) {
			View v = it.next();
			changed |= v.hidden().removeIf(id -> !exists.test(id));
			changed |= v.quiet().removeIf(id -> !exists.test(id));
			// The iterator's remove is used because removing from the map directly while iterating
			// would throw.
			if (v.isEmpty()) it.remove();
		}
		if (changed) save();
	}

	private void save() throws IOException {
		JsonObject root = new JsonObject();
		for (Map.Entry<UUID, View> e : byPlayer.entrySet()) {
			JsonObject o = new JsonObject();
			o.add("hidden", array(e.getValue().hidden()));
			o.add("quiet", array(e.getValue().quiet()));
			root.add(e.getKey().toString(), o);
		}
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		Files.createDirectories(file.getParent());
		Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		// The full file is written to a sibling temporary first and then moved over the target.
		Files.writeString(tmp, gson.toJson(root), StandardCharsets.UTF_8);
		AtomicReplace.move(tmp, file);
	}

	private static JsonArray array(Set<Integer> ids) {
		JsonArray a = new JsonArray();
		for (int id : ids) a.add(id);
		return a;
	}
}
