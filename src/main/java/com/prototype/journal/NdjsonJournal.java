/*
 * Writes diagnostic events as newline-delimited JSON, one file per journal. emit encodes each
 * event on the caller's thread and queues it, dropping and counting events once the queue is full.
 * flushSoon hands the writing to one daemon thread shared by every journal; flush, under the
 * instance lock, opens the file on first use, prunes older files of the same side, reports any
 * drops, then drains the queue until a byte cap is reached. A write failure, reaching the cap, or
 * close sets stopped for good, after which events are ignored and the queue is emptied.
 */
package com.prototype.journal;

import com.prototype.Prototype;
import com.prototype.core.Core;
import com.prototype.core.journal.Journal;
import com.prototype.core.journal.JsonLine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class NdjsonJournal implements Journal, AutoCloseable {
    static final int MAX_PENDING = 20_000;
    /**
     * 32 MiB, that is 33,554,432, compared against the written count.
     */
    static final long MAX_FILE_BYTES = 32L * 1024 * 1024;
    static final int KEEP_FILES = 16;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    /**
     * Group 1 is the STAMP timestamp and group 2 the optional counter that claim adds from the
     * second name onward.
     */
    private static final String NAME_TAIL = "-(\\d{8}-\\d{6})(?:-(\\d+))?\\.ndjson";
    /**
     * Absolute, normalized paths of every file claimed in this process; entries are only added, so
     * a name stays taken even after its journal closes.
     */
    private static final Set<Path> CLAIMED = ConcurrentHashMap.newKeySet();
    /**
     * One thread for all journals serialises their flushes; being a daemon, it does not keep the
     * JVM alive, so queued events are written only if a flush runs first.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Prototype journal writer");
        t.setDaemon(true);
        return t;
    });

    private final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();
    /**
     * Kept beside the queue so the bound check is one atomic step instead of a queue size count.
     */
    private final AtomicInteger queued = new AtomicInteger();
    private final AtomicLong dropped = new AtomicLong();
    /**
     * True while a write pass is queued on WRITER and not yet started.
     */
    private final AtomicBoolean writeQueued = new AtomicBoolean();
    private final LongSupplier tick;
    private final Supplier<String> dim;
    private final Path file;
    private final String side;
    private final int maxPending;
    private final long maxFileBytes;
    private final int keepFiles;
    private volatile boolean stopped;
    /** Tick of the last encoded event; stamps the journal's own events. */
    private volatile long lastTick;
    // Mutable state below is only touched under synchronized(this).
    private BufferedWriter out;
    /**
     * Characters plus newlines written to this file, the measure compared against maxFileBytes.
     */
    private long written;

    public NdjsonJournal(Path gameOrServerDir, String side, LongSupplier tick, Supplier<String> dim) {
        this(gameOrServerDir, side, tick, dim, MAX_PENDING, MAX_FILE_BYTES, KEEP_FILES);
    }

    NdjsonJournal(Path gameOrServerDir, String side, LongSupplier tick, Supplier<String> dim,
            int maxPending, long maxFileBytes, int keepFiles) {
        this(gameOrServerDir, side, tick, dim, maxPending, maxFileBytes, keepFiles, Clock.systemDefaultZone());
    }

    NdjsonJournal(Path gameOrServerDir, String side, LongSupplier tick, Supplier<String> dim,
            int maxPending, long maxFileBytes, int keepFiles, Clock clock) {
        this.tick = tick;
        this.dim = dim;
        this.side = side;
        this.maxPending = maxPending;
        this.maxFileBytes = maxFileBytes;
        // Floored at 1; with 1, prune deletes every earlier file and keeps only this one.
        this.keepFiles = Math.max(1, keepFiles);
        // The name is fixed here from the clock at construction, even though the file itself
        // appears only on the first flush.
        this.file = claim(gameOrServerDir.resolve("prototype"), side, LocalDateTime.now(clock).format(STAMP));
    }

    /** Claim a file that is not on disk and not claimed by any journal in this process. */
    private static Path claim(Path dir, String side, String stamp) {
        // n = 1 gives the bare name, then "-2", "-3" and so on until a name is free.
        for (int n = 1; ; n++) {
            Path p = dir.resolve(side + "-" + stamp + (n == 1 ? "" : "-" + n) + ".ndjson");
            // The add is atomic, so two journals racing for one name in this process end up with
            // different files.
            if (!onDisk(p) && CLAIMED.add(p.toAbsolutePath().normalize())) return p;
        }
    }

    private static boolean onDisk(Path p) {
        // A failing probe counts as absent instead of aborting construction.
        try {
            return Files.exists(p);
        } catch (RuntimeException invalid) {
            return false;
        }
    }

    /** The file this session owns; exists once the first flush wrote. */
    public Path file() {
        return file;
    }

    @Override
    public void emit(String type, Consumer<JsonLine> fields) {
        if (stopped) return;
        try {
            JsonLine line = new JsonLine(type);
            fields.accept(line);
            // Tick and dimension are read after the caller's fields, and the tick is remembered
            // for the journal's own events.
            long t = tick.getAsLong();
            lastTick = t;
            line.num("tick", t);
            line.str("dim", dim.get());
            line.num("schema", Core.SCHEMA);
            String json = line.close();
            // Increment first, then back out: with maxPending 20,000, the call that takes the
            // count to 20,001 undoes it and counts a drop.
            if (queued.incrementAndGet() > maxPending) {
                queued.decrementAndGet();
                dropped.incrementAndGet();
                return;
            }
            pending.add(json);
        } catch (Throwable t) {
            // A failing event only costs diagnostics, never the caller.
            Prototype.LOGGER.warn("journal: dropped event {}", type, t);
        }
    }

    public void flushSoon() {
        // Pending drops alone are enough to schedule a pass, so a drop report still gets written.
        if (stopped || (pending.isEmpty() && dropped.get() == 0)) return;
        // One queued write pass at a time, so tasks never pile up.
        if (!writeQueued.compareAndSet(false, true)) return;
        try {
            WRITER.execute(() -> {
                // Cleared before flushing so events emitted during this pass can queue the next
                // one.
                writeQueued.set(false);
                flush();
            });
        } catch (Throwable rejected) {
            // A rejected task clears the flag so a later call can try again.
            writeQueued.set(false);
        }
    }

    public synchronized void flush() {
        // After a stop, a flush only empties whatever arrived since.
        if (stopped) {
            discard();
            return;
        }
        if (pending.isEmpty() && dropped.get() == 0) return;
        try {
            // The directory and file are created only when there is something to write, and
            // pruning runs once, just before the first open.
            if (out == null) {
                Files.createDirectories(file.getParent());
                prune();
                out = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            // getAndSet reports each drop once, and the report precedes the queued lines.
            long lost = dropped.getAndSet(0);
            if (lost > 0) {
                write(own("journal.dropped", l -> {
                    l.num("events", lost);
                    l.num("maxPending", maxPending);
                }));
            }
            String line;
            while ((line = pending.poll()) != null) {
                queued.decrementAndGet();
                // With written at maxFileBytes − 10, a 10-character line gives 10 + 10 + 1 over
                // the cap, so that line is not written, the capped event is, and the journal
                // stops.
                if (written + line.length() + 1 > maxFileBytes) {
                    write(own("journal.capped", l -> l.num("bytes", written)));
                    stop();
                    Prototype.LOGGER.warn("journal: {} reached {} bytes; diagnostics stopped for this session",
                            file, maxFileBytes);
                    break;
                }
                write(line);
            }
            // Also reached after a cap, so the capped event reaches the file.
            out.flush();
        } catch (IOException io) {
            // The writer stays open here; close releases it.
            stop();
            Prototype.LOGGER.warn("journal: cannot write {}; diagnostics disabled this session", file, io);
        }
    }

    @Override
    public synchronized void close() {
        // Flushing before stop writes what is queued; flushes after this only discard.
        flush();
        stop();
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
            // Closing the journal is best-effort.
        }
        out = null;
    }

    long dropped() {
        return dropped.get();
    }

    /** Current queue depth. */
    int queued() {
        return queued.get();
    }

    private void write(String line) throws IOException {
        out.write(line);
        out.write('\n');
        written += line.length() + 1;
    }

    private void stop() {
        stopped = true;
        // Emptying the queue and zeroing the count together keeps emit's bound check starting from
        // zero.
        discard();
    }

    private void discard() {
        pending.clear();
        queued.set(0);
    }

    /** The journal's own event: last seen tick and a placeholder dim. */
    private String own(String type, Consumer<JsonLine> fields) {
        JsonLine line = new JsonLine(type);
        fields.accept(line);
        line.num("tick", lastTick);
        line.str("dim", "-");
        line.num("schema", Core.SCHEMA);
        return line.close();
    }

    private void prune() {
        // Quoting makes characters in side match literally.
        Pattern mine = Pattern.compile(Pattern.quote(side) + NAME_TAIL);
        List<Path> earlier = new ArrayList<>();
        try (Stream<Path> files = Files.list(file.getParent())) {
            files.filter(p -> mine.matcher(p.getFileName().toString()).matches()
                            && !p.getFileName().equals(file.getFileName()))
                    .forEach(earlier::add);
        } catch (IOException | RuntimeException unreadable) {
            // An unlistable directory skips pruning for this session.
            return;
        }
        // Newest first by the order key.
        earlier.sort(Comparator.comparing((Path p) -> order(mine, p)).reversed());
        // Starting at keepFiles − 1 leaves that many earlier files plus this one: with 16 and 20
        // earlier files, indices 15 to 19 are deleted and 15 remain.
        for (int i = keepFiles - 1; i < earlier.size(); i++) {
            try {
                Files.deleteIfExists(earlier.get(i));
            } catch (IOException | RuntimeException ignored) {
                // retention is best-effort; undeletable files survive this pass only
            }
        }
    }

    /** Fixed-width sort key: timestamp, then counter numerically (2 < 10), bare name as counter 1. */
    private static String order(Pattern mine, Path p) {
        Matcher m = mine.matcher(p.getFileName().toString());
        if (!m.matches()) return "";
        long n = m.group(2) == null ? 1 : parseCounter(m.group(2));
        // Padding the counter to 19 digits makes string order numeric, so "-2" sorts before "-10";
        // Long.MAX_VALUE also fits in 19 digits.
        return m.group(1) + String.format("-%019d", n);
    }

    private static long parseCounter(String digits) {
        // Counters too long for a long sort as the largest.
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException tooLong) {
            return Long.MAX_VALUE;
        }
    }
}
