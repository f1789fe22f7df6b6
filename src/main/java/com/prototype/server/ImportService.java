/*
 * Collects a file a player uploads as numbered parts, joins the parts once all have arrived, and
 * parses the bytes with Importer on the background executor. The result returns to the server
 * thread through server().execute, where finish() saves the template and tells the player, or
 * sends a refusal. uploads holds at most one unfinished upload per player, replaced when a part
 * names a different upload id or part count; reading marks players whose file is being parsed, and
 * a new upload is refused until finish() clears the mark. tick() drops uploads silent for more
 * than IDLE_TICKS, and forget() drops one when a player leaves.
 */
package com.prototype.server;

import com.mojang.datafixers.DataFixer;
import com.prototype.Prototype;
import com.prototype.core.ReasonCode;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.template.Importer;
import com.prototype.template.Templates;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/** Takes a file a player uploads in parts, reads it off the tick thread and saves it as a template. */
public final class ImportService {
    /** A half-sent upload is dropped after this many ticks of silence. */
    static final int IDLE_TICKS = 600;
    /** The most parts one upload may have. */
    static final int MAX_PARTS = 280;

    /**
     * parts is indexed by part index; received counts distinct parts filled, bytes sums their
     * lengths, and lastTick is the tick of the last new part.
     */
    private static final class Upload {
        final int id;
        final String name;
        final byte[][] parts;
        int received;
        long bytes;
        int lastTick;

        Upload(int id, String name, int count, int now) {
            this.id = id;
            this.name = name;
            this.parts = new byte[count][];
            this.lastTick = now;
        }
    }

    private final PrototypeServer prototype;
    private final Map<UUID, Upload> uploads = new HashMap<>();
    /**
     * Set before the parse starts and cleared first thing in finish(), on every outcome.
     */
    private final Set<UUID> reading = new HashSet<>();

    ImportService(PrototypeServer prototype) {
        this.prototype = prototype;
    }

    public void receive(ServerPlayer p, Payloads.ImportPart part) {
        if (!prototype.benches().said(p)) return;
        int now = prototype.server().getTickCount();
        // Count must lie in 1..280 and index in 0..count-1; any bad part also discards the
        // player's current upload.
        if (part.count() < 1 || part.count() > MAX_PARTS
                || part.index() < 0 || part.index() >= part.count()) {
            refuse(p, ReasonCode.IMPORT_TOO_BIG, "parts " + part.count());
            uploads.remove(p.getUUID());
            return;
        }

        Upload upload = uploads.get(p.getUUID());
        // A part with another upload id or part count starts a fresh upload and throws away the
        // half-sent one, unless a file is still being read.
        if (upload == null || upload.id != part.upload() || upload.parts.length != part.count()) {
            if (reading.contains(p.getUUID())) {
                // Still reading the last file: a new upload is refused, once, at its first part.
                if (part.index() == 0) refuse(p, ReasonCode.IMPORT_BUSY, "still reading");
                return;
            }
            upload = new Upload(part.upload(), part.name(), part.count(), now);
            uploads.put(p.getUUID(), upload);
        }
        // A repeated part is ignored, so received and bytes count each index once and lastTick is
        // not refreshed.
        if (upload.parts[part.index()] != null) return;

        upload.parts[part.index()] = part.bytes();
        upload.received++;
        upload.bytes += part.bytes().length;
        upload.lastTick = now;
        // 8 MiB in all.
        if (upload.bytes > Importer.MAX_FILE) {
            // The size is checked after every part, so an oversized file is dropped as soon as its
            // total passes the limit.
            uploads.remove(p.getUUID());
            refuse(p, ReasonCode.IMPORT_TOO_BIG, upload.bytes + " bytes");
            return;
        }
        // Because repeats are skipped, received reaching the length means every slot is filled:
        // parts 0, 2, 1 of a count of 3 give received 3.
        if (upload.received == upload.parts.length) {
            uploads.remove(p.getUUID());
            start(p, upload);
        }
    }

