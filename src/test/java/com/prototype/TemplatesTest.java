/*
 * Drives the template tools end to end through Play.run scripts, each test in a fresh game
 * directory, then checks the printed output and the files the game wrote under world/prototype and
 * schematics. Scripts are glued from shared pieces: BUILT builds a plot and marks a 3×2×2
 * selection, SAVE_HUT saves it as hut, and OPEN goes back to the templates screen. blocks()
 * decodes a litematic's packed block states without the game's help, so saved, exported and
 * imported files can all be compared with the one HUT string.
 */
package com.prototype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 21 to 27: the square, templates, pastes, import and export, in a flat plot from the bench screen. */
class TemplatesTest {

    /** A flat 5×5 plot built from the bench at 3 -60 3 and entered (its bench is at 243 -60 243), the square got
     *  there, four blocks built and the square's corners set around them. */
    private static final String[] BUILT = {"give prototype:bench", "place 3 -60 3", "use 3 -60 3", "tick 2",
            "click Flat", "click 5", "click Build #2", "tick 60", "click Enter", "tick 2", "use 243 -60 243", "tick 2",
            "click Get square", "tick 2", "esc", "place 245 -60 245 minecraft:oak_stairs",
            "place 246 -60 245 minecraft:stone", "place 245 -59 245 minecraft:oak_log",
            "place 247 -60 246 minecraft:glass", "attack 245 -60 245", "use 247 -59 246", "tick 2"};
    /**
     * Goes back to the templates screen through the workshop bench, after a piece that closed it
     * with esc or after a paste.
     */
    private static final String[] OPEN = {"use 243 -60 243", "tick 2", "click Templates"};
    /**
     * Saves the current selection under the name hut; in a fresh world this becomes t1.litematic
     * and the first catalogue row, which later steps look up by that name.
     */
    private static final String[] SAVE_HUT = {"use 243 -60 243", "tick 2", "click Templates", "type hut",
            "click Save", "tick 3"};
    /** What BUILT holds between the corners, as blocks() reads a file. */
    private static final String HUT = "3x2x2 0 minecraft:oak_stairs[facing=north,half=bottom] 1 minecraft:stone"
            + " 5 minecraft:glass 6 minecraft:oak_log[axis=y]";

    /**
     * Flattens the script pieces, in order, into one line array so that a whole scenario runs as a
     * single game session.
     */
    private static String play(Path game, String[]... parts) throws Exception {
        return Play.run(game, Stream.of(parts).flatMap(Stream::of).toArray(String[]::new));
    }

    /**
     * Varargs only, so an inline script piece can sit among the constant arrays passed to play.
     */
    private static String[] lines(String... lines) {
        return lines;
    }

    /**
     * Litematic files are gzip-compressed NBT; the accounter caps the bytes read at 1 << 28 (256
     * MiB).
     */
    private static CompoundTag read(Path file) throws IOException {
        return NbtIo.readCompressed(file, NbtAccounter.create(1L << 28));
    }

    private static JsonArray json(Path game, String file, String array) throws IOException {
        // The catalogue and the paste log live under world/prototype, and file is a path relative
        // to that folder.
        var root = JsonParser.parseString(Files.readString(game.resolve("world/prototype").resolve(file)));
        // A null array name means the file's top level is itself the array, which is how
        // pastes.json is read.
        return array == null ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray(array);
    }

