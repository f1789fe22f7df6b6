/*
 * Builds one saved template in a flat plot once, then gives each test its own copy of a prepared
 * game folder. The placements, projections and carry behaviour can then be checked against the
 * same world. base holds the saved Tower with the player back outside, and shown is base after the
 * Tower has been shown from the bench and raised by 3. Tests join fixed command fragments (BENCH,
 * SHOW, AIM) with their own lines into one game run. They then check the printed lines and the
 * JSON files under world/prototype. Because copy refuses an existing target, every copy needs a
 * name no other test uses.
 */
package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 28 to 35: placements and projections in the real world, from a template "Tower" (stone at 0 0 0, 1 0 0 and
 * 0 1 0 of a 2×2×2 box) saved in a flat plot; its anchor is 10 -60 10, under the grass (dirt down there).
 */
class PlacementsTest {
    /**
     * One temporary folder for the whole class; base and each test's copy live under it.
     */
    @TempDir
    static Path dir;
    /** The template saved; the player back outside, the bench at 8 -60 8. */
    static Path base;
    /** Also the template shown and raised by 3 to 10 -57 10, in the air: three ghosts. */
    static Path shown;

    /**
     * Stand near the bench at 8 -60 8, open it, and give the screen two ticks to appear.
     */
    static final String[] BENCH = {"tp 9 -57 14", "use 8 -60 8", "tick 2"};
    /**
     * Selects the Tower template and shows it, which adds a placement at the template's own
     * anchor.
     */
    static final String[] SHOW = {"click Templates", "click Tower", "click Show", "tick 3"};
    /** Aimed down at the shown Tower, the square in the hand. */
    static final String[] AIM = {"give prototype:square", "tp 10.5 -54.12 13.5 180 45", "tick 2"};

    @BeforeAll
    static void template() throws Exception {
        base = dir.resolve("base");
        // The bench is placed from slot 0, so the square lands there and the stone in slot 1.
        // Three stones go to 250 -60 250, 251 -60 250 and 250 -59 250, the attack and use corners
        // span 250 -60 250 to 251 -59 251, and the bench inside the plot at 248 -60 248 saves the
        // box. Relative to the corner this gives stone at 0 0 0, 1 0 0 and 0 1 0 in a 2×2×2 box.
        Play.run(base, "tp 8 -60 8", "give prototype:bench", "place 8 -60 8", "/prototype plot create flat 5",
                "tick 50", "/prototype enter 1", "tick 2", "give prototype:square", "give minecraft:stone 3", "hold 1",
                "place 250 -60 250", "place 251 -60 250", "place 250 -59 250", "hold 0", "attack 250 -60 250",
                "use 251 -59 251", "tick 2", "use 248 -60 248", "tick 2", "click Templates", "type Tower",
                "click Save", "tick 2", "esc", "/prototype leave", "tick 2");
        // shown is copied before any test runs, so a test that later writes into base does not
        // change it.
        shown = copy(base, "shown");
        // Three Y+ clicks move the placement origin from -60 to -57.
        play(shown, BENCH, SHOW, lines("click Y+", "click Y+", "click Y+", "tick 3"));
    }

    /**
     * Groups varargs into an array so a script can be passed as one part to play.
     */
    static String[] lines(String... lines) {
        return lines;
    }

    /**
     * Flattens the parts in order into one Play.run, so the whole script runs in a single start of
     * the game.
     */
    static String play(Path game, String[]... parts) throws Exception {
        return Play.run(game, Stream.of(parts).flatMap(Stream::of).toArray(String[]::new));
    }

    /**
     * Files.walk lists a folder before its contents, so each directory exists before its files are
     * copied; the root maps to the empty path, which makes into itself first. Files.copy fails
     * when the target already exists.
     */
    static Path copy(Path from, String to) throws IOException {
        Path into = dir.resolve(to);
        try (var files = Files.walk(from)) {
            for (Path f : files.toList()) Files.copy(f, into.resolve(from.relativize(f).toString()));
        }
        return into;
    }

    static JsonObject json(Path game, String file) throws IOException {
        return JsonParser.parseString(Files.readString(game.resolve("world/prototype/" + file))).getAsJsonObject();
    }

    static JsonArray placements(Path game) throws IOException {
        return json(game, "placements.json").getAsJsonArray("placements");
    }

    @Test
    void showMakesAPlacementTheClientProjects() throws Exception {
        // base itself is used, not a copy, so this placement is the only one and keeps the
        // unraised origin.
        String out = play(base, BENCH, SHOW, lines("tick 2", "screen"));
        JsonArray list = placements(base);
        assertEquals(1, list.size(), list.toString());
        assertEquals(1, list.get(0).getAsJsonObject().get("template").getAsInt());
        assertEquals("[10,-60,10]", list.get(0).getAsJsonObject().get("origin").toString());
        assertTrue(out.contains("[button] ▶ Tower ◀"), out);
        assertTrue(out.contains("[text] 0% built: 0 of 3 blocks, 0 missing, 3 wrong"), "the dirt checked: " + out);
    }

