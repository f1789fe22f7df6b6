/*
 * Runs one long visit script once before all tests: entry refusals, then a visit with a death,
 * fenced moves and set-backs, then leaving, re-entering, a rescue, and a final entry still open
 * when the session quits. The player's save file is then read, a second session plays the restart,
 * and every journal file is concatenated. The tests share these static results and only read them,
 * picking each command's reply by its place in the script with reply().
 */
package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 11: a visit played in the game, quit inside, then a restart. */
class VisitTest {
    @TempDir
    static Path game;
    /**
     * Output of the first session, in which each typed line is echoed as "> line".
     */
    static String out;
    /** The player's save after quitting inside the workshop. */
    static CompoundTag saved;
    /**
     * Output of the second session on the same directory.
     */
    static String restart;
    /**
     * All files in the game's prototype folder, joined in Files.list order; the tests only search
     * it for events.
     */
    static String journal;

    @BeforeAll
    static void play() throws Exception {
        // The first tp sets the position the save must hold. Both the first enter, typed before
        // the 40 ticks of building, and the first leave are refused, so the second enter 1 is the
        // one that succeeds. The diamonds are given outside and the stone inside. The tp lines out
        // of the cell and below the world, each followed by ten ticks, cause the two set-backs.
        // The last enter leaves the player inside when the session quits.
        out = Play.run(game, "tp 5.5 -57 7.5", "/prototype plot create flat 5", "/prototype enter 1", "tick 40",
                "give minecraft:diamond 3", "/prototype leave", "/prototype enter 9", "/prototype enter 1", "inv",
                "creative", "/prototype status", "/prototype enter 1", "give minecraft:stone 5", "die",
                "tp 0 -60 0 0 0 minecraft:overworld", "portal minecraft:the_nether", "/prototype status",
                "tp -100 -57 -100", "tick 10", "tp 250 -300 250", "tick 10", "/prototype audit", "/prototype leave",
                "inv", "creative", "tp 240 -56 240 0 0 prototype:overworld", "/prototype status", "/prototype enter 1",
                "inv", "/prototype rescue Player", "/prototype status", "/prototype enter 1");
        // Offline-mode players get a name-based UUID over "OfflinePlayer:" plus the name, and that
        // UUID names their playerdata file.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes());
        // The accounter caps this read at 1 << 26 bytes (64 MiB).
        saved = NbtIo.readCompressed(game.resolve("world/playerdata/" + id + ".dat"), NbtAccounter.create(1L << 26));
        // Quitting inside the workshop left its snapshot on disk; this session shows how a join
        // handles it.
        restart = Play.run(game, "/prototype status", "inv", "portal minecraft:the_nether", "/prototype status");
        // try-with-resources closes the directory stream that Files.list opens.
        try (var files = Files.list(game.resolve("prototype"))) {
            journal = files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (Exception e) {
                    // Wrapped because the lambda cannot throw the checked IOException; a failure
                    // aborts the whole setup.
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.joining());
        }
    }

    /** What the n-th typing of {@code line} printed. */
    static String reply(String out, String line, int n) {
        // Starts at -1 so that the first search begins at index 0.
        int at = -1;
        // Each pass searches from one past the last hit, so n counts separate echoes of the same
        // line.
        for (int i = 0; i < n; i++) at = out.indexOf("> " + line + "\n", at + 1);
        assertTrue(at >= 0, line + " #" + n + " in " + out);
        // Skips the "> " prefix, the line and its newline: for "> inv\n" found at 0, the reply
        // starts at 6.
        int from = at + line.length() + 3;
        // The reply ends where the next echoed line begins, or at the end of the output for the
        // last one.
        int to = out.indexOf("> ", from);
        return out.substring(from, to < 0 ? out.length() : to);
    }

    @Test
    void enterGivesReasonsClearsTheBodyAndDesignsInCreative() {
        assertTrue(reply(out, "/prototype enter 1", 1).contains("[chat] That plot is still being built."), out);
        assertTrue(reply(out, "/prototype enter 9", 1).contains("[chat] There is no such plot."), out);
        // The first inv comes right after entering, so the inventory was cleared for the visit.
        assertEquals("[inv] selected 0\n[inv] empty\n", reply(out, "inv", 1));
        assertTrue(reply(out, "/prototype enter 1", 3).contains("[chat] You are already in a workshop."), out);
        assertTrue(reply(out, "/prototype status", 1).contains("[chat] You are in the workshop of plot 1."), out);
        assertTrue(reply(out, "creative", 1).contains("[creative] Prototype: prototype:bench"), out);
    }