    /** The file's first region: size, then each block that is not air with its index (x fastest, then z, then y). */
    private static String blocks(Path file) throws IOException {
        // Only the first key the region compound yields is read; a file with no region at all
        // throws here.
        CompoundTag regions = read(file).getCompoundOrEmpty("Regions");
        CompoundTag r = regions.getCompoundOrEmpty(regions.keySet().iterator().next());
        CompoundTag size = r.getCompoundOrEmpty("Size");
        ListTag palette = r.getListOrEmpty("BlockStatePalette");
        // orElseThrow makes a missing BlockStates array fail the test instead of reading as empty.
        long[] longs = r.getLongArray("BlockStates").orElseThrow();
        // Bits per entry is the bit length of the highest palette index, with a floor of 2. A
        // palette of 5 gives 32 − numberOfLeadingZeros(4) = 3; a palette of 1 gives 0, which is
        // raised to 2.
        int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
        // Index i stands for x + z·sizeX + y·sizeX·sizeZ. In the 3×2×2 HUT, the log at x 0, y 1, z
        // 0 is index 6, and the glass at x 2, z 1 is index 5.
        int n = size.getIntOr("x", 0) * size.getIntOr("y", 0) * size.getIntOr("z", 0);
        StringBuilder out = new StringBuilder(size.getIntOr("x", 0) + "x" + size.getIntOr("y", 0) + "x" + size.getIntOr("z", 0));
        for (int i = 0; i < n; i++) {
            // The product is taken in long, so i·bits cannot overflow int on large regions.
            long at = (long) i * bits;
            // word is the bit position divided by 64, and off is the bit offset inside that long.
            int word = (int) (at >>> 6), off = (int) (at & 63);
            // An entry can straddle two longs. With 3 bits, index 21 starts at bit 63, so one bit
            // comes from longs[0] and the upper two from the low end of longs[1]. The spill term
            // is skipped whenever the entry fits, which also avoids a shift by 64 when off is 0.
            long v = longs[word] >>> off | (off + bits > 64 ? longs[word + 1] << (64 - off) : 0);
            // The mask keeps only the low bits, dropping the neighbouring entries that were
            // shifted down with the value.
            CompoundTag e = (CompoundTag) palette.get((int) (v & ((1L << bits) - 1)));
            String name = e.getStringOr("Name", "");
            // Air is left out, so the string lists only the placed blocks with their indices.
            if (name.equals("minecraft:air")) continue;
            CompoundTag props = e.getCompoundOrEmpty("Properties");
            out.append(' ').append(i).append(' ').append(name);
            // Properties come out as key=value pairs joined by commas in brackets, in the order
            // the key set gives them; the orElseThrow cannot fire because the compound was checked
            // to be non-empty.
            if (!props.isEmpty()) out.append(props.keySet().stream().map(k -> k + "=" + props.getStringOr(k, ""))
                    .reduce((a, b) -> a + "," + b).map(s -> "[" + s + "]").orElseThrow());
        }
        return out.toString();
    }

    @Test
    void squareCornersAreSentToTheVisitorAndOutlined(@TempDir Path game) throws Exception {
        // After BUILT, a left-click at x -1 tries to set a corner outside the plot. frame counts
        // the outlines drawn, and the stairs are read back to show that the earlier corner click
        // left them standing. The screen is then dumped, and one last frame is taken after
        // leaving.
        String out = play(game, BUILT, lines("attack -1 -60 245", "tick 2", "frame", "block 245 -60 245"), OPEN,
                lines("screen", "esc", "/prototype leave", "tick 2", "frame"));
        assertTrue(out.contains("[overlay] That is outside the plot."), "x -1 lies in chunk -1, outside cell 0: " + out);
        assertTrue(out.contains("[frame] submitted 1 outlines"), out);
        assertTrue(out.contains("[block] 245 -60 245 minecraft:oak_stairs"), "the square's left-click mines nothing: " + out);
        assertTrue(out.contains("[text] Selection: 3×2×2"), out);
        // The output ends with the reply to the final frame followed by the run's closing quit, so
        // endsWith pins that frame to after the leave.
        assertTrue(out.endsWith("[frame] submitted 0 outlines, 0 block models\n> quit\n"), "gone after leaving: " + out);
    }

    @Test
    void saveWritesTheLitematicAndTheCatalogueAndWantsCorners(@TempDir Path game) throws Exception {
        // After the first save, the player leaves the plot and re-enters it through the real-world
        // bench at 3 -60 3. A second save named again is then tried with no corners marked during
        // this visit.
        String out = play(game, BUILT, SAVE_HUT, lines("screen", "click Workshop", "click Leave", "tick 3",
                "use 3 -60 3", "tick 2", "click Enter", "tick 3"), OPEN, lines("type again", "click Save", "tick 3", "screen"));
        assertTrue(out.contains("[button] ▶ hut ◀ (active) tooltip: hut by Player, 4 blocks"), out);
        assertTrue(out.contains("Mark the corners with the square first."), out);
        Path templates = game.resolve("world/prototype/templates");
        // Index 0 is the stairs at 245 -60 245, so the file's origin is the selection's min
        // corner, and block states such as facing and axis are kept.
        assertEquals(HUT, blocks(templates.resolve("t1.litematic")));
        // The refused second save writes no file.
        assertFalse(Files.exists(templates.resolve("t2.litematic")));
        JsonArray list = json(game, "templates/templates.json", "templates");
        assertEquals(1, list.size());
        assertEquals("hut", list.get(0).getAsJsonObject().get("name").getAsString());
        // size_x 3 matches the selection's span from 245 to 247.
        assertEquals(3, list.get(0).getAsJsonObject().get("size_x").getAsInt());
        // A save whose index write failed: its file is in place, the index still names 2 as the next id.
        Files.copy(templates.resolve("t1.litematic"), templates.resolve("t2.litematic"));
        // A new session in the same directory re-enters the plot, marks the same corners again and
        // saves hut once more.
        play(game, lines("use 3 -60 3", "tick 2", "click Enter", "tick 3", "attack 245 -60 245", "use 247 -59 246",
                "tick 2"), SAVE_HUT);
        // The file is t3, not t2: the save passes over the id whose file already exists instead of
        // overwriting it.
        assertEquals(HUT, blocks(templates.resolve("t3.litematic")));
    }

