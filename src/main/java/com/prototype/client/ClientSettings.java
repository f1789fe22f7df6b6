package com.prototype.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.prototype.Prototype;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only switches, kept in one small JSON file in the loader's config directory.
 * They are read and written here, and the rest of the client asks the getters.
 */
public final class ClientSettings {

	private static final String FILE = "prototype-client.json";

	/** Where the HUD sits. */
	public enum HudPosition {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT;

		/** The one after this, wrapping around; the settings button cycles through them. */
		public HudPosition next() {
			// Wraps by ordinal. TOP_RIGHT (2) gives (2 + 1) % 3 = 0, which is TOP_LEFT. Adding a
			// constant extends the cycle in declaration order.
			return values()[(ordinal() + 1) % values().length];
		}

		public String key() {
			// Locale.ROOT keeps the lower-casing the same in every locale. This key is written to
			// the file and used in translation keys.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** The stored shape. Nullable throughout, so a field missing from the file keeps its
	 *  default. */
	private static final class Stored {
		Boolean confirmPutDown;
		Boolean squareHints;
		String hudPosition;
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static boolean confirmPutDown = true;
	private static boolean squareHints = true;
	private static HudPosition hudPosition = HudPosition.TOP_CENTER;

	private ClientSettings() {}

	private static Path file() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE);
	}

	/** Read the file, or write a default one if there is none. */
	public static void load() {
		Path f = file();
		// Having no file is not an error: the defaults are written out and kept.
		if (!Files.isRegularFile(f)) {
			save();
			return;
		}
		try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
			Stored s = GSON.fromJson(r, Stored.class);
			// Gson returns null for an empty document, so an empty file leaves every default in
			// place.
			if (s == null) return;
			if (s.confirmPutDown != null) confirmPutDown = s.confirmPutDown;
			if (s.squareHints != null) squareHints = s.squareHints;
			if (s.hudPosition != null) try {
				// Trimming and upper-casing lets the stored lower-case key, or any casing with
				// stray spaces, match the enum name.
				hudPosition = HudPosition.valueOf(s.hudPosition.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				// An unknown name keeps the current position, and says so.
				Prototype.LOGGER.warn("Prototype: unknown hudPosition \"{}\" in {}; using {}",
					s.hudPosition, f, hudPosition.key());
			}
		} catch (IOException | JsonParseException e) {
			// Do not overwrite a file we could not read — keep the defaults, say why.
			Prototype.LOGGER.warn("Prototype could not read {}; using the defaults", f, e);
		}
	}

	/** Written on every change, through a temporary file that is then moved into place. */
	static void save() {
		Stored s = new Stored();
		s.confirmPutDown = confirmPutDown;
		s.squareHints = squareHints;
		s.hudPosition = hudPosition.key();

		Path f = file();
		try {
			Files.createDirectories(f.getParent());
			// The temporary file sits beside the target, so the move stays within one directory.
			Path tmp = f.resolveSibling(FILE + ".tmp");
			Files.writeString(tmp, GSON.toJson(s), StandardCharsets.UTF_8);
			AtomicReplace.move(tmp, f);
		} catch (IOException e) {
			// A failed save only logs. The in-memory value keeps the change until the game closes.
			Prototype.LOGGER.warn("Prototype could not save {}", f, e);
		}
	}

	public static boolean confirmPutDown() {
		return confirmPutDown;
	}

	public static void setConfirmPutDown(boolean on) {
		confirmPutDown = on;
		// Every setter saves at once; nothing batches changes or waits until exit.
		save();
	}

	public static boolean squareHints() {
		return squareHints;
	}

	public static void setSquareHints(boolean on) {
		squareHints = on;
		save();
	}

	public static HudPosition hudPosition() {
		return hudPosition;
	}

	public static void setHudPosition(HudPosition at) {
		hudPosition = at;
		save();
	}
}
