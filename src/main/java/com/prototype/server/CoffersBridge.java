package com.prototype.server;

import com.coffers.api.CoffersApi;
import com.prototype.Prototype;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Every call into Coffers goes through {@link CoffersHolder}, and that class
 * is only reached from code guarded by {@link #loaded()}.
 */
public final class CoffersBridge {
    /** The first Coffers API version that can count items. */
    static final int COUNTS_VERSION = 2;
    /** Whether the fence was registered with Coffers. */
    private static volatile boolean registered;
    private static volatile int apiVersion;

    private CoffersBridge() {
    }

    public static boolean loaded() {
        return FabricLoader.getInstance().isModLoaded("coffers");
    }

    public static void init() {
        if (!loaded()) return;
        try {
            apiVersion = CoffersHolder.apiVersion();
            registered = CoffersHolder.register();
        } catch (LinkageError | RuntimeException e) {
            registered = false;
            Prototype.LOGGER.error("Prototype could not fence Coffers; workshops stay closed while Coffers is installed", e);
        }
    }

    /** Nothing to shield from, or the shield is up. */
    public static boolean fenceHolds() {
        return !loaded() || registered;
    }

    /** Whether this Coffers can count. */
    public static boolean counts() {
        return loaded() && apiVersion >= COUNTS_VERSION;
    }

    /**
     * How many of {@code items} Coffers counts for the player. Empty when
     * Coffers cannot count, gives nothing back, or fails.
     */
    public static Optional<Map<Item, Long>> baseCounts(ServerPlayer p, List<Item> items) {
        if (!counts()) return Optional.empty();
        try {
            Map<Item, Long> found = CoffersHolder.baseCounts(p, items);
            // Nothing back for a non-empty request means nothing could be counted.
            return found.isEmpty() && !items.isEmpty() ? Optional.empty() : Optional.of(found);
        } catch (LinkageError | RuntimeException e) {
            Prototype.LOGGER.warn("Coffers could not count for {}: {}", p.getPlainTextName(), e.toString());
            return Optional.empty();
        }
    }

    private static final class CoffersHolder {
        static int apiVersion() {
            try {
                return CoffersApi.class.getField("VERSION").getInt(null);
            } catch (ReflectiveOperationException e) {
                // No VERSION field: an API from before counting.
                return 0;
            }
        }

        static boolean register() {
            return CoffersFence.register();
        }

        static Map<Item, Long> baseCounts(ServerPlayer p, List<Item> items) {
            return CoffersApi.baseCounts(p, items);
        }
    }
}