    @Test
    void renameThenDeleteRemovesFileAndRow(@TempDir Path game) throws Exception {
        // Renames the saved template to shed, then deletes it through the confirmation button.
        String out = play(game, BUILT, SAVE_HUT, lines("esc"), OPEN, lines("type shed", "click Rename", "tick 3",
                "screen", "click Delete", "click Sure?", "tick 3", "screen"));
        assertTrue(out.contains("[button] ▶ shed ◀"), out);
        assertTrue(out.contains("[text] No templates yet."), out);
        // Deleting removes both the litematic file and its catalogue row.
        assertFalse(Files.exists(game.resolve("world/prototype/templates/t1.litematic")));
        assertEquals(0, json(game, "templates/templates.json", "templates").size());
    }

    @Test
    void pasteTurnedAndMirroredAtTheCornerAndUnturnedWhereDesigned(@TempDir Path game) throws Exception {
        // The corners at 250 -60 250 and 252 -59 252 give the first paste its anchor. The second
        // Paste, on a reopened screen, puts hut back where it was designed, after its stone there
        // has been cleared.
        String out = play(game, BUILT, SAVE_HUT, lines("esc", "attack 250 -60 250", "use 252 -59 252"), OPEN,
                lines("click Where designed", "click Turn", "click No mirror", "click Paste", "tick 3",
                        "block 250 -60 250", "block 251 -60 251", "block 251 -60 252", "block 251 -59 252",
                        "place 246 -60 245 minecraft:air"), OPEN, lines("click Paste", "tick 3", "block 246 -60 245"));
        // Mirrored front/back (x flips), then turned clockwise: local x runs along +z, local z along -x.
        assertTrue(out.contains("[block] 250 -60 250 minecraft:glass"), out);
        // The stone sits at local x 1, z 0, and the flip over 0..2 leaves it at 1. Turning sends
        // local x 1 to z 250+1 and local z 0 to the far x edge 251, giving 251 -60 251.
        assertTrue(out.contains("[block] 251 -60 251 minecraft:stone"), out);
        // The stairs at local 0,0,0 flip to x 2, which gives z 252 and x 251. Their north facing
        // is untouched by the x flip and turns clockwise to east.
        assertTrue(out.contains("[block] 251 -60 252 minecraft:oak_stairs[facing=east,half=bottom]"), out);
        assertTrue(out.contains("[block] 251 -59 252 minecraft:oak_log[axis=y]"), out);
        // The stone cleared by the place line is back after the second paste.
        assertTrue(out.contains("[block] 246 -60 245 minecraft:stone"), out);
        JsonArray log = json(game, "pastes.json", null);
        // Boxes are logged in paste order with their min and max; turning swaps the 3 by 2
        // footprint to 2 wide on x and 3 deep on z.
        assertEquals("{\"plot\":1,\"min\":[250,-60,250],\"max\":[251,-59,252]}", log.get(0).toString());
        // The second box equals the original selection, so that paste was neither turned nor
        // moved.
        assertEquals("{\"plot\":1,\"min\":[245,-60,245],\"max\":[247,-59,246]}", log.get(1).toString());
    }

    @Test
    void boxPastedSelectsTheLoggedPasteAfterARestart(@TempDir Path game) throws Exception {
        // First session: save hut and paste it turned; the paste log written here must outlive the
        // session.
        play(game, BUILT, SAVE_HUT, lines("click Turn", "click Paste", "tick 3"));
        // A second Play.run on the same directory acts as the restart, reaching the plot again
        // through the real-world bench before Box pasted.
        String out = Play.run(game, "use 3 -60 3", "tick 2", "click Enter", "tick 3", "use 243 -60 243", "tick 2",
                "click Templates", "click Box pasted", "tick 2", "screen");
        // 2×2×3 is the turned footprint read from the log, not the 3×2×2 selection made in the
        // first session.
        assertTrue(out.contains("[text] Selection: 2×2×3"), out);
    }