    @Test
    void theBuildTabSelectsNudgesTurnsMirrorsAndRemoves() throws Exception {
        Path game = copy(shown, "build");
        // "click Tower" selects the raised placement 1; the At 11, -57, 10 line comes from 10,
        // -57, 10 plus one X+ step, with one Turn giving 90°. The SHOW in this run adds placement
        // 2 at the template's anchor.
        String out = play(game, BENCH, SHOW, lines("click Tower", "click X+", "tick 2", "click Turn", "tick 2",
                "click Mirror", "tick 2", "screen", "click Remove", "click Sure", "tick 2"));
        assertTrue(out.contains("[text] At 11, -57, 10 · 90° · Mirror front/back"), out);
        JsonArray list = placements(game);
        assertEquals(1, list.size(), "the first one moved and went, the new one stays: " + list);
        assertEquals(2, list.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("[10,-60,10]", list.get(0).getAsJsonObject().get("origin").toString());
    }

    @Test
    void hiddenAndQuietAreKeptForTheNextJoin() throws Exception {
        Path game = copy(shown, "views");
        // No SHOW here; the Build tab hides placement 1 and turns off its HUD line, and the frame
        // after esc draws nothing.
        String out = play(game, BENCH, lines("click Build", "click Hide", "click HUD line", "tick 2", "esc", "frame"));
        assertTrue(out.contains("[frame] submitted 0 outlines, 0 block models"), out);
        assertFalse(out.contains("[hud] Tower"), out);
        // The value of the first entry in views.json is read; hidden and quiet each hold the id of
        // placement 1.
        JsonObject views = json(game, "views.json").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("[1]", views.get("hidden").toString());
        assertEquals("[1]", views.get("quiet").toString());
        // A second start of the game reads those flags back, so the buttons report the hidden and
        // quiet states.
        out = play(game, BENCH, lines("click Build", "screen"));
        assertTrue(out.contains("[button] Show (active) tooltip: Tower (hidden; click to show)"), out);
        assertTrue(out.contains("[button] Quiet: no HUD line"), out);
    }

    @Test
    void mergeMakesATemplateAndOnePlacementInsteadOfTwo() throws Exception {
        Path game = copy(shown, "merge");
        // The two placements are the raised Tower and the one SHOW adds at 10 -60 10. The merged
        // box runs from -60 up to -56, the top of the raised copy, and holds 3 + 3 = 6 blocks.
        play(game, BENCH, SHOW, lines("click Merge", "click Tower", "type Both", "click Merge", "tick 5"));
        // Index 1 is the template saved after Tower, assuming templates.json keeps save order.
        JsonObject made = json(game, "templates/templates.json").getAsJsonArray("templates").get(1).getAsJsonObject();
        assertEquals("Both", made.get("name").getAsString());
        assertEquals(5, made.get("size_y").getAsInt(), "-60 to -56, one above the other: " + made);
        assertEquals(6, made.get("blocks").getAsInt());
        JsonArray list = placements(game);
        assertEquals(1, list.size(), list.toString());
        assertEquals(made.get("id"), list.get(0).getAsJsonObject().get("template"));
        assertEquals("[10,-60,10]", list.get(0).getAsJsonObject().get("origin").toString());
    }

    @Test
    void theProjectionShowsGhostsWrongBlocksProgressLayersAndTheLookedAtBlock() throws Exception {
        // Stone at 10 -57 10 matches the Tower, and dirt at 11 -57 10 is wrong, giving 1 of 3
        // built (33%). Layer 1 holds the two blocks at y -57 with one right, hence 50%. The second
        // layer_up moves to layer 2, layer_mode shows layers 1–2, and toggle_projection at the end
        // hides everything.
        String out = play(copy(shown, "projection"), lines("tp 9 -57 14", "tick 5", "frame", "give minecraft:stone",
                "give minecraft:dirt", "place 10 -57 10", "hold 1", "place 11 -57 10", "tick 2", "frame",
                "key key.prototype.layer_up", "tick", "frame", "key key.prototype.layer_up", "tick", "frame",
                "key key.prototype.layer_mode", "tick", "frame"), BENCH, lines("click Build", "click Layers",
                "screen", "esc", "tp 10.5 -54.12 13.5 180 45", "tick 2", "frame",
                "key key.prototype.toggle_projection", "tick", "frame"));
        // Each line only has to appear somewhere in the output; their order is not checked.
        for (String line : new String[] {"[hud] Tower: 0% · 3 missing · 0 wrong",
                "[frame] submitted 1 outlines, 3 block models", "[hud] Tower: 33% · 1 missing · 1 wrong",
                "[frame] submitted 2 outlines, 1 block models", "[hud] Layer 1 of 2: 50% built",
                "[hud] Layer 2 of 2: 0% built", "[hud] Layers 1–2 of 2: top layer 0% built",
                "[text] 33% built: 1 of 3 blocks, 1 missing, 1 wrong", "[button] Layers: all", "[hud] Stone"})
            assertTrue(out.contains(line), line + " in " + out);
        // The output echoes each typed line with "> ", so ending on "> quit" proves the last
        // frame, after the projection was toggled off, drew nothing.
        assertTrue(out.endsWith("[frame] submitted 0 outlines, 0 block models\n> quit\n"), out);
    }

    @Test
    void carryPicksUpTurnsPutsDownCopiesAndCancels() throws Exception {
        Path game = copy(shown, "carry");
        // With confirm put-down on, the put-down opens a screen and Yes places the turned Tower.
        // The sneaking put-down shows no screen, and attack ends the last carry.
        String out = play(game, AIM, lines("use", "tick 2", "frame", "key key.prototype.carry_turn", "tick 2", "use",
                "tick 2", "screen", "click Yes", "tick 3", "use", "tick 2", "sneak on", "use", "tick 3",
                "sneak off", "attack", "tick 2", "frame"));
        assertTrue(out.contains("[hud] Carrying Tower"), out);
        assertTrue(out.contains("[text] At 9, -56, 9 · turned 90° · No mirror"), out);
        // Only the text after the last "> frame" echo is checked, which is the final frame's
        // output.
        assertFalse(out.substring(out.lastIndexOf("> frame")).contains("Carrying"), "attack cancels: " + out);
        JsonArray list = placements(game);
        assertEquals(2, list.size(), "moved, and a copy: " + list);
        assertEquals("[9,-56,9]", list.get(0).getAsJsonObject().get("origin").toString());
        assertEquals(1, list.get(0).getAsJsonObject().get("turns").getAsInt());

        // Levelled, the wheel two notches farther between two put-downs that are turned down.
        out = play(copy(shown, "wheel"), lines(AIM[0], "tp 11.5 -54.12 13.5 180 45", "tick 2", "use", "tick 2",
                "tp 11.5 -54.12 13.5 180 0", "tick 2", "use", "screen", "click No", "scroll 2", "tick 2", "use",
                "screen", "click No", "frame"));
        assertTrue(out.substring(out.lastIndexOf("> frame")).contains("[hud] Carrying Tower"), out);
        // Splitting "[text] At 9, -56, 9 · …" on spaces and commas gives [text], At, 9, -56, 9, …,
        // so indexes 2 to 4 are x, y and z.
        String[] far = out.substring(out.lastIndexOf("[text] At ")).split("[ ,]+");
        // Searching from just before the last "[text] At" finds the one before it, shown at the
        // first declined put-down.
        String[] near = out.substring(out.lastIndexOf("[text] At ", out.lastIndexOf("[text] At ") - 1)).split("[ ,]+");
        // Facing yaw 180 looks toward negative z, so two notches farther keep x and y and lower z
        // by 2; a near z of 9 needs a far z of 7.
        assertEquals(near[2] + near[3] + (Integer.parseInt(near[4]) - 2), far[2] + far[3] + far[4], out);
    }

    @Test
    void materialsListsWhatIsLeftHeldAndBankedAndCopiesIt() throws Exception {
        // Seven stone go into the bank and one of the three given is placed, so Stone shows 2 left
        // of 3 needed, 2 held and 7 banked. The second visit, after the other two stones are
        // placed, reads 0 left and 0 held.
        String out = play(copy(shown, "materials"), lines("give minecraft:stone 3", "bank minecraft:stone 7",
                "place 10 -57 10", "tick 2"), BENCH, lines("click Build", "click Materials", "tick 2", "screen",
                "click Copy", "esc", "place 11 -57 10", "place 10 -56 10", "tick 2"), BENCH, lines("click Build",
                "click Materials", "tick 2", "screen", "click Missing only", "screen"));
        assertTrue(out.contains("[text] Stone\n[text] 2\n[text] 3\n[text] 2\n[text] 7\n"), "left, need, have, bank: " + out);
        // Copy sends the list to the clipboard, printed one line per [clipboard] entry.
        assertTrue(out.contains("[clipboard] Materials for Tower (all layers)\n[clipboard] Stone: 2 left of 3\n"), out);
        assertTrue(out.contains("[text] Everything is placed."), "missing only: " + out);
        assertTrue(out.contains("[text] Stone\n[text] 0\n[text] 3\n[text] 0\n[text] 7\n"), "all: " + out);
    }

    @Test
    void litematicaLinkAddsAPlacementThatFollowsANudge() throws Exception {
        // The link output names the placement and its box: origin 10, -57, 10 spans 10, -57, 10 to
        // 11, -56, 11 for the 2×2×2 Tower. After one X+ nudge the origin reads 11, -57, 10.
        String out = play(copy(shown, "litematica"), BENCH, lines("click Build", "click Litematica", "tick 3", "frame",
                "click X+", "tick 3", "frame"));
        assertTrue(out.contains("[litematica] Prototype #1: Tower at 10, -57, 10 · NONE · NONE · box 10, -57, 10 to"
                + " 11, -56, 11\n"), out);
        assertTrue(out.contains("[litematica] Prototype #1: Tower at 11, -57, 10 · NONE · NONE"), out);
    }
}
