// Stand-in for Minecraft's RegistryAccess: the registries a server or client knows. Built-in registries are
// always there; others (biomes, ...) are passed in.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    @Override
    <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {}

    /** The given registries over the built-in ones. */
    final class ImmutableRegistryAccess implements Frozen {
        private final Map<Identifier, Registry<?>> registries = new HashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key().identifier(), r);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key.identifier());
            if (r == null) r = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (r == null) throw new IllegalStateException("Missing registry: " + key.identifier());
            return (Registry<E>) r;
        }
    }
}
