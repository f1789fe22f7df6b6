// Stand-in for Minecraft's StateDefinition: every combination of an owner's property values, made once, so
// each state is a single shared instance.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName = new LinkedHashMap<>();
    private final List<S> states = new ArrayList<>();
    private final Map<List<Comparable<?>>, S> byValues = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties,
                            BiFunction<StateDefinition<O, S>, List<Comparable<?>>, S> factory) {
        this.owner = owner;
        // Keeps the order in which properties were added; Minecraft's StateDefinition sorts them
        // by name, so the order of getProperties and of printed values can differ.
        this.properties = List.copyOf(properties);
        for (Property<?> p : properties) byName.put(p.getName(), p);
        fill(new Comparable<?>[properties.size()], 0, factory);
    }

    private void fill(Comparable<?>[] values, int at, BiFunction<StateDefinition<O, S>, List<Comparable<?>>, S> factory) {
        if (at == values.length) {
            List<Comparable<?>> key = List.copyOf(Arrays.asList(values));
            S state = factory.apply(this, key);
            states.add(state);
            byValues.put(key, state);
            return;
        }
        for (Comparable<?> v : properties.get(at).getPossibleValues()) {
            values[at] = v;
            fill(values, at + 1, factory);
        }
    }

    public O getOwner() {
        return owner;
    }

    /** The first state: each property at its first value. */
    public S any() {
        return states.getFirst();
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    public @Nullable Property<?> getProperty(String name) {
        return byName.get(name);
    }

    /** The state with these values, in property order. */
    S find(List<Comparable<?>> values) {
        return byValues.get(values);
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            // Only duplicate names are rejected here; Minecraft's builder also rejects names
            // outside [a-z0-9_] and properties with fewer than two values.
            for (Property<?> p : props) {
                for (Property<?> q : properties) {
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException("Duplicate property " + p.getName());
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<StateDefinition<O, S>, List<Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
