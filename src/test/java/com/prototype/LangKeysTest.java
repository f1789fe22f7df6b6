/*
 * Joins all main Java sources into one string and collects every quoted literal that is a whole
 * language key. Each literal ending in a dot counts as a prefix and must have an entry in the
 * families map, or the test fails at once. Every family is then expanded with its names, taken
 * from enum constants or fixed lists, and a block key is added for each workshopBlock call. Any
 * key not in en_us.json fails the test, and the sorted list of missing keys is the failure
 * message.
 */
package com.prototype;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prototype.block.Placeholders;
import com.prototype.client.BenchScreen;
import com.prototype.client.ClientSettings;
import com.prototype.client.projection.Projections;
import com.prototype.core.ReasonCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every language key the code can ask for is in the mod's en_us.json. */
class LangKeysTest {
    /**
     * Both paths are relative, so they resolve against the working directory and the test must run
     * from the project root.
     */
    private static final Path SRC = Path.of("src/main/java");
    private static final Path LANG = Path.of("src/main/resources/assets/prototype/lang/en_us.json");
    /** A whole key written as a literal. */
    private static final Pattern KEY =
            Pattern.compile("\"((?:prototype|itemGroup\\.prototype|(?:block|item|key)\\.prototype)(?:\\.[a-z0-9_]+)+)\"");
    /** A key prefix the code completes with a name. */
    private static final Pattern PREFIX = Pattern.compile("\"(prototype(?:\\.[a-z_]+)+\\.)\"");

    /**
     * Locale.ROOT keeps the lower-casing independent of the default locale; a constant TOP_RIGHT
     * becomes top_right.
     */
    private static List<String> lower(Enum<?>... values) {
        return Arrays.stream(values).map(v -> v.name().toLowerCase(Locale.ROOT)).toList();
    }

    @Test
    void everyKeyTheCodeAsksForIsThere() throws IOException {
        // The hud.layer and materials.filter families have no entry for ALL, while ui.layers uses
        // every LayerMode.
        Enum<?>[] bands = Arrays.stream(Projections.LayerMode.values())
                .filter(m -> m != Projections.LayerMode.ALL).toArray(Enum<?>[]::new);
        // Map.ofEntries rejects duplicate keys, so each prefix can appear only once here.
        Map<String, List<String>> families = Map.ofEntries(
                entry("prototype.reason.", lower(ReasonCode.values())),
                entry("prototype.ui.tab.", lower(BenchScreen.Tab.values())),
                entry("prototype.ui.mirror.", List.of("0", "1", "2")),
                entry("prototype.ui.layers.", lower(Projections.LayerMode.values())),
                entry("prototype.hud.layer.", lower(bands)),
                entry("prototype.ui.materials.filter.", lower(bands)),
                entry("prototype.settings.hud_position.", lower(ClientSettings.HudPosition.values())),
                entry("prototype.tooltip.placeholder.", lower(Placeholders.Kind.values())),
                entry("prototype.tooltip.square.", List.of("inside", "outside", "stamp")),
                entry("prototype.look.any.", lower(Placeholders.Kind.values())),
                entry("prototype.look.half.", List.of("top", "bottom")),
                entry("prototype.look.slab.", List.of("top", "bottom", "double")),
                entry("prototype.look.axis.", List.of("x", "y", "z")),
                entry("prototype.look.chest.", List.of("left", "right")));

        String code;
        try (Stream<Path> files = Files.walk(SRC)) {
            code = files.filter(f -> f.toString().endsWith(".java")).map(f -> {
                try {
                    return Files.readString(f);
                } catch (IOException e) {
                    // The lambda cannot throw IOException, so it is wrapped, and any unreadable
                    // source file fails the test.
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
        // The KEY pattern cannot match key.category.prototype.controls, since only key.prototype
        // heads are recognised, so it and the square item's key are required by hand.
        Set<String> wanted = new TreeSet<>(List.of("key.category.prototype.controls", "item.prototype.square"));
        // The whole text is scanned, so a key written inside a comment or an unrelated string is
        // also required.
        for (Matcher m = KEY.matcher(code); m.find(); ) wanted.add(m.group(1));
        for (Matcher m = PREFIX.matcher(code); m.find(); ) {
            // This only checks that a prefix has a family. All families are added below, whether
            // or not the code still uses them.
            assertTrue(families.containsKey(m.group(1)), "no names known for prefix " + m.group(1));
        }
        // For example, prefix prototype.look.half. with name top gives prototype.look.half.top.
        families.forEach((prefix, names) -> names.forEach(n -> wanted.add(prefix + n)));
        // Block names come from the registry: workshopBlock("name", ...) registers block and item.
        for (Matcher m = Pattern.compile("workshopBlock\\(\"([a-z_]+)\"").matcher(code); m.find(); ) {
            // Only a first argument written as a string literal is seen; a name built at runtime
            // needs its own entry.
            wanted.add("block.prototype." + m.group(1));
        }

        JsonObject lang = JsonParser.parseString(Files.readString(LANG)).getAsJsonObject();
        // Comparing with an empty list makes the failure message list every missing key, sorted by
        // the TreeSet.
        assertEquals(List.of(), wanted.stream().filter(k -> !lang.has(k)).toList(), "missing from en_us.json");
    }
}
