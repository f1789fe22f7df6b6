// Stand-in for the Coffers mod's API (version 2): fences registered by other mods, and a bank per
// player that counts items. The launcher's `bank` line fills the bank through deposit.
package com.coffers.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

public final class CoffersApi {

    /** the API version; 2 is the first that counts */
    public static final int VERSION = 2;

    private static final List<Predicate<ServerPlayer>> FENCES = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Map<Item, Long>> BANKS = new HashMap<>();

    /** a fence marks the players who must not reach their bank */
    public static void addFence(Predicate<ServerPlayer> fence) {
        FENCES.add(fence);
    }

    /** how many of each requested item the player's bank holds (0 when none) */
    public static Map<Item, Long> baseCounts(ServerPlayer player, List<Item> items) {
        Map<Item, Long> bank = BANKS.getOrDefault(player.getUUID(), Map.of());
        Map<Item, Long> out = new LinkedHashMap<>();
        for (Item item : items) out.put(item, bank.getOrDefault(item, 0L));
        return out;
    }

    /**
     * Host hook for the launcher's {@code bank <item> <count>} line: puts count items into the
     * player's bank. Refused (false) for a count below 1 and for a player whom any fence marks.
     */
    public static boolean deposit(ServerPlayer player, Item item, long count) {
        if (count <= 0) return false;
        for (Predicate<ServerPlayer> fence : FENCES) if (fence.test(player)) return false;
        BANKS.computeIfAbsent(player.getUUID(), u -> new HashMap<>()).merge(item, count, Long::sum);
        return true;
    }
}
