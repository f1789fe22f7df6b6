/*
 * Checks plot creation and building over ticks, resuming an unfinished build after a restart and
 * deleting freed cells, the world config with its limits and an unreadable file, and journal
 * writing and pruning. The first three tests run the game through Play in separate processes and
 * read the printed output and the JSON under world/prototype. The journal test starts host.Game
 * inside this JVM with start, run and stop. That way it can poll the journal files while the
 * server still runs.
 */
package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Game;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plots (jobs 1, 2, 12), the config (13) and the journal (14). */
class PlotsTest {

    /**
     * Parses a whole file as one JSON object; any other top-level value throws.
     */
    private static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void createBuildsOverTicksAndPlotsShowsProgress(@TempDir Path game) throws Exception {
        // Copy 5 takes cell 0 (real x/z + 240), flat 9 cell 1 (x + 1264, z + 240); the player stands at 0 -57 0.
        String out = Play.run(game, "place 3 -60 3 minecraft:oak_planks", "/prototype plot create copy 5",
                "/prototype plot create flat 9", "tick", "/prototype plots", "tick 20", "/prototype plots",
                "/prototype plot create flat 6", "/prototype plot create cube 5",
                "/prototype enter 1", "block 243 -60 243", "/prototype leave",
                "/prototype enter 2", "block 1264 -58 240", "block 1264 -64 240");
        assertTrue(out.contains("[chat] Plot 2 created; it is being built."), out);
        // The first listing, one tick in, must already show a non-zero percentage; [1-9]\d* rules
        // out 0%.
        assertTrue(Pattern.compile("Plot 1: copy, 5×5 chunks, building [1-9]\\d*%").matcher(out).find(), out);
        assertTrue(out.contains("[chat] Plot 1: copy, 5×5 chunks, ready"), out);
        assertTrue(out.contains("[chat] Plot 2: flat, 9×9 chunks, ready"), out);
        // Splitting with limit -1 keeps trailing empty strings, so the piece count minus one
        // equals the number of usage messages: one each for size 6 and kind cube.
        assertEquals(2, out.split("Usage: /prototype plot create <copy\\|flat> <5\\|9\\|17>", -1).length - 1, out);
        assertTrue(out.contains("[block] 243 -60 243 minecraft:oak_planks"), out);
        assertTrue(out.contains("[block] 1264 -58 240 prototype:construction"), out);
        assertTrue(out.contains("[block] 1264 -64 240 minecraft:bedrock"), out);
        var plots = json(game.resolve("world/prototype/plots.json")).getAsJsonArray("plots");
        assertEquals(2, plots.size());
        // plots.json keeps creation order, so index 1 is the flat 9 plot.
        assertEquals("ready", plots.get(1).getAsJsonObject().get("state").getAsString());
    }

    @Test
    void restartResumesBuildingPlotsAndDeletesFreedCells(@TempDir Path game) throws Exception {
        // The run ends right after the command, so the plot is saved while still building.
        assertTrue(Play.run(game, "/prototype plot create copy 5").contains("Plot 1 created"));
        JsonObject saved = json(game.resolve("world/prototype/plots.json"));
        assertEquals("building", saved.getAsJsonArray("plots").get(0).getAsJsonObject().get("state").getAsString());
        // Cell 0's region, as a build that got far would have left it.
        Path region = game.resolve("world/dimensions/prototype/overworld/region/r.0.0.mca");
        Files.createDirectories(region.getParent());
        Files.write(region, new byte[8192]);

        // On the second start the unfinished plot is built again in cell 1, and cell 0 is listed
        // as garbage.
        String out = Play.run(game, "tick 20", "/prototype plots");
        assertTrue(out.contains("[chat] Plot 1: copy, 5×5 chunks, ready"), out);
        saved = json(game.resolve("world/prototype/plots.json"));
        assertEquals(1, saved.getAsJsonArray("plots").get(0).getAsJsonObject().get("cell").getAsLong());
        assertEquals("[0]", saved.get("garbage").toString());

        // A run with no lines, only quit, is enough for the garbage cell's region file to be
        // deleted and the list emptied.
        Play.run(game);
        assertFalse(Files.exists(region));
        assertEquals("[]", json(game.resolve("world/prototype/plots.json")).get("garbage").toString());
    }

