// Stand-in for Minecraft's BuiltInRegistries: the registries filled in code (blocks, items, ...).
// bootStrap() registers the vanilla blocks, items and two of the creative tabs; the host calls it before anything else.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.jspecify.annotations.Nullable;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = make(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null);
    /** Chunk generator codecs by the `type` a dimension's generator names. */
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = make(Registries.CHUNK_GENERATOR, null);
    public static final Registry<TicketType> TICKET_TYPE = make(Registries.TICKET_TYPE, null);

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, @Nullable String defaultId) {
        Registry<T> r = new Registry<>(key, defaultId == null ? null : Identifier.withDefaultNamespace(defaultId));
        Registry.register(REGISTRY, key.identifier(), r);
        return r;
    }

    /** Registers the vanilla blocks and items (blocks first, as the block items need them), then the creative tabs. */
    public static void bootStrap() {
        Blocks.AIR.hashCode();
        Items.AIR.hashCode();
        tab("functional_blocks", "itemGroup.functional", Items.CARTOGRAPHY_TABLE, Items.CAULDRON, Items.FLOWER_POT);
        tab("tools_and_utilities", "itemGroup.tools", Items.WATER_BUCKET, Items.LAVA_BUCKET, Items.POWDER_SNOW_BUCKET);
    }

    private static void tab(String id, String title, Item... items) {
        Registry.register(CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(id), new CreativeModeTab.Builder()
                .title(Component.translatable(title)).displayItems((params, out) -> {
                    for (Item item : items) out.accept(item);
                }).build());
    }
}
