package com.prototype.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.Prototype;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.util.StringRepresentable;

/**
 * The server config: which workshop sizes are allowed, whether flat ones are
 * allowed, who may enter, and the largest template volume in blocks.
 * Persisted as JSON, written through AtomicReplace.
 */
public record PrototypeConfig(
	List<Integer> allowedSizes,
	boolean allowFlat,
	Who whoMayEnter,
	int maxTemplateBlocks
) {
	/** Who may enter: everyone, or admins only. */
	public enum Who implements StringRepresentable {
		/**
		 * Stored as "everyone" or "ops".
		 */
		EVERYONE, OPS;

		public static final Codec<Who> CODEC = StringRepresentable.fromEnum(Who::values);

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/** The JSON form; missing fields take the defaults. */
	public static final Codec<PrototypeConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.listOf().optionalFieldOf("allowedSizes", List.of(5, 9, 17)).forGetter(PrototypeConfig::allowedSizes),
		Codec.BOOL.optionalFieldOf("allowFlat", true).forGetter(PrototypeConfig::allowFlat),
		Who.CODEC.optionalFieldOf("whoMayEnter", Who.EVERYONE).forGetter(PrototypeConfig::whoMayEnter),
		Codec.intRange(1, 16777216).optionalFieldOf("maxTemplateBlocks", 2097152).forGetter(PrototypeConfig::maxTemplateBlocks)
	).apply(instance, PrototypeConfig::new));

	/**
	 * Must match the optionalFieldOf defaults in CODEC, so a missing file and an empty JSON object
	 * give the same config.
	 */
	public static final PrototypeConfig DEFAULTS = new PrototypeConfig(List.of(5, 9, 17), true, Who.EVERYONE, 2097152);

	/** What to assume when the config file exists but is unreadable: restrictive, not permissive. */
	public static final PrototypeConfig RESTRICTIVE = new PrototypeConfig(List.of(5), true, Who.OPS, 262144);

	/** Permission nodes. */
	public static final Identifier PERMISSION_ENTER = Prototype.id("enter");
	public static final Identifier PERMISSION_CREATE = Prototype.id("create");
	public static final Identifier PERMISSION_ADMIN = Prototype.id("admin");

	public PrototypeConfig {
		// Only sizes 5, 9 and 17 survive, without duplicates and in ascending order, for parsed
		// files and the constants alike. For example, [17, 3, 9, 9] becomes [9, 17], and [3]
		// becomes [5].
		allowedSizes = allowedSizes.stream().filter(s -> s == 5 || s == 9 || s == 17).distinct().sorted().toList();
		if (allowedSizes.isEmpty()) allowedSizes = List.of(5); // never leave no size allowed
	}

	/**
	 * Loads the config, writing the defaults when the file is absent. A
	 * present-but-unreadable file sets {@code broken[0]} and yields
	 * {@link #RESTRICTIVE}.
	 */
	public static PrototypeConfig load(final Path file, final boolean[] broken) {
		if (!Files.exists(file)) {
			try {
				Files.createDirectories(file.getParent());
				final JsonElement json = CODEC.encodeStart(JsonOps.INSTANCE, DEFAULTS).getOrThrow();
				// The defaults go to a sibling temp file first and are then moved into place, so
				// the config file never holds half a write.
				final Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
				Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
				AtomicReplace.move(tmp, file);
			} catch (final IOException | RuntimeException e) {
				Prototype.LOGGER.warn("Prototype could not write the default config: {}", e.toString());
			}
			return DEFAULTS;
		}
		try {
			// Missing fields take the codec defaults. A maxTemplateBlocks outside 1..16777216
			// fails the parse and leads to RESTRICTIVE.
			return CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))).getOrThrow();
		} catch (final IOException | RuntimeException e) {
			// A file that exists but is unreadable, malformed or out of range is treated as
			// restrictive. The caller learns of it through broken, so broken needs at least one
			// element. It is never reset to false here.
			broken[0] = true;
			return RESTRICTIVE;
		}
	}

	/** Whether a workshop of this shape and size is allowed. */
	public boolean allows(final boolean flat, final int size) {
		// A flat workshop also needs allowFlat. A size outside allowedSizes is refused for either
		// shape.
		return allowedSizes.contains(size) && (!flat || allowFlat);
	}

	/** The singleplayer owner, or a player with the admin permission (game masters by default). */
	public boolean isAdmin(final ServerPlayer p) {
		// The singleplayer owner is an admin whatever its permissions.
		return p.level().getServer().isSingleplayerOwner(p.nameAndId())
			|| p.checkPermission(PERMISSION_ADMIN, PermissionLevel.GAMEMASTERS);
	}
	/** Whether this player may enter a workshop. */
	public boolean mayEnter(final ServerPlayer p) {
		// In OPS mode, non-admins are refused before any permission node is checked.
		if (whoMayEnter == Who.OPS && !isAdmin(p)) return false;
		// Admins skip the enter node, which everyone holds by default.
		return isAdmin(p) || p.checkPermission(PERMISSION_ENTER, PermissionLevel.ALL);
	}
	/** Whether this player may create. */
	public boolean mayCreate(final ServerPlayer p) {
		// The same whoMayEnter gate also limits creating.
		if (whoMayEnter == Who.OPS && !isAdmin(p)) return false;
		return isAdmin(p) || p.checkPermission(PERMISSION_CREATE, PermissionLevel.ALL);
	}
}
