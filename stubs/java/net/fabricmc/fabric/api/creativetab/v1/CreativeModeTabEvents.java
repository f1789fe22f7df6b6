// Stand-in for Fabric API's CreativeModeTabEvents: one event per tab key, whose listeners add items to the
// tab's listed contents.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class CreativeModeTabEvents {
    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

    public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return EVENTS.computeIfAbsent(tab, k -> new Event<>(ls -> out -> ls.forEach(l -> l.modifyOutput(out))));
    }

    public interface ModifyOutput { void modifyOutput(Output out); }

    /** A tab's listed items, in order. */
    public record Output(List<Item> items) {
        public void accept(Item item) {
            items.add(item);
        }

        /** Puts {@code item} right after {@code after}, or last when {@code after} is not listed. */
        public void insertAfter(Item after, Item item) {
            int i = items.indexOf(after);
            items.add(i < 0 ? items.size() : i + 1, item);
        }
    }
}
