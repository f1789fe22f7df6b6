// Stand-in for Minecraft's Items: the vanilla items the mod names, plus the block item of every vanilla block
// that has one.
package net.minecraft.world.item;

import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR, 64);
    public static final Item DIRT = registerBlock(Blocks.DIRT, 64);
    public static final Item CARTOGRAPHY_TABLE = registerBlock(Blocks.CARTOGRAPHY_TABLE, 64);
    public static final Item CAULDRON = registerBlock(Blocks.CAULDRON, 64);
    public static final Item FLOWER_POT = registerBlock(Blocks.FLOWER_POT, 64);
    public static final Item CAKE = registerBlock(Blocks.CAKE, 1);
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket", Item::new, new Item.Properties().stacksTo(1));
    /** Not named by the mod: a plain item for the runs that carry things in and out of a workshop. */
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());

    /** Blocks that have no item form. */
    private static final Set<Block> NO_ITEM = Set.of(Blocks.WATER, Blocks.LAVA, Blocks.FIRE, Blocks.NETHER_PORTAL,
            Blocks.END_PORTAL, Blocks.END_GATEWAY, Blocks.MOVING_PISTON, Blocks.PISTON_HEAD, Blocks.BUBBLE_COLUMN,
            Blocks.WATER_CAULDRON, Blocks.LAVA_CAULDRON, Blocks.POWDER_SNOW_CAULDRON, Blocks.POTTED_POPPY, Blocks.CANDLE_CAKE);

    static {
        for (Block b : BuiltInRegistries.BLOCK) {
            if (!NO_ITEM.contains(b) && !Item.BY_BLOCK.containsKey(b)
                    && "minecraft".equals(BuiltInRegistries.BLOCK.getKey(b).getNamespace())) {
                // Any other bed, shulker box, sign or banner this loop finds gets 64 here, while
                // Minecraft gives beds and shulker boxes 1 and signs and banners 16.
                registerBlock(b, b == Blocks.RED_BED ? 1 : 64);
            }
        }
    }

    private static Item registerBlock(Block block, int stack) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> new BlockItem(block, p),
                new Item.Properties().useBlockDescriptionPrefix().stacksTo(stack));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
