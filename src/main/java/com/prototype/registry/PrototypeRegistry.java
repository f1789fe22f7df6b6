/*
 * Creates and registers every block, item, data component, block entity type and creative tab of
 * the mod in static field initializers, which run once, in textual order, when the class is first
 * initialized. The bench pairs a block, a block item, a block entity type and an integer PLOT
 * component that stores a plot id. The component is saved with Codec.INT and sent to clients as a
 * VAR_INT. Seven workshop blocks come from one helper, each registered together with a matching
 * block item. A custom tab lists all of them, and init() also hooks the bench and the square into
 * two vanilla tabs.
 */
package com.prototype.registry;

import com.mojang.serialization.Codec;
import com.prototype.Prototype;
import com.prototype.block.BenchBlock;
import com.prototype.block.BenchBlockEntity;
import com.prototype.item.SquareItem;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** All prototype content in one place. Everything registers under the `prototype` namespace. */
public final class PrototypeRegistry {
    /**
     * The class is only a holder for static fields and is never instantiated.
     */
    private PrototypeRegistry() {
    }

    /**
     * The block key, the item key and the block entity type below all use the id "bench", but each
     * lives in its own registry, so the ids do not clash.
     */
    private static final ResourceKey<Block> BENCH_BLOCK_KEY
            = ResourceKey.create(Registries.BLOCK, Prototype.id("bench"));
    private static final ResourceKey<Item> BENCH_ITEM_KEY
            = ResourceKey.create(Registries.ITEM, Prototype.id("bench"));
    private static final ResourceKey<Item> SQUARE_KEY
            = ResourceKey.create(Registries.ITEM, Prototype.id("square"));

