package com.prototype.client.projection;

import com.prototype.net.Payloads;
import com.prototype.template.Importer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Bringing templates into the mod.
 *
 * <p>The client lists {@code .litematic} files in its schematics folder, skipping
 * {@link ClientLitematica#folder()}. A picked file is read fully and sent to the server in
 * parts; the server does the rest.
 */
public final class ClientImports {

	public enum State { IDLE, SENDING, READING, DONE, FAILED }

	/** A file the picker offers; {@link #shown} is what the row prints. */
	public record Entry(Path path, String shown, long size, long modified) {}

	/** Import parts sent per client tick. */
	static final int PARTS_PER_TICK = 32;
	/** Most files listed. */
	static final int MAX_FILES = 500;
	/** How deep subfolders are searched. */
	private static final int MAX_DEPTH = 4;

	private static State state = State.IDLE;
	private static int upload;          // increases per file, so parts of an old file cannot join a new one
	private static List<byte[]> parts = List.of();
	private static int next;
	private static String name = "";
	private static @Nullable Component result;
	/** The id of the last template imported this session, or {@code -1}. */
	private static int lastImported = -1;

	private ClientImports() {}

	/** The schematics root. Everything is listed relative to it, so the subdirectory shows. */
	public static Path folder() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("schematics");
	}

	/**
	 * Lists importable {@code .litematic} files, newest first.
	 */
	public static List<Entry> list() {
		Path root = folder();
		if (!Files.isDirectory(root)) return List.of();
		var out = new ArrayList<Entry>();
		Path shown = ClientLitematica.folder();
		try (var walk = Files.walk(root, MAX_DEPTH)) {
			// Files are filtered before the limit, so up to 500 matches are kept in walk order,
			// not by date.
			for (Path p : walk.filter(Files::isRegularFile)
					.filter(q -> !q.startsWith(shown))            // our own subtree
					.filter(q -> q.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".litematic"))
					.limit(MAX_FILES).toList()) {
				try {
					// Backslashes become '/' so names read the same on every platform.
					out.add(new Entry(p, root.relativize(p).toString().replace('\\', '/'),
						Files.size(p), Files.getLastModifiedTime(p).toMillis()));
				} catch (IOException ignored) {}
			}
		} catch (IOException | RuntimeException ignored) {
			// return whatever was collected, unsorted
			return out;
		}
		out.sort(Comparator.comparingLong(Entry::modified).reversed());
		return out;
	}

	/** Starts submitting {@code file}, replacing any upload in progress. */
	public static void start(Path file) {
		// The name is the file name without its extension, at most 128 characters.
		String stem = file.getFileName().toString();
		if (stem.toLowerCase(Locale.ROOT).endsWith(".litematic"))
			stem = stem.substring(0, stem.length() - ".litematic".length());
		// Cut at 128 UTF-16 chars.
		name = stem.length() > Payloads.ImportPart.MAX_NAME ? stem.substring(0, Payloads.ImportPart.MAX_NAME) : stem;

		byte[] bytes;
		try {
			long size = Files.size(file);
			// Files over 8 MiB (8,388,608 bytes) are refused before any byte is read.
			if (size > Importer.MAX_FILE) {
				fail(Component.translatable("prototype.reason.import_too_big"));
				return;
			}
			bytes = Files.readAllBytes(file);
		} catch (IOException e) {
			// The exception's message tells the user what went wrong; the class name is the fallback.
			fail(Component.translatable("prototype.ui.import.cannot_read",
				e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage()));
			return;
		}

		// At least one part, even for an empty file.
		var cut = new ArrayList<byte[]>();
		// Parts of 30,000 bytes: 65,000 bytes give 30,000, 30,000 and 5,000; an empty file gives
		// one empty part.
		for (int off = 0; off < bytes.length || cut.isEmpty(); off += Payloads.ImportPart.PART_BYTES)
			cut.add(Arrays.copyOfRange(bytes, off, Math.min(bytes.length, off + Payloads.ImportPart.PART_BYTES)));
		parts = cut;
		next = 0;
		// A new upload number for every file started, including one that replaces an upload in
		// progress.
		upload++;
		result = null;
		state = State.SENDING;
	}

	/** Sends up to {@link #PARTS_PER_TICK} parts. Called from the client tick. */
	public static void tick() {
		if (state != State.SENDING) return;
		// Fail early if the server does not accept import parts.
		if (!ClientPlayNetworking.canSend(Payloads.ImportPart.TYPE)) {
			fail(Component.translatable("prototype.reason.not_allowed"));
			return;
		}
		for (int i = 0; i < PARTS_PER_TICK && next < parts.size(); i++) {
			ClientPlayNetworking.send(new Payloads.ImportPart(upload, next, parts.size(), name, parts.get(next)));
			next++;
		}
		// READING waits for done() or refused() from the server.
		if (next >= parts.size()) { parts = List.of(); state = State.READING; }
	}

	/**
	 * What the server found on the way in: the imported name, unknown blocks, and what was
	 * left behind.
	 */
	public static void done(Payloads.ImportDone d) {
		var lines = new ArrayList<Component>();
		lines.add(Component.translatable("prototype.ui.import.done", d.name()));
		if (!d.unknown().isEmpty())
			lines.add(Component.translatable("prototype.ui.import.unknown", d.unknown().size(),
				String.join(", ", d.unknown())));
		if (d.entities() > 0 || d.emptied() > 0) {
			lines.add(Component.translatable("prototype.ui.import.left_behind", d.entities(), d.emptied()));
		}
		Component all = Component.empty();
		for (int i = 0; i < lines.size(); i++)
			all = all.copy().append(i == 0 ? Component.empty() : Component.literal(" ")).append(lines.get(i));
		result = all;
		state = State.DONE;
		lastImported = d.id();
	}

	/** The template this client last imported, or {@code -1}. */
	public static int lastImported() {
		return lastImported;
	}

	/**
	 * The server refused. Ends the upload with the refusal's reason, but only while sending or
	 * waiting.
	 */
	public static void refused(String code) {
		// Refusals that come while idle or after a result are ignored.
		if (state != State.SENDING && state != State.READING) return;
		// Only the import's own refusals end this upload.
		if (!code.startsWith("IMPORT_") && !code.equals("TEMPLATE_IO") && !code.equals("NOT_ALLOWED")) return;
		fail(Component.translatable("prototype.reason." + code.toLowerCase(Locale.ROOT)));
	}

	private static void fail(Component why) {
		parts = List.of();
		result = why;
		state = State.FAILED;
	}

	public static State state() { return state; }

	public static float progress() {
		// An empty part list reads as complete, also after sending ends or fails.
		return parts.isEmpty() ? 1f : (float) next / parts.size();
	}

	public static String name() { return name; }

	public static @Nullable Component result() { return result; }

	/** Return to idle after a result has been read. No-op mid-flight. */
	public static void clear() {
		if (state == State.DONE || state == State.FAILED) { state = State.IDLE; result = null; }
	}

	public static void reset() {
		// upload is not reset, so part numbering stays distinct across worlds.
		state = State.IDLE;
		parts = List.of();
		result = null;
		lastImported = -1;
	}
}
