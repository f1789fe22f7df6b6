// Stand-in for Minecraft's PalettedContainer: a cube of values (16³ block states or 4³ biomes) held as a plain
// array, allocated only once a value differs from the fill value.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

public final class PalettedContainer<T> {
    private final int edge;
    private final T fill;
    private Object @Nullable [] values;

    public PalettedContainer(int edge, T fill) {
        this.edge = edge;
        this.fill = fill;
    }

    private int index(int x, int y, int z) {
        return (y * edge + z) * edge + x;
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return values == null ? fill : (T) values[index(x, y, z)];
    }

    /** Sets the value; returns the previous one. */
    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (values == null) {
            if (value == fill) return old;
            values = new Object[edge * edge * edge];
            Arrays.fill(values, fill);
        }
        values[index(x, y, z)] = value;
        return old;
    }

    public void set(int x, int y, int z, T value) {
        getAndSet(x, y, z, value);
    }

    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> test) {
        if (values == null) return test.test(fill);
        for (Object v : values) if (test.test((T) v)) return true;
        return false;
    }

    public int edge() {
        return edge;
    }

    public PalettedContainer<T> copy() {
        PalettedContainer<T> c = new PalettedContainer<>(edge, fill);
        c.values = values == null ? null : values.clone();
        return c;
    }
}
