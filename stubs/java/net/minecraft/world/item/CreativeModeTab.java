// Stand-in for Minecraft's CreativeModeTab: a titled list of items in the creative inventory; its
// contents are produced by its displayItems generator when asked.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public final class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, DisplayItemsGenerator generator) {
        this.title = title;
        this.generator = generator;
    }

    public Component getDisplayName() {
        return title;
    }

    /** The tab's items, in the order the generator gives them. */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), out::add);
        return out;
    }

    public static final class Builder {
        private Component title = Component.empty();
        private DisplayItemsGenerator generator = (params, out) -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        /** The icon is not drawn here. */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, generator);
        }
    }

    /** What a generator is told about the viewer (nothing here). */
    public record ItemDisplayParameters() {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }

        default void accept(Block block) {
            accept(new ItemStack(block.asItem()));
        }
    }
}
