// Stand-in for Minecraft's Item: a kind of item, with its id-based name, stack size and use-on-block hook.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public class Item {
    /** Each block's item, filled as block items are made. */
    static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final @Nullable ResourceKey<Item> id;
    private final String descriptionId;
    private final int maxStackSize;

    public Item(Properties properties) {
        id = properties.id;
        descriptionId = id == null ? "item.unknown"
                : (properties.blockPrefix ? "block." : "item.") + id.identifier().getNamespace() + "."
                        + id.identifier().getPath().replace('/', '.');
        maxStackSize = properties.maxStackSize;
    }

    /** The item of a block, AIR when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    /** Clicking a block with this item in hand. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(descriptionId);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** What a tooltip may look up while it is built (nothing here). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public static class Properties {
        @Nullable ResourceKey<Item> id;
        int maxStackSize = 64;
        boolean blockPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        /** Named like the block ("block.ns.path"). */
        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }
    }
}