    @Test
    void leaveBringsTheBodyAndModeBackAndKeepsTheKit() {
        assertTrue(reply(out, "/prototype leave", 1).contains("[chat] You are not in a workshop."), out);
        // The diamonds given before the visit are back after the second leave.
        assertEquals("[inv] selected 0\n[inv] 0: 3 minecraft:diamond\n", reply(out, "inv", 2));
        assertEquals("[host] the creative inventory opens in creative mode\n", reply(out, "creative", 2));
        // The third inv follows the re-entry and shows the stone given during the earlier visit.
        assertEquals("[inv] selected 0\n[inv] 0: 5 minecraft:stone\n", reply(out, "inv", 3));
        assertTrue(reply(out, "/prototype status", 3).contains("[chat] You are not in a workshop."), out);
    }

    @Test
    void auditListsTheVisitorAndIsClean() {
        // (?s) lets .* span the lines between the visitor line and the final audit verdict.
        assertTrue(reply(out, "/prototype audit", 1).matches(
                "(?s)\\[chat] Player is visiting plot 1\\.\n.*\\[chat] Audit clean: no problems\\.\n"), out);
    }

    @Test
    void rescueTakesTheVisitorOutJournaled() {
        assertTrue(journal.contains("\"event\":\"visit.rescue\""), journal);
        // The fourth status comes right after the rescue.
        assertTrue(reply(out, "/prototype status", 4).contains("not in a workshop"), out);
    }

    @Test
    void aVisitorCannotDie() {
        assertEquals("[host] you did not die\n", reply(out, "die", 1));
    }

    @Test
    void aVisitorOutsideTheCellOrBelowTheWorldIsSetBack() {
        // Pieces minus one counts occurrences, and the -1 limit keeps trailing empty pieces so
        // that a match at the very end still counts. Two set-backs: the tp to -100 -57 -100 and
        // the tp to y -300.
        assertEquals(2, journal.split("\"event\":\"visit.set_back\"", -1).length - 1, journal);
    }

    @Test
    void theFenceLetsNoOtherMoveOrPortalCrossAWorkshop() {
        assertEquals("[host] the move was refused\n", reply(out, "tp 0 -60 0 0 0 minecraft:overworld", 1));
        assertEquals("[host] the portal did nothing\n", reply(out, "portal minecraft:the_nether", 1));
        // This tp comes after leaving, yet the move into prototype:overworld is refused as well.
        assertEquals("[host] the move was refused\n", reply(out, "tp 240 -56 240 0 0 prototype:overworld", 1));
        assertTrue(reply(out, "/prototype status", 2).contains("in the workshop"), out);
        // In the restart, with the player no longer visiting, the same portal works.
        assertEquals("[host] the portal took you to minecraft:the_nether\n",
                reply(restart, "portal minecraft:the_nether", 1));
    }

    @Test
    void aVisitorsSaveIsTheSnapshotAndAJoinRecovers() {
        // The save holds the pre-visit snapshot: the diamonds, not the workshop state at the time
        // of quitting.
        assertTrue(saved.get("Inventory").toString().contains("diamond"), saved.toString());
        assertEquals("minecraft:overworld", saved.getStringOr("Dimension", ""));
        // POS_CODEC decodes the saved Pos list; 5.5 -57 7.5 is where the first tp put the player
        // before entering.
        assertEquals(new Vec3(5.5, -57, 7.5), Entity.POS_CODEC.parse(NbtOps.INSTANCE, saved.get("Pos")).getOrThrow());
        assertTrue(reply(restart, "/prototype status", 1).contains("[chat] You are not in a workshop."), restart);
        assertEquals("[inv] selected 0\n[inv] 0: 3 minecraft:diamond\n", reply(restart, "inv", 1));
        assertTrue(journal.contains("\"event\":\"visit.recover\""), journal);
    }
}
