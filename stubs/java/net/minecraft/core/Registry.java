// Stand-in for Minecraft's Registry: values by id, in registration order with int ids. A registry made with a
// default id answers unknown ids with that entry.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key.identifier(), value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private void add(Identifier id, T value) {
        // Nothing here ever freezes a registry, so adds succeed at any time, unlike Minecraft,
        // which rejects them once registries are frozen.
        if (byLocation.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key);
        if (ids.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key + ": " + id);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        ids.put(value, byId.size());
        byId.add(value);
        byValue.put(value, ref);
        byLocation.put(id, ref);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** The entry, or the default entry (null without one) when the id is unknown. */
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        if (ref != null) return ref.value();
        return defaultId == null || !byLocation.containsKey(defaultId) ? null : byLocation.get(defaultId).value();
    }

    /** The id of a registered value; for an unknown one the default id (null without one). */
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    /** The int id, or -1 when not registered. */
    public int getId(@Nullable T value) {
        // This gives -1 even with a default id, unlike Minecraft's defaulted registries, which
        // give the default entry's id.
        Integer id = value == null ? null : ids.get(value);
        return id == null ? -1 : id;
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : getValue(null);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return key.registry().equals(this.key.identifier()) ? Optional.ofNullable(byLocation.get(key.identifier()))
                : Optional.empty();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(byId).iterator();
    }

    /** Stores an entry as its id. */
    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            Holder.Reference<T> ref = byLocation.get(id);
            return ref != null ? DataResult.success(ref.value()) : DataResult.error(() -> "Unknown id in " + key.identifier() + ": " + id);
        }, v -> {
            Identifier id = getKey(v);
            // This stub throws here, where Minecraft's codec returns an error result for an
            // unregistered value.
            if (id == null) throw new IllegalStateException("Unregistered value in " + key.identifier());
            return id;
        });
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
