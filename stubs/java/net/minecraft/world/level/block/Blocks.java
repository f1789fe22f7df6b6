// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, plain terrain, and one block of each
// state shape the mod reads (slab, stairs, fence, wall, pane, door, bed, chest, candle, ...). All registered.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class Blocks {
    public static final Block AIR = register("air", plain(Shapes.empty()), Properties.of().air().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, Properties.of());
    /**
     * This block has no state properties here, while Minecraft's grass block has snowy.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of());
    public static final Block DIRT = register("dirt", Block::new, Properties.of());
    public static final Block COBBLESTONE = register("cobblestone", Block::new, Properties.of());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, Properties.of());
    public static final Block BEDROCK = register("bedrock", Block::new, Properties.of());
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            Properties.of().noCollision().replaceable());
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            Properties.of().noCollision().replaceable());
    public static final Block OAK_LOG = register("oak_log", plain(null, BlockStateProperties.AXIS), Properties.of());
    public static final Block GLASS = register("glass", Block::new, Properties.of().noOcclusion());
    /**
     * This bed has only facing and part, while Minecraft's bed also has occupied.
     */
    public static final Block RED_BED = register("red_bed",
            plain(Block.box(0, 0, 0, 16, 9, 16), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.BED_PART),
            Properties.of().noOcclusion());
    public static final Block MOVING_PISTON = register("moving_piston", plain(Shapes.empty()), Properties.of().noCollision());
    public static final Block PISTON_HEAD = register("piston_head", Block::new, Properties.of());
    public static final Block POPPY = register("poppy", plain(Block.box(5, 0, 5, 11, 10, 11)), Properties.of().noCollision());
    /**
     * Minecraft's chest also has waterlogged, while this one has only facing and type.
     */
    public static final Block CHEST = register("chest",
            plain(Block.box(1, 0, 1, 15, 14, 15), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.CHEST_TYPE),
            Properties.of().noOcclusion());
    /**
     * This is plain fire, without the age and side properties of Minecraft's fire.
     */
    public static final Block FIRE = register("fire", BaseFireBlock::new, Properties.of().noCollision().replaceable());
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p),
            Properties.of());
    /**
     * Minecraft's farmland has a moisture property, while this one has no state properties.
     */
    public static final Block FARMLAND = register("farmland", plain(Block.box(0, 0, 0, 16, 15, 16)), Properties.of());
    /**
     * This door has only facing and half, and one shape for every facing, while Minecraft's door
     * adds open, hinge and powered and turns its shape.
     */
    public static final Block OAK_DOOR = register("oak_door",
            plain(Block.box(0, 0, 13, 16, 16, 16), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF),
            Properties.of().noOcclusion());
    public static final Block SNOW = register("snow", p -> new Block(p) {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.LAYERS);
        }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
            return box(0, 0, 0, 16, 2 * state.getValue(BlockStateProperties.LAYERS), 16);
        }
    }, Properties.of());
    /**
     * This is always a whole cake, while Minecraft's cake has bites and shrinks with them.
     */
    public static final Block CAKE = register("cake", plain(Block.box(1, 0, 1, 15, 8, 15)), Properties.of());
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of());
    /**
     * This portal has one X-axis shape and no axis property, while Minecraft's portal has both
     * axes.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", plain(Block.box(0, 0, 6, 16, 16, 10)),
            Properties.of().noCollision());
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, Properties.of().noOcclusion());
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new, Properties.of().noOcclusion());
    public static final Block GLOW_LICHEN = register("glow_lichen", MultifaceBlock::new, Properties.of().noCollision().replaceable());
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, Properties.of());
    public static final Block CAULDRON = register("cauldron", Block::new, Properties.of().noOcclusion());
    /**
     * This cauldron has no level property, unlike Minecraft's water cauldron.
     */
    public static final Block WATER_CAULDRON = register("water_cauldron", Block::new, Properties.of().noOcclusion());
    public static final Block LAVA_CAULDRON = register("lava_cauldron", Block::new, Properties.of().noOcclusion());
    public static final Block POWDER_SNOW_CAULDRON = register("powder_snow_cauldron", Block::new, Properties.of().noOcclusion());
    public static final Block END_PORTAL = register("end_portal", plain(Block.box(0, 6, 0, 16, 12, 16)), Properties.of().noCollision());
    public static final Block END_STONE = register("end_stone", Block::new, Properties.of());
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", WallBlock::new, Properties.of());
    public static final Block FLOWER_POT = register("flower_pot", p -> new FlowerPotBlock(AIR, p), Properties.of().noOcclusion());
    public static final Block POTTED_POPPY = register("potted_poppy", p -> new FlowerPotBlock(POPPY, p), Properties.of().noOcclusion());
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, Properties.of());
    public static final Block END_GATEWAY = register("end_gateway", plain(Shapes.empty()), Properties.of().noCollision());
    public static final Block DIRT_PATH = register("dirt_path", plain(Block.box(0, 0, 0, 16, 15, 16)), Properties.of());
    public static final Block BUBBLE_COLUMN = register("bubble_column", plain(Shapes.empty()),
            Properties.of().noCollision().replaceable());
    /**
     * This keeps the one-pickle shape for any count and has no waterlogged, unlike Minecraft's sea
     * pickle.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", plain(Block.box(6, 0, 6, 10, 6, 10), BlockStateProperties.PICKLES),
            Properties.of().noOcclusion());
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", Block::new, Properties.of());
    public static final Block CANDLE = register("candle", CandleBlock::new, Properties.of().noOcclusion());
    public static final Block CANDLE_CAKE = register("candle_cake", p -> new CandleCakeBlock(CANDLE, p), Properties.of());

    static {
        OAK_LOG.registerDefaultState(OAK_LOG.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        OAK_DOOR.registerDefaultState(OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER));
        RED_BED.registerDefaultState(RED_BED.defaultBlockState().setValue(BlockStateProperties.BED_PART, BedPart.FOOT));
    }

    private static Block register(String name, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** A block with the given shape (null: full cube) and state properties. */
    private static Function<Properties, Block> plain(@Nullable VoxelShape shape, Property<?>... props) {
        return p -> new Block(p) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(props);
            }

            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
                return shape == null ? Shapes.block() : shape;
            }
        };
    }
}
