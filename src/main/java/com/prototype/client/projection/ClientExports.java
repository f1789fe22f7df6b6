package com.prototype.client.projection;

import com.prototype.Prototype;
import com.prototype.core.text.FileNames;
import com.prototype.net.Payloads;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Getting templates out of the mod and onto disk as {@code .litematic}.
 *
 * <p>The bytes come from the server: export asks for them, waits for the reply, then writes a
 * Litematica file. Waiting callbacks are held per template and consumed once.
 */
public final class ClientExports {

	/** template id to the callbacks waiting on it. Several requests may share one template. */
	private static final Map<Integer, List<Consumer<byte[]>>> pending = new HashMap<>();

	/** Where export outcomes go; {@code null} sends them to chat. */
	private static @Nullable Consumer<Component> listener;

	private ClientExports() {}

	/** Where exports are written: {@code schematics/Prototype} in the game directory. */
	public static Path folder() {
		return Minecraft.getInstance().gameDirectory.toPath().resolve("schematics").resolve("Prototype");
	}

	/**
	 * Requests a template's bytes and runs {@code then} when they arrive.
	 */
	public static void fetch(int id, Consumer<byte[]> then) {
		// Registered before sending so the reply finds its callback; each call sends its own
		// request, and the first reply serves every waiter.
		pending.computeIfAbsent(id, k -> new ArrayList<>()).add(then);
		ClientPlayNetworking.send(new Payloads.TemplateRequest(id));
	}

	/**
	 * Fetches {@code id} and writes it into {@link #folder()}, with its display name set to
	 * {@code name}.
	 */
	public static void export(int id, String name) {
		fetch(id, bytes -> {
			Component said;
			try {
				Path written = write(folder(), name, bytes);
				said = Component.translatable("prototype.ui.export.saved", "schematics/Prototype/" + written.getFileName());
			} catch (IOException | RuntimeException e) {
				Prototype.LOGGER.warn("Prototype could not export template {}: {}", id, e.toString());
				// Prefer the message; fall back to the class name.
				said = Component.translatable("prototype.ui.export.failed",
					e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
			}
			tell(said);
		});
	}

	/**
	 * Routes {@link #export}'s outcome to a screen. {@code null} falls back to chat.
	 */
	public static void listen(@Nullable Consumer<Component> l) {
		listener = l;
	}

	/** Called by the payload handler. Unmatched ids are dropped. */
	static void arrived(int id, byte[] bytes) {
		// Removing the entry makes each callback run once; later replies for the same id are
		// dropped.
		var waiting = pending.remove(id);
		if (waiting == null) return;
		for (var c : waiting) c.accept(bytes);
	}

	/** Writes the bytes into {@code dir} under a free name, renamed to {@code name}. */
	public static Path write(Path dir, String name, byte[] bytes) throws IOException {
		// Reading is capped at 1 << 28 = 268,435,456 bytes of tag data.
		var root = NbtIo.readCompressed(new ByteArrayInputStream(bytes),
			NbtAccounter.create(1L << 28));
		// Metadata.Name is the name Litematica shows.
		if (root.get("Metadata") instanceof CompoundTag meta) {
			meta.putString("Name", name);
		}
		Files.createDirectories(dir);
		// The name is made unique against files already in dir.
		String file = FileNames.unique(
			FileNames.stem(name, "template"), ".litematic",
			n -> Files.exists(dir.resolve(n)));
		// Write to a sibling temp file and rename, so no half-written file is ever visible.
		Path tmp = dir.resolve(file + ".tmp");
		NbtIo.writeCompressed(root, tmp);
		Path target = dir.resolve(file);
		// Files.move without REPLACE_EXISTING throws if the target appeared meanwhile, so no file
		// is overwritten.
		Files.move(tmp, target);
		return target;
	}

	/**
	 * Routes an outcome: to the listener if there is one, otherwise to chat.
	 */
	private static void tell(Component c) {
		// Read once so a listen(null) in between cannot change the target mid-call.
		var l = listener;
		if (l != null) l.accept(c);
		else if (Minecraft.getInstance().player != null)
			Minecraft.getInstance().player.sendSystemMessage(c);
	}

	public static void reset() {
		// Drops waiting callbacks; replies that come later find nothing and are ignored. The
		// listener is kept.
		pending.clear();
	}
}
