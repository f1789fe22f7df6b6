package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prototype.core.ReasonCode;
import com.prototype.fence.Visit;
import com.prototype.net.Payloads;
import com.prototype.plot.Plot;
import com.prototype.server.PrototypeServer;

import host.Game;
import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bench: screen, setup, enter and leave, rebuild, square, creative tab and tooltips (jobs 15 to 20). */
class BenchTest {
    /** A bench placed at 2 -60 2 and bound to a ready flat 5×5 plot; its screen stays open. */
    private static final String[] READY = {"give prototype:bench", "place 2 -60 2", "use 2 -60 2", "tick",
        "click Flat", "click 5", "click Build #2", "tick 30"};

    @TempDir
    static Path inProcess;

    @BeforeAll
    static void start() throws Exception {
        Game.start(inProcess, false, false);
    }

    @AfterAll
    static void stop() {
        Game.stop();
    }

    /** Plays lines in the game started in this JVM and returns what they printed. */
    private static String play(String... lines) {
        var buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Game.run(line);
        } finally {
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static String[] ready(String... more) {
        return Stream.concat(Stream.of(READY), Stream.of(more)).toArray(String[]::new);
    }

    @Test
    void benchOpensAfterTheHandshakeElseTellsWhy(@TempDir Path game) throws Exception {
        String out = Play.runAs("vanilla", game, "give prototype:bench", "place 4 -60 4", "use 4 -60 4", "tick",
                "screen");
        assertTrue(out.contains("[chat] This bench needs the Prototype mod in your game."), out);
        assertTrue(out.contains("[screen] none"), out);

        // No client of another protocol can be started: its Hello is handed to the server in this JVM.
        PrototypeServer s = PrototypeServer.of(Host.server());
        ServerPlayer p = Host.player();
        out = play("hold 8", "place 4 -60 4 prototype:bench", "use 4 -60 4", "tick", "esc");
        assertTrue(out.contains("[screen] Prototype Bench"), out);
        s.benches().left(p.getUUID());
        s.benches().hello(p, new Payloads.Hello(6, "0.9"));
        out = play("use 4 -60 4", "tick");
        assertTrue(out.contains("[chat] Your Prototype (0.9) does not match this world's"), out);
        assertFalse(out.contains("[screen]"), out);
        s.benches().hello(p, new Payloads.Hello(7, "test"));
    }

    @Test
    void setupBuildsABoundPlotWithProgress(@TempDir Path game) throws Exception {
        String out = Play.run(game, "give prototype:bench", "place 2 -60 2", "use 2 -60 2", "tick", "click 9",
                "click Build #2", "tick", "screen", "tick 10", "screen", "tick 60", "screen", "esc",
                "break 2 -60 2", "inv");
        assertTrue(out.contains("[text] Building the workshop… 0%"), out);
        assertTrue(Pattern.compile("Building the workshop… [1-9]\\d%").matcher(out).find(), out);
        assertTrue(out.contains("[text] Plot 1 is ready: a copy of 9×9 chunks."), out);
        assertTrue(out.contains("prototype:bench {prototype:plot=1}"), out);
    }

    @Test
    void entersAndLeavesByBenchPauseScreenAndKey(@TempDir Path game) throws Exception {
        String status = "/prototype status";
        String out = Play.run(game, ready("click Enter", "tick 2", status,
                "use 242 -60 242", "tick", "click Leave", "tick 2", status,
                "use 2 -60 2", "tick", "click Enter", "tick 2", status, "esc", "click Leave", "tick 2", status,
                "use 2 -60 2", "tick", "click Enter", "tick 2", status, "key key.prototype.leave", "tick 2", status));
        Matcher m = Pattern.compile("\\[chat] You are (not in a workshop|in the workshop of plot 1)").matcher(out);
        List<String> seen = m.results().map(r -> r.group(1).startsWith("not") ? "out" : "in").toList();
        assertEquals(List.of("in", "out", "in", "out", "in", "out"), seen, out);
    }

    @Test
    void rebuildMovesToAFreshCellButNotWhileSomeoneIsInside(@TempDir Path game) throws Exception {
        String out = Play.run(game, ready("click Rebuild", "click 9", "click Rebuild", "tick", "screen",
                "tick 100", "screen"));
        assertTrue(out.indexOf("[text] Building the workshop… 0%") < out.indexOf("ready: a flat floor of 9×9"), out);
        JsonObject plots = JsonParser.parseString(Files.readString(game.resolve("world/prototype/plots.json")))
                .getAsJsonObject();
        JsonObject plot = plots.getAsJsonArray("plots").get(0).getAsJsonObject();
        assertEquals(1, plot.get("cell").getAsInt());
        assertEquals(9, plot.get("size").getAsInt());
        assertEquals("ready", plot.get("state").getAsString());
        assertEquals("[0]", plots.get("garbage").toString());

        // The game has one player, who cannot reach the bench from inside: the occupied check itself, in this
        // JVM, with a visit attached to the player.
        PrototypeServer s = PrototypeServer.of(Host.server());
        play("/prototype plot create flat 5", "tick 30");
        Plot inside = s.plots().get(1).orElseThrow();
        ServerPlayer p = Host.player();
        p.setAttached(PrototypeAttachments.VISIT, new Visit(1, new CompoundTag(), 0, Visit.SCHEMA));
        try {
            assertEquals(ReasonCode.PLOT_OCCUPIED,
                    s.rebuild(inside, Plot.Kind.FLAT, 9, inside.source(), inside.anchor(), "player"));
            assertEquals(inside, s.plots().get(1).orElseThrow());
        } finally {
            p.removeAttached(PrototypeAttachments.VISIT);
        }
    }

    @Test
    void getSquareGivesOneOnly(@TempDir Path game) throws Exception {
        String out = Play.run(game, ready("click Get square", "tick 2", "click Get square", "tick 2", "screen",
                "inv"));
        assertTrue(out.contains("[text] You already have a square."), out);
        assertTrue(out.contains("[inv] 0: 1 prototype:square"), out);
        assertFalse(out.contains("[inv] 1:"), out);
    }

    @Test
    void creativeTabAndTooltips(@TempDir Path game) throws Exception {
        String out = Play.run(game, ready("esc", "break 2 -60 2", "hold 0", "tooltip", "/prototype enter 1", "creative",
                "give prototype:placeholder_slab", "give prototype:construction", "give prototype:square",
                "tooltip", "hold 1", "tooltip", "hold 2", "tooltip"));
        assertTrue(out.contains("[creative] Functional Blocks: minecraft:cartography_table prototype:bench "), out);
        assertTrue(out.contains("[creative] Prototype: prototype:bench prototype:square prototype:placeholder_block"
                + " prototype:placeholder_slab prototype:placeholder_stairs prototype:placeholder_wall"
                + " prototype:placeholder_fence prototype:placeholder_pane prototype:construction\n"), out);
        for (String line : List.of("Workshop: plot 1", "Stands for any slab", "Counts as empty space in templates",
                "In a workshop: left-click marks corner 1", "Outside: right-click a projection", "Carrying: scroll"))
            assertTrue(out.contains("[tooltip] " + line), out);
    }
}
