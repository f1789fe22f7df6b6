package com.prototype.core.material;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Tally of needed versus placed counts per key.
 *
 * <p>The counts are plain sums of what the caller adds; negative additions are
 * refused. What is left of a key is {@code need − placed}, never below zero.
 * Keys keep the order in which they were first added.
 */
public final class Bill<K> {

    /**
     * One row of the tally, built fresh by lines(); need and placed are the summed counts at that
     * moment.
     */
    public record Line<K>(K key, String name, long need, long placed) {

        /** what remains to be placed, never negative */
        public long left() {

            return Math.max(0, need - placed);

        }

    }

    /**
     * Each value holds two counts: need at index 0, placed at index 1.
     */
    private final Map<K, long[]> lines = new LinkedHashMap<>();

    /** adds to the need and placed counts of this key; neither may be negative */
    public void add(K key, long needDelta, long placedDelta) {

        if (needDelta < 0 || placedDelta < 0)
            throw new IllegalArgumentException("negative count: need " + needDelta + ", placed " + placedDelta);
        // A call that adds nothing creates no key, so keys() and isEmpty() only see keys that got
        // a nonzero count.
        if (needDelta == 0 && placedDelta == 0)
            return;

        var l = lines.computeIfAbsent(key, k -> new long[2]);
        l[0] += needDelta;
        l[1] += placedDelta;

    }

    public boolean isEmpty() {

        return lines.isEmpty();

    }

    public List<K> keys() {

        return List.copyOf(lines.keySet());

    }

    /** total need, total placed, total left */
    public long[] totals() {

        long need = 0, placed = 0, left = 0;
        for (var l : lines.values()) {

            need += l[0];
            placed += l[1];
            // Left is clamped per key, so a key with too many placed does not hide another key's
            // shortage: need 10 placed 4 plus need 2 placed 6 gives left 6, not 2.
            left += Math.max(0, l[0] - l[1]);

        }

        return new long[] {need, placed, left};

    }

    /**
     * The lines, most missing first. Names are resolved through the callback so this
     * stays free of game registries; ties are broken by name, ignoring case.
     *
     * @param onlyMissing drop lines with nothing left
     */
    public List<Line<K>> lines(Function<K, String> name, boolean onlyMissing) {

        var out = new ArrayList<Line<K>>(lines.size());
        for (var e : lines.entrySet()) {

            // The name callback runs once per key, including lines that onlyMissing then drops.
            var l = new Line<>(e.getKey(), name.apply(e.getKey()), e.getValue()[0], e.getValue()[1]);
            if (!onlyMissing || l.left() > 0)
                out.add(l);

        }

        // List.sort is stable, so lines equal in left and in name keep their first-added order.
        out.sort(Comparator.comparingLong((Line<K> l) -> l.left()).reversed()
               .thenComparing(Line::name, String.CASE_INSENSITIVE_ORDER));

        return out;

    }

}
