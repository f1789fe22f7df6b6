/*
 * Formats counts in short form: exact below 10,000, then thousands or millions, truncated rather
 * than rounded, with one decimal below 100k and 100M.
 */
package com.prototype.core.text;

import java.util.Locale;

/** Compact count formatting. */
public final class Compact {

    private Compact() {

    }

    public static String count(long n) {

        if (n < 0)
            return "-" + count(-n);
        if (n < 10_000)
            return Long.toString(n);
        // 12_345 gives 123 tenths of a thousand, shown as "12.3k".
        if (n < 100_000)
            return oneDecimal(n / 100) + "k";
        if (n < 1_000_000)
            return (n / 1_000) + "k";
        if (n < 100_000_000)
            return oneDecimal(n / 100_000) + "M";

        return (n / 1_000_000) + "M";

    }

    private static String oneDecimal(long tenths) {

        long whole = tenths / 10;
        long tenth = tenths % 10;
        // A zero tenth is dropped, so 20 tenths print "2", not "2.0".
        return tenth == 0 ? Long.toString(whole) : String.format(Locale.ROOT, "%d.%d", whole, tenth);

    }

}
