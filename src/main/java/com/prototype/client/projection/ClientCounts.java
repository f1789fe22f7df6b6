package com.prototype.client.projection;

import com.prototype.net.Payloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.item.Item;

/**
 * Counts of what sits in banks, asked for by the Stock screen rather than sent on an interval.
 * A server that never answers leaves {@link #banks()} false.
 */
public final class ClientCounts {

	/** The same request is repeated at most once per this many nanoseconds (one second). */
	static final long ASK_EVERY = 1_000_000_000L;

	private static boolean banks;
	private static Map<Item, Long> counts = Map.of();
	private static List<Item> asked = List.of();
	private static long askedAt;

	private ClientCounts() {}

	public static void onCounts(Payloads.Counts c) {
		banks = c.banks();
		var m = new HashMap<Item, Long>();
		// items and counts are parallel by index; a repeated item keeps its last count.
		for (int k = 0; k < c.items().size(); k++) m.put(c.items().get(k), c.counts()[k]);
		counts = m;
	}

	/** Called by Stock with what is on screen; only a changed or elapsed request is sent. */
	public static void want(List<Item> items) {
		long now = System.nanoTime();
		// A changed list is sent at once; the same list is resent only after a second.
		if (items.equals(asked) && now - askedAt < ASK_EVERY) return;
		// Only ask a server that accepts the request.
		if (!ClientPlayNetworking.canSend(Payloads.CountsRequest.TYPE)) return;
		// At most 1024 items are asked for.
		asked = List.copyOf(items.size() > Payloads.CountsRequest.MAX ? items.subList(0, Payloads.CountsRequest.MAX) : items);
		askedAt = now;
		ClientPlayNetworking.send(new Payloads.CountsRequest(asked));
	}

	/** Whether the last answer said banks are available; false until an answer arrives. */
	public static boolean banks() {
		return banks;
	}

	/** The banked count of an item. Items not in the last answer read as zero. */
	public static long bank(Item item) {
		return counts.getOrDefault(item, 0L);
	}

	public static void reset() {
		banks = false;
		counts = Map.of();
		asked = List.of();
		// With asked empty, the next non-empty request is always sent.
		askedAt = 0;
	}
}