    @Test
    void configDefaultsLimitsAndUnreadableFile(@TempDir Path game) throws Exception {
        Play.run(game);
        Path file = game.resolve("world/prototype/config.json");
        // The first run writes these defaults; whoMayEnter is everyone and maxTemplateBlocks is
        // 2097152.
        assertEquals("{\"allowedSizes\":[5,9,17],\"allowFlat\":true,\"whoMayEnter\":\"everyone\",\"maxTemplateBlocks\":2097152}",
                json(file).toString());

        // Only 9×9 and no flat plots are allowed, templates may hold at most 8 blocks, and
        // whoMayEnter keeps its default.
        Files.writeString(file, "{\"allowedSizes\":[9],\"allowFlat\":false,\"maxTemplateBlocks\":8}");
        String out = Play.run(game, "give prototype:bench", "place 2 -60 2", "use 2 -60 2", "tick", "screen", "esc",
                "/prototype plot create flat 5", "tick 5", "/prototype enter 1", "give prototype:square",
                "attack 241 -58 241", "use 243 -58 243", "use 240 -57 240", "tick", "click Templates",
                "type big", "click Save", "tick 2", "screen");
        assertTrue(out.contains("[button] ▶ 9×9 ◀ (active)"), out);
        assertFalse(out.contains("5×5 (active)"), out);
        assertTrue(out.contains("[button] Flat (inactive)"), out);
        assertTrue(out.contains("[text] That is too big for a template."), out);

        // The truncated JSON cannot be parsed, so the bench falls back to 5×5 as the active size.
        Files.writeString(file, "{\"allowedSizes\": [9,");
        out = Play.run(game, "use 2 -60 2", "tick", "screen");
        assertTrue(out.contains("[button] ▶ 5×5 ◀ (active)"), out);
        assertFalse(out.contains("9×9"), out);
        assertEquals("{\"allowedSizes\": [9,", Files.readString(file), "an unreadable file is left as it is");

        // A player who is neither the owner nor an op: operator commands are refused by the game, and with
        // "whoMayEnter": "ops" the bench will not build.
        Files.writeString(file, "{\"whoMayEnter\":\"ops\"}");
        // The guest is neither owner nor op, so the command is refused and, under "ops", Build is
        // inactive.
        out = Play.runAs("guest", game, "/prototype plots", "use 2 -60 2", "tick", "screen");
        assertTrue(out.contains("[chat] Unknown or incomplete command"), out);
        assertTrue(out.contains("[button] Build (inactive) tooltip: You are not allowed to do that."), out);
        try (var files = Files.list(game.resolve("prototype"))) {
            // Counted over every journal file: only the run with the truncated file logs
            // config.unreadable, so exactly one event is expected.
            assertEquals(1, files.filter(f -> read(f).contains("\"event\":\"config.unreadable\"")).count());
        }
    }

    private static String read(Path f) {
        try {
            return Files.readString(f);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** In this JVM, so the journal can be read while the server still runs. */
    @Test
    void journalIsWrittenWhileRunningAndOldFilesArePruned(@TempDir Path game) throws Exception {
        Path dir = Files.createDirectories(game.resolve("prototype"));
        // Seeds 16 server journals for days 10 to 25 of one month, plus an old client journal that
        // pruning must leave alone.
        for (int day = 10; day <= 25; day++) Files.writeString(dir.resolve("server-200001" + day + "-000000.ndjson"), "{}\n");
        Files.writeString(dir.resolve("client-20000101-000000.ndjson"), "{}\n");
        // Runs the game inside this JVM; Game.run then feeds it one line at a time.
        Game.start(game, false, false);
        try {
            Game.run("/prototype plot create flat 5");
            Game.run("tick 5");
            String text = "";
            // Polls up to 100 times at 50 ms, about five seconds, for this run's server journal,
            // which the 20[1-9] pattern tells apart from the seeded server-2000… files.
            for (int i = 0; i < 100 && !text.contains("\"event\":\"plot.built\""); i++) {
                Thread.sleep(50);
                try (var files = Files.list(dir)) {
                    text = files.filter(f -> f.getFileName().toString().matches("server-20[1-9].*"))
                            .map(PlotsTest::read).findFirst().orElse("");
                }
            }
            assertTrue(text.contains("\"event\":\"plot.build_start\""), text);
            assertTrue(text.contains("\"event\":\"plot.built\""), text);
            // Every line must be a JSON object with an event field; a blank line would fail the
            // parse.
            for (String line : text.split("\n")) assertTrue(JsonParser.parseString(line).getAsJsonObject().has("event"), line);
            try (var files = Files.list(dir)) {
                List<String> names = files.map(f -> f.getFileName().toString()).toList();
                // Of the 16 seeded server files only day 10, the oldest, is gone, which leaves 15.
                assertFalse(names.contains("server-20000110-000000.ndjson"), names.toString());
                assertEquals(15, names.stream().filter(n -> n.startsWith("server-20000")).count(), names.toString());
                assertTrue(names.contains("client-20000101-000000.ndjson"), names.toString());
            }
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the game running in this
            // JVM.
            Game.stop();
        }
    }
}
