package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {

    @Test
    void startsTheModTakesLinesAndReopensTheWorld(@TempDir Path game) throws Exception {
        String out = Play.run(game, "/prototype status", "give minecraft:stone 2", "inv", "place 3 -60 3 minecraft:oak_planks", "hello");
        assertTrue(out.contains("[chat] You are not in a workshop."), out);
        assertTrue(out.contains("[inv] 0: 2 minecraft:stone"), out);
        assertTrue(out.contains("[host] lines:"), "an unknown line prints the usage: " + out);
        assertTrue(Files.isRegularFile(game.resolve("world/prototype/config.json")));
        List<Path> journals;
        try (var files = Files.list(game.resolve("prototype"))) {
            journals = files.filter(f -> f.getFileName().toString().matches("server-\\d{8}-\\d{6}\\.ndjson")).toList();
        }
        assertEquals(1, journals.size());
        assertTrue(Files.readString(journals.getFirst()).contains("\"event\":\"server.start\""));

        out = Play.run(game, "block 3 -60 3", "inv");
        assertTrue(out.contains("[block] 3 -60 3 minecraft:oak_planks"), out);
        assertTrue(out.contains("[inv] 0: 2 minecraft:stone"), out);
    }
}
