package com.prototype.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.prototype.core.journal.JsonLine;
import com.prototype.core.litematic.LitematicBits;
import com.prototype.core.material.Bill;
import com.prototype.core.plot.CellGrid;
import com.prototype.core.plot.PlotMapping;
import com.prototype.core.text.Compact;
import com.prototype.core.text.FileNames;
import com.prototype.core.verify.Match;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CoreRulesTest {

  @Test
  void cellsSpiralOutWithoutRepeatsAndKeepOnePlotPerRegion() {
    assertEquals(new CellGrid.Cell(0, 0), CellGrid.cell(0));
    assertEquals(new CellGrid.Cell(1, 0), CellGrid.cell(1));
    assertEquals(new CellGrid.Cell(1, -1), CellGrid.cell(8));
    assertEquals(new CellGrid.Cell(2, -1), CellGrid.cell(9));
    Set<CellGrid.Cell> seen = new HashSet<>();
    for (int n = 0; n < 25; n++) {
      CellGrid.Cell c = CellGrid.cell(n);
      assertTrue(seen.add(c), "cell " + n + " repeats");
      assertTrue(Math.max(Math.abs(c.x()), Math.abs(c.z())) <= 2, "25 cells fill rings 0 to 2");
    }
    CellGrid.Cell west = new CellGrid.Cell(-1, 0);
    assertEquals(-2, west.regionX());
    assertEquals(-64 + 11, west.plotMinChunkX(9));
    assertTrue(west.containsChunk(-33, 31) && !west.containsChunk(-32, 0));
    assertThrows(IllegalArgumentException.class, () -> CellGrid.cell(-1));
    assertThrows(IllegalArgumentException.class, () -> CellGrid.checkSize(6));
  }

  @Test
  void plotMappingTranslatesBothWays() {
    PlotMapping m = new PlotMapping(100, -3, 9, new CellGrid.Cell(1, 0));
    assertEquals(-336, m.offsetX());
    assertEquals(m.toWorkshopX(1601) - 1601, m.offsetX());
    assertEquals(1601, m.toRealX(m.toWorkshopX(1601)));
    assertEquals(-40, m.toRealZ(m.toWorkshopZ(-40)));
    assertTrue(m.coversRealChunk(96, -7) && m.coversRealChunk(104, 1));
    assertTrue(!m.coversRealChunk(105, 0) && !m.coversRealChunk(96, -8));
    assertTrue(m.coversWorkshopChunk(75, 11) && !m.coversWorkshopChunk(74, 11));
    assertThrows(IllegalArgumentException.class, () -> new PlotMapping(0, 0, 8, new CellGrid.Cell(0, 0)));
  }

  @Test
  void litematicBitsPackAcrossLongsAndRefuseWhatDoesNotFit() {
    assertEquals(2, LitematicBits.bitsFor(1));
    assertEquals(3, LitematicBits.bitsFor(5));
    assertEquals(5, LitematicBits.longsFor(100, 3));
    assertEquals(1 + 2 * 3 + 3 * 4 * 3, LitematicBits.index(1, 3, 2, 3, 4));
    int[] values = new int[100];
    for (int i = 0; i < values.length; i++) values[i] = (i * 7) % 5;
    long[] packed = LitematicBits.pack(values, 3);
    assertEquals(5, packed.length);
    assertEquals(values[21], LitematicBits.get(packed, 3, 21));
    assertArrayEquals(values, LitematicBits.unpack(packed, 3, 100));
    assertThrows(IllegalArgumentException.class, () -> LitematicBits.pack(new int[] {8}, 3));
    assertThrows(IllegalArgumentException.class, () -> LitematicBits.unpack(new long[1], 3, 100));
  }

  @Test
  void billClampsEachKeyAndSortsMostMissingFirst() {
    Bill<String> bill = new Bill<>();
    bill.add("stone", 10, 4);
    bill.add("glass", 2, 6);
    bill.add("dirt", 6, 0);
    bill.add("air", 0, 0);
    assertArrayEquals(new long[] {18, 10, 12}, bill.totals());
    assertEquals(java.util.List.of("stone", "glass", "dirt"), bill.keys());
    var lines = bill.lines(k -> k.toUpperCase(), true);
    assertEquals(java.util.List.of("DIRT", "STONE"), lines.stream().map(Bill.Line::name).toList());
    assertEquals(3, bill.lines(k -> k, false).size());
    assertThrows(IllegalArgumentException.class, () -> bill.add("stone", -1, 0));
  }

  @Test
  void matchJudgesEachWayACellCanFail() {
    assertEquals(Match.MATCH, Match.of(true, false, true, false, false));
    assertEquals(Match.EXTRA, Match.of(true, false, false, false, false));
    assertEquals(Match.MATCH, Match.of(false, 1, 7, false, false, 1, 7));
    assertEquals(Match.MISSING, Match.of(false, 1, 7, false, true, 2, 9));
    assertEquals(Match.WRONG_STATE, Match.of(false, 1, 7, false, false, 1, 8));
    assertEquals(Match.WRONG_BLOCK, Match.of(false, 1, 7, false, false, 2, 9));
  }

  @Test
  void fileNamesAreCleanedReservedNamesMarkedAndCopiesNumbered() {
    assertEquals("a_b_c", FileNames.stem("a/b\\c", "x"));
    assertEquals("x", FileNames.stem(". . .", "x"));
    assertEquals("CON_.nbt", FileNames.stem("CON.nbt", "x"));
    assertEquals("Haus am See (2)", FileNames.stem("  Haus am See (2). ", "x"));
    assertEquals(FileNames.MAX_STEM, FileNames.stem("é".repeat(80), "x").codePointCount(0, 64));
    assertEquals("hut-3.litematic",
        FileNames.unique("hut", ".litematic", Set.of("hut.litematic", "hut-2.litematic")::contains));
  }

  @Test
  void compactCountsTruncate() {
    assertEquals("9999", Compact.count(9_999));
    assertEquals("12.3k", Compact.count(12_345));
    assertEquals("10k", Compact.count(10_000));
    assertEquals("250k", Compact.count(250_999));
    assertEquals("1.2M", Compact.count(1_250_000));
    assertEquals("-12.3k", Compact.count(-12_345));
    assertEquals("123M", Compact.count(123_456_789));
  }

  @Test
  void journalLinesStayOneValidJsonLine() {
    String line = new JsonLine("plot.built").num("plot", 3).str("name", "a\"b\\c\nd\u0001")
        .str("path", "C:\\worlds\\x").str("none", null).close();
    assertTrue(!line.contains("\n"));
    var json = JsonParser.parseString(line).getAsJsonObject();
    assertEquals("event", json.keySet().iterator().next());
    assertEquals("plot.built", json.get("event").getAsString());
    assertEquals(3, json.get("plot").getAsLong());
    assertEquals("a\"b\\c\nd\u0001", json.get("name").getAsString());
    assertEquals("C:\\worlds\\x", json.get("path").getAsString());
    assertTrue(json.get("none").isJsonNull());
  }
}