    private void start(ServerPlayer p, Upload upload) {
        // The cast holds because bytes passed the size check above.
        var out = new ByteArrayOutputStream((int) upload.bytes);
        for (byte[] part : upload.parts) out.writeBytes(part);
        byte[] file = out.toByteArray();
        // Everything the parse and finish() need is captured here on the server thread, since the
        // player may leave before the read ends.
        UUID who = p.getUUID();
        String author = p.getPlainTextName();
        // A blank upload name falls back to "Imported".
        String fallback = upload.name.isBlank() ? "Imported" : upload.name;
        long maxBlocks = prototype.config().maxTemplateBlocks();
        RegistryAccess.Frozen registries = prototype.server().registryAccess();
        DataFixer fixer = prototype.server().getFixerUpper();
        reading.add(who);
        prototype.journal().emit("template.import_start", line -> line
                .str("player", who.toString())
                .num("bytes", file.length));

        CompletableFuture
                .supplyAsync(() -> {
                    try {
                        return Importer.read(file, fallback, registries, fixer, maxBlocks);
                    } catch (Importer.Refused refused) {
                        return refused;
                    }
                }, Util.backgroundExecutor())
                .whenComplete((result, error) -> prototype.server()
                        .execute(() -> finish(who, author, file.length, result, error)));
    }

    private void finish(UUID who, String author, int bytes,
                        @Nullable Object result, @Nullable Throwable error) {
        reading.remove(who);
        // p is null when the player has left; the template is still saved, only the messages are
        // skipped.
        ServerPlayer p = prototype.server().getPlayerList().getPlayer(who);
        if (error != null || result == null) {
            Prototype.LOGGER.error("Prototype could not read an imported file", error);
            if (p != null) refuse(p, ReasonCode.IMPORT_UNREADABLE, String.valueOf(error));
            return;
        }
        if (result instanceof Importer.Refused refused) {
            // TOO_BIG becomes IMPORT_TOO_BIG; any other refusal becomes IMPORT_UNREADABLE.
            if (p != null) refuse(p, refused.why() == Importer.Refusal.TOO_BIG
                    ? ReasonCode.IMPORT_TOO_BIG : ReasonCode.IMPORT_UNREADABLE, refused.getMessage());
            return;
        }
        // Anything that is neither null nor a Refused is taken to be a Result.
        Importer.Result done = (Importer.Result) result;
        Templates.Info info;
        try {
            info = prototype.templates().saveImport(done, author, who);
        } catch (IOException e) {
            Prototype.LOGGER.error("Prototype could not store an imported template", e);
            if (p != null) refuse(p, ReasonCode.TEMPLATE_IO, e.toString());
            return;
        }
        prototype.journal().emit("template.imported", line -> line
                .str("player", who.toString())
                .num("id", info.id())
                .num("bytes", bytes)
                .num("regions", done.regions())
                .num("data_version", done.dataVersion())
                .num("unknown", done.unknown().size())
                .num("entities", done.entities())
                .num("emptied", done.blockEntitiesEmptied()));
        if (p != null) {
            Net.send(p, new Payloads.ImportDone(info.id(), info.name(),
                    done.unknown(), done.entities(), done.blockEntitiesEmptied()));
        }
    }

    private void refuse(ServerPlayer p, ReasonCode code, String detail) {
        Net.send(p, new Payloads.ActFail(code.name()));
        prototype.journal().emit("template.import_refused", line -> line
                .str("player", p.getUUID().toString())
                .str("code", code.name())
                .str("detail", detail));
    }

    /** Whether a file from this player is still being read. */
    public boolean reading(UUID player) {
        return reading.contains(player);
    }

    void tick() {
        if (uploads.isEmpty()) return;
        int now = prototype.server().getTickCount();
        // An upload whose last part came at tick 1000 is dropped at tick 1601.
        uploads.values().removeIf(u -> now - u.lastTick > IDLE_TICKS);
    }

    /**
     * reading is left alone, so a file already being parsed still finishes and is saved.
     */
    void forget(UUID player) {
        uploads.remove(player);
    }
}
