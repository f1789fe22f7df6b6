/*
 * Checks the client's own behaviour by running the game in a separate process on a temporary
 * folder and reading what it prints and the files it leaves behind. The settings test toggles
 * three options on the bench's settings screen and reads them back from
 * config/prototype-client.json. It then starts the game again on the same folder to see the
 * options still apply. The other two tests check the category shown for one key binding, and that
 * joining writes a client.hello journal event while the pause screen outside offers no leave
 * button.
 */
package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's own parts: settings (job 36), key bindings (37), the handshake and the pause screen outside. */
class ClientTest {
    /**
     * The HUD line shown while the square is held with nothing to show; it reveals whether square
     * hints are on.
     */
    private static final String HINT = "[hud] Show a template at a bench to see it here";

    @Test
    void settingsFromTheBenchGearAreSavedAndKeptAfterARestart(@TempDir Path game) throws Exception {
        // The bench is placed from slot 0 (which empties it), the square sits in slot 1.
        String out = Play.run(game, "give prototype:bench", "give prototype:square", "place 2 -60 2",
                "hold 1", "frame", "hold 0", "use 2 -60 2", "tick", "click \u2699",
                "click Confirm", "click Square", "click HUD", "screen", "esc", "esc", "hold 1", "frame");
        assertTrue(out.contains("[screen] Prototype Settings"), out);
        assertTrue(out.contains("[button] Confirm put-down: OFF"), out);
        assertTrue(out.contains("[button] HUD position: Top right"), out);
        assertTrue(out.contains(HINT), out);
        // indexOf equal to lastIndexOf means exactly one hint: the frame before the toggle prints
        // it, the frame after it does not.
        assertEquals(out.indexOf(HINT), out.lastIndexOf(HINT), "the square hint goes once hints are off: " + out);
        JsonObject file = JsonParser.parseString(Files.readString(game.resolve("config/prototype-client.json")))
                .getAsJsonObject();
        assertFalse(file.get("confirmPutDown").getAsBoolean());
        assertFalse(file.get("squareHints").getAsBoolean());
        // One click on HUD gives top_right, stored in lower case, while the button shows "Top
        // right".
        assertEquals("top_right", file.get("hudPosition").getAsString());

        // A fresh process on the same folder can only know these settings from the saved file, so
        // the missing hint proves squareHints=false was loaded.
        out = Play.run(game, "hold 1", "frame", "hold 0", "use 2 -60 2", "tick", "click \u2699", "screen");
        assertFalse(out.contains(HINT), out);
        assertTrue(out.contains("[button] Confirm put-down: OFF"), out);
        assertTrue(out.contains("[button] Square hints: OFF"), out);
        assertTrue(out.contains("[button] HUD position: Top right"), out);
    }

    @Test
    void keysAreTakenInTheirOwnCategory(@TempDir Path game) throws Exception {
        // The key command prints the binding's category and name joined by a colon.
        String out = Play.run(game, "key key.prototype.layer_up");
        assertTrue(out.contains("[key] Prototype: Projection layer up"), out);
    }

    @Test
    void joinGreetsTheServerAndThePauseScreenOutsideHasNoLeave(@TempDir Path game) throws Exception {
        String out = Play.run(game, "esc", "screen");
        assertTrue(out.contains("[button] Back to Game"), out);
        assertFalse(out.contains("Leave workshop"), "not outside: " + out);
        String journal;
        // Takes whichever .ndjson file the listing yields first in the game's prototype folder.
        try (var files = Files.list(game.resolve("prototype"))) {
            journal = Files.readString(files.filter(f -> f.toString().endsWith(".ndjson")).findFirst().orElseThrow());
        }
        assertTrue(journal.contains("\"event\":\"client.hello\""), journal);
    }
}