    /** The bench's plot binding, stored as a plot id. */
    public static final DataComponentType<Integer> PLOT = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, Prototype.id("plot"),
            DataComponentType.<Integer>builder()
                    .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).build());

    /**
     * The bench uses wood color and sound and a strength of 2.5, far tougher than the 0.3 given to
     * the workshop blocks.
     */
    public static final Block BENCH = Registry.register(BuiltInRegistries.BLOCK, BENCH_BLOCK_KEY,
            new BenchBlock(BlockBehaviour.Properties.of()
                    .setId(BENCH_BLOCK_KEY)
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)));

    /**
     * useBlockDescriptionPrefix makes the item reuse the bench block's translation key for its
     * name.
     */
    public static final Item BENCH_ITEM = Registry.register(BuiltInRegistries.ITEM, BENCH_ITEM_KEY,
            new BlockItem(BENCH, new Item.Properties()
                    .setId(BENCH_ITEM_KEY).useBlockDescriptionPrefix()));

    /**
     * stacksTo(1) keeps each square in its own inventory slot.
     */
    public static final Item SQUARE = Registry.register(BuiltInRegistries.ITEM, SQUARE_KEY,
            new SquareItem(new Item.Properties().setId(SQUARE_KEY).stacksTo(1)));

    /**
     * The type only accepts the BENCH block. It must be declared after BENCH, because static
     * fields initialize top to bottom and an earlier position would read BENCH as null.
     */
    public static final BlockEntityType<BenchBlockEntity> BENCH_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Prototype.id("bench"),
            new BlockEntityType<>(BenchBlockEntity::new, Set.of(BENCH)));

    /** Registers a workshop block together with its block item. */
    private static Block workshopBlock(String name, MapColor color, boolean seeThrough,
                                       Function<BlockBehaviour.Properties, Block> make) {
        // The block and its item share the same name, once in the block registry and once in the
        // item registry.
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Prototype.id(name));
        BlockBehaviour.Properties props = BlockBehaviour.Properties.of()
                .setId(key)
                .mapColor(color)
                .strength(0.3F)
                .sound(SoundType.STONE);
        // Only the pane passes true, so only it drops occlusion and lets neighboring faces render
        // through it.
        if (seeThrough) props = props.noOcclusion();
        // make gets the finished properties, so every block type shares the same id, color,
        // strength and sound whatever class it builds.
        Block block = Registry.register(BuiltInRegistries.BLOCK, key, make.apply(props));

        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Prototype.id(name));
        // The item is registered but not kept in a field; the tab below reaches it by passing the
        // block itself.
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new BlockItem(block, new Item.Properties()
                        .setId(itemKey).useBlockDescriptionPrefix()));
        // Returning the block lets each workshop field hold the registered instance.
        return block;
    }

    public static final Block PLACEHOLDER_BLOCK =
            workshopBlock("placeholder_block", MapColor.COLOR_BLUE, false, Block::new);
    public static final Block PLACEHOLDER_SLAB =
            workshopBlock("placeholder_slab", MapColor.COLOR_BLUE, false, SlabBlock::new);
    /**
     * StairBlock needs a base state. PLACEHOLDER_BLOCK is declared above, so it is already
     * registered when this lambda runs.
     */
    public static final Block PLACEHOLDER_STAIRS =
            workshopBlock("placeholder_stairs", MapColor.COLOR_BLUE, false,
                    p -> new StairBlock(PLACEHOLDER_BLOCK.defaultBlockState(), p));
    public static final Block PLACEHOLDER_WALL =
            workshopBlock("placeholder_wall", MapColor.COLOR_BLUE, false, WallBlock::new);
    public static final Block PLACEHOLDER_FENCE =
            workshopBlock("placeholder_fence", MapColor.COLOR_BLUE, false, FenceBlock::new);
    /**
     * IronBarsBlock gives the pane its connecting shape, and it is the only workshop block built
     * with see-through properties.
     */
    public static final Block PLACEHOLDER_PANE =
            workshopBlock("placeholder_pane", MapColor.COLOR_BLUE, true, IronBarsBlock::new);
    /**
     * Unlike the blue placeholders, the construction block is light gray.
     */
    public static final Block CONSTRUCTION =
            workshopBlock("construction", MapColor.COLOR_LIGHT_GRAY, false, Block::new);

    // ------------------------------------------------------------------
    // Creative tabs. The prototype tab holds all prototype items; the bench
    // and the square are also added to vanilla tabs.
    // ------------------------------------------------------------------

    private static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("functional_blocks"));
    /**
     * Both keys use the vanilla namespace and point at existing vanilla tabs, which init()
     * extends.
     */
    private static final ResourceKey<CreativeModeTab> TOOLS =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"));

    /**
     * The tab is registered during class initialization. Its icon and item list are lambdas, so
     * they run only when the tab builds its contents, after all the fields above exist.
     */
    public static final CreativeModeTab TAB = Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            Prototype.id("prototype"), FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.prototype"))
                    .icon(() -> new ItemStack(BENCH_ITEM))
                    .displayItems((params, out) -> {
                        // The order of the accept calls is the display order: bench, square, then
                        // the seven workshop blocks.
                        out.accept(BENCH_ITEM);
                        out.accept(SQUARE);
                        for (Block block : List.of(
                                PLACEHOLDER_BLOCK, PLACEHOLDER_SLAB, PLACEHOLDER_STAIRS,
                                PLACEHOLDER_WALL, PLACEHOLDER_FENCE, PLACEHOLDER_PANE,
                                CONSTRUCTION)) {
                            // A block is passed as an ItemLike, so the tab shows the block item
                            // registered for it in workshopBlock.
                            out.accept(block);
                        }
                    }).build());

    /** Adds the bench and the square to the vanilla creative tabs. */
    public static void init() {
        // Calling init() runs the class's static initialization first, so every registration above
        // is done before these hooks exist. The bench is placed right after the cartography table
        // in the functional blocks tab.
        CreativeModeTabEvents.modifyOutputEvent(FUNCTIONAL_BLOCKS).register(out ->
                out.insertAfter(Items.CARTOGRAPHY_TABLE, BENCH_ITEM));

        // The square goes to the end of the tools and utilities tab, since accept appends rather
        // than inserting at a set position.
        CreativeModeTabEvents.modifyOutputEvent(TOOLS).register(out ->
                out.accept(SQUARE));
    }
}
