package com.prototype.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The boxes pasted into each plot, kept in {@code pastes.json}, so "box pasted" can
 * select them again after a restart.
 */
public final class PasteLog {

	/** One pasted box, corners inclusive. */
	public record Box(BlockPos min, BlockPos max) {}

	private record Entry(int plot, BlockPos min, BlockPos max) {
		static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.INT.fieldOf("plot").forGetter(Entry::plot),
				BlockPos.CODEC.fieldOf("min").forGetter(Entry::min),
				BlockPos.CODEC.fieldOf("max").forGetter(Entry::max)
		).apply(i, Entry::new));
	}

	private final Path file;
	private final List<Entry> entries = new ArrayList<>();

	private PasteLog(Path file) {
		this.file = file;
	}

	/** A missing or unreadable file gives an empty log. */
	public static PasteLog load(Path file) {
		PasteLog log = new PasteLog(file);
		if (!Files.isRegularFile(file)) return log;
		try {
			log.entries.addAll(Entry.CODEC.listOf()
					.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)))
					.getOrThrow());
		} catch (IOException | RuntimeException e) {
			log.entries.clear();
		}
		return log;
	}

	/** Logs a box pasted into a plot and saves; the same box is logged once. */
	public void add(int plotId, BlockPos min, BlockPos max) throws IOException {
		Entry e = new Entry(plotId, min.immutable(), max.immutable());
		if (entries.contains(e)) return;
		entries.add(e);
		Files.createDirectories(file.getParent());
		// Written in full beside the file, then moved over it.
		Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
		Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create()
				.toJson(Entry.CODEC.listOf().encodeStart(JsonOps.INSTANCE, entries).getOrThrow()), StandardCharsets.UTF_8);
		AtomicReplace.move(tmp, file);
	}

	/** The boxes logged for a plot, oldest first. */
	public List<Box> of(int plotId) {
		List<Box> out = new ArrayList<>();
		for (Entry e : entries) if (e.plot() == plotId) out.add(new Box(e.min(), e.max()));
		return out;
	}
}
