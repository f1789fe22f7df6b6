package com.prototype.server;

import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.world.WorkshopLevels;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * Answers a player's request for how many of some items Coffers can count for them.
 */
public final class BankCounts {
    /** Requests closer together than this many ticks go unanswered. */
    public static final int MIN_TICKS = 10;

    private final PrototypeServer prototype;
    private final Map<UUID, Integer> lastAnswer = new HashMap<>();

    BankCounts(PrototypeServer prototype) {
        this.prototype = prototype;
    }

    /** The answer to {@code req}, or {@code null} before the player has greeted us or when asked again too soon. */
    public Payloads.@Nullable Counts answer(ServerPlayer p, Payloads.CountsRequest req) {
        if (!prototype.benches().said(p)) return null;

        int now = prototype.server().getTickCount();
        Integer last = lastAnswer.get(p.getUUID());
        if (last != null && now - last < MIN_TICKS) return null;
        lastAnswer.put(p.getUUID(), now);

        List<Item> items = req.items();
        // Nothing is counted inside a workshop.
        var counts = WorkshopLevels.isWorkshop(p.level())
                ? Optional.<Map<Item, Long>>empty()
                : CoffersBridge.baseCounts(p, items);

        long[] out = new long[items.size()];
        if (counts.isPresent()) for (int i = 0; i < out.length; i++) {
            out[i] = counts.get().getOrDefault(items.get(i), 0L);
        }
        return new Payloads.Counts(counts.isPresent(), items, out);
    }

    /** {@link #answer}, sent back when there is one to send. */
    public void receive(ServerPlayer p, Payloads.CountsRequest req) {
        Payloads.Counts c = answer(p, req);
        if (c != null) Net.send(p, c);
    }

    void forget(UUID player) {
        lastAnswer.remove(player);
    }
}