    @Test
    void exportWritesTheTemplateIntoSchematics(@TempDir Path game) throws Exception {
        String out = play(game, BUILT, SAVE_HUT, lines("click Export", "tick 5", "screen"));
        assertTrue(out.contains("[text] Saved to schematics/Prototype/hut.litematic"), out);
        Path file = game.resolve("schematics/Prototype/hut.litematic");
        assertEquals(HUT, blocks(file));
        // The Metadata Name carries the template's name, not the file name.
        assertEquals("hut", read(file).getCompoundOrEmpty("Metadata").getStringOr("Name", ""));
    }

    @Test
    void importBrowserImportsAndReportsOrRefuses(@TempDir Path game) throws Exception {
        // The export supplies a valid file to copy and alter.
        play(game, BUILT, SAVE_HUT, lines("click Export", "tick 5"));
        Path schematics = game.resolve("schematics");
        // The export again, named odd, with its stone unknown here and an entity.
        CompoundTag odd = read(schematics.resolve("Prototype/hut.litematic"));
        odd.getCompoundOrEmpty("Metadata").putString("Name", "odd");
        // The exported region is keyed hut, after the template.
        CompoundTag region = odd.getCompoundOrEmpty("Regions").getCompoundOrEmpty("hut");
        ((CompoundTag) region.getListOrEmpty("BlockStatePalette").get(2)).putString("Name", "minecraft:no_such_block");
        // A single empty compound in Entities is reported as one entity left behind.
        region.getListOrEmpty("Entities").add(new CompoundTag());
        // Written at the top of schematics, so the browser lists it as odd rather than
        // Prototype/odd.
        NbtIo.writeCompressed(odd, schematics.resolve("odd.litematic"));
        // Has the litematic extension but no NBT, which leads to the unreadable-file reply.
        Files.writeString(schematics.resolve("junk.litematic"), "not NBT");

        // Each file in the import browser is clicked in turn, with a screen dump after each one.
        String out = Play.run(game, "use 3 -60 3", "tick 2", "click Templates", "click Import", "screen",
                "click Prototype/hut", "tick 5", "screen", "click odd", "tick 5", "screen", "click junk", "tick 5", "screen");
        assertTrue(out.contains("[button] Prototype/hut.litematic (active)"), out);
        assertTrue(out.contains("[text] Imported \"hut\"."), out);
        // The report wraps over several text lines, so the line breaks and their [text] prefixes
        // are folded into spaces before matching.
        assertTrue(out.replace("\n[text] ", " ").contains("Imported \"odd\". 1 unknown blocks:"
                + " minecraft:no_such_block. Left behind: 1 entities, the contents of 0 blocks."), out);
        assertTrue(out.contains("[text] That file could not be read as a schematic."), out);
        // t2, because t1 still holds the hut saved in the first session.
        assertEquals(HUT, blocks(game.resolve("world/prototype/templates/t2.litematic")));
        // Three rows: hut, the imported hut and odd; junk adds no row.
        assertEquals(3, json(game, "templates/templates.json", "templates").size());

        // The hut with a copy of its region far off on x and z, and one at the top of the int range on x.
        for (String[] moved : new String[][] {{"far", "-2147483648", "-2147483648"}, {"top", "2147483646", "0"}}) {
            // Each case starts from the exported file again, so each file gains only one moved
            // region.
            CompoundTag file = read(schematics.resolve("Prototype/hut.litematic"));
            // copy() lets the Position change without touching the original hut region.
            CompoundTag copy = file.getCompoundOrEmpty("Regions").getCompoundOrEmpty("hut").copy();
            // far puts the copy at Integer.MIN_VALUE on x and z. top puts it at 2147483646 on x,
            // where its three columns would reach 2147483648, one past Integer.MAX_VALUE.
            copy.getCompoundOrEmpty("Position").putInt("x", Integer.parseInt(moved[1]));
            copy.getCompoundOrEmpty("Position").putInt("z", Integer.parseInt(moved[2]));
            // The file now holds two regions, hut and moved.
            file.getCompoundOrEmpty("Regions").put("moved", copy);
            NbtIo.writeCompressed(file, schematics.resolve(moved[0] + ".litematic"));
        }
        out = Play.run(game, "use 3 -60 3", "tick 2", "click Templates", "click Import", "click far", "tick 5", "screen",
                "click top", "tick 5", "screen");
        // Splitting on the second click separates the reply for far from the reply for top.
        String[] far = out.split("> click top");
        assertTrue(far[0].contains("[text] That file is too big to import."), out);
        assertTrue(far[1].contains("[text] That file is too big to import."), out);
    }
}
