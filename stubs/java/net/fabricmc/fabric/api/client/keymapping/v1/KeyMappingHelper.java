// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mappings so the launcher can press them by name.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.jspecify.annotations.Nullable;

public final class KeyMappingHelper {
    private static final Map<String, KeyMapping> KEYS = new LinkedHashMap<>();

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        if (KEYS.putIfAbsent(key.getName(), key) != null) throw new IllegalArgumentException("key " + key.getName() + " twice");
        return key;
    }

    /** Host hook: the registered mapping of this name, or null. */
    public static @Nullable KeyMapping get(String name) {
        return KEYS.get(name);
    }
}
