package com.prototype.core.text;

import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Portable cleanup for snapshot file names.
 *
 * <p>The allow list excludes path separators and shell/control characters while
 * retaining spaces and multi-byte text. Reserved names are compared by the portion
 * before the first dot, making suffixes irrelevant; that portion of a reserved name gets a
 * trailing underscore rather than a rewrite of its words.
 */
public final class FileNames {

    /**
     * Counted in code points, not chars.
     */
    public static final int MAX_STEM = 64;

    private static final Set<String> RESERVED = Set.of(
        "con", "prn", "aux", "nul",
        "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9",
        "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9");

    private FileNames() {

    }

    public static String stem(String name, String fallback) {

        var b = new StringBuilder();
        // Goes by code points so surrogate pairs stay whole; each refused code point becomes one
        // underscore.
        name.codePoints().forEach(c -> {

            boolean ok = Character.isLetterOrDigit(c) || c == ' ' || c == '-'
                || c == '_' || c == '.' || c == '(' || c == ')';
            b.appendCodePoint(ok ? c : '_');

        });

        var s = b.toString().strip();
        // Stripping again after each removed dot means ". .x" loses both dots.
        while (s.startsWith("."))
            s = s.substring(1).strip();
        while (s.endsWith("."))
            s = s.substring(0, s.length() - 1).strip();
        if (s.codePointCount(0, s.length()) > MAX_STEM)
            s = s.substring(0, s.offsetByCodePoints(0, MAX_STEM)).strip();
        // The fallback is returned as given, without this cleanup.
        if (s.isEmpty())
            return fallback;

        // The reserved check ignores case and what follows the first dot: "CON.nbt" becomes
        // "CON_.nbt".
        var base = s.contains(".") ? s.substring(0, s.indexOf('.')) : s;
        if (RESERVED.contains(base.toLowerCase(Locale.ROOT)))
            s = base + "_" + s.substring(base.length());
        return s;

    }

    public static String unique(String stem, String ext, Predicate<String> taken) {

        var first = stem + ext;
        if (!taken.test(first))
            return first;
        // Numbering starts at 2, so the second name is "stem-2" plus ext; the first free candidate
        // wins.
        for (int n = 2; ; n++) {

            var next = stem + "-" + n + ext;
            if (!taken.test(next))
                return next;

        }

    }

}
