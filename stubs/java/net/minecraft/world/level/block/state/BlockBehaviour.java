// Stand-in for Minecraft's BlockBehaviour: what a block does and is (shape, collision, replaceable, fluid,
// right-click, turning and mirroring of its states), its Properties, and the base of BlockState.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
    private static final Direction[] HORIZONTALS = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    /** Per-side properties (fence, pane and wall connections), which turn and mirror with their sides. */
    private static final List<Map<Direction, Property<?>>> SIDES = List.of(
            Map.of(Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
                    Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST),
            Map.of(Direction.NORTH, BlockStateProperties.NORTH_WALL, Direction.EAST, BlockStateProperties.EAST_WALL,
                    Direction.SOUTH, BlockStateProperties.SOUTH_WALL, Direction.WEST, BlockStateProperties.WEST_WALL));

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public abstract Item asItem();

    /** Right-click with the block as target; PASS lets the held item act. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? getShape(state, level, pos) : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(asItem());
    }

    /** Turns facings, axes and per-side connections with the rotation. */
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Minecraft's BlockBehaviour.rotate returns the state unchanged and leaves turning to each
        // block's override; this stub turns every Direction-valued property, AXIS and the per-side
        // connections of any block that does not override it.
        if (rotation == Rotation.NONE) return state;
        BlockState out = remapSides(state, rotation::rotate);
        for (Property<?> p : state.getProperties()) {
            if (p.getValueClass() == Direction.class) out = withDirection(out, p, rotation.rotate((Direction) state.getValue(p)));
        }
        if (state.hasProperty(BlockStateProperties.AXIS)
                && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
            Direction.Axis a = state.getValue(BlockStateProperties.AXIS);
            out = out.setValue(BlockStateProperties.AXIS, a == Direction.Axis.X ? Direction.Axis.Z
                    : a == Direction.Axis.Z ? Direction.Axis.X : a);
        }
        return out;
    }

    /** Mirrors facings and per-side connections; a mirrored double chest swaps its halves. */
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Like rotate, Minecraft's default mirror returns the state as it is; here every block
        // that does not override gets the generic flip, including the LEFT/RIGHT swap of any
        // CHEST_TYPE.
        if (mirror == Mirror.NONE) return state;
        BlockState out = remapSides(state, mirror::mirror);
        for (Property<?> p : state.getProperties()) {
            if (p.getValueClass() == Direction.class) out = withDirection(out, p, mirror.mirror((Direction) state.getValue(p)));
        }
        if (state.hasProperty(BlockStateProperties.CHEST_TYPE)) {
            ChestType t = state.getValue(BlockStateProperties.CHEST_TYPE);
            out = out.setValue(BlockStateProperties.CHEST_TYPE,
                    t == ChestType.LEFT ? ChestType.RIGHT : t == ChestType.RIGHT ? ChestType.LEFT : t);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState withDirection(BlockState state, Property p, Direction d) {
        return p.getPossibleValues().contains(d) ? state.setValue(p, d) : state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState remapSides(BlockState state, UnaryOperator<Direction> to) {
        BlockState out = state;
        for (Map<Direction, Property<?>> family : SIDES) {
            for (Direction d : HORIZONTALS) {
                Property from = family.get(d);
                Property into = family.get(to.apply(d));
                if (state.hasProperty(from)) out = out.setValue(into, state.getValue(from));
            }
        }
        return out;
    }

    /** How a block is made: id, looks, strength, collision. */
    public static class Properties {
        @Nullable ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties sound(SoundType sound) {
            soundType = sound;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        /** Placing a block here simply replaces this one. */
        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }

        public @Nullable ResourceKey<Block> id() {
            return id;
        }
    }

    /** The shared part of every block state. */
    public abstract static class BlockStateBase {
        private final StateDefinition<Block, BlockState> definition;
        private final List<Comparable<?>> values;
        private final BlockState[] rotated = new BlockState[Rotation.values().length];
        private final BlockState[] mirrored = new BlockState[Mirror.values().length];

        protected BlockStateBase(StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
            this.definition = definition;
            this.values = values;
        }

        private BlockState self() {
            return (BlockState) this;
        }

        public Block getBlock() {
            return definition.getOwner();
        }

        public boolean is(Block block) {
            return getBlock() == block;
        }

        public boolean isAir() {
            return getBlock().properties.isAir;
        }

        public boolean hasBlockEntity() {
            return getBlock() instanceof EntityBlock;
        }

        public boolean canBeReplaced() {
            return getBlock().properties.replaceable;
        }

        public List<Property<?>> getProperties() {
            return definition.getProperties();
        }

        public boolean hasProperty(Property<?> p) {
            return definition.getProperties().contains(p);
        }

        /** Throws IllegalArgumentException when the state has no such property. */
        public <T extends Comparable<T>> T getValue(Property<T> p) {
            int i = definition.getProperties().indexOf(p);
            if (i < 0) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + getBlock());
            return p.getValueClass().cast(values.get(i));
        }

        public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> p) {
            return hasProperty(p) ? Optional.of(getValue(p)) : Optional.empty();
        }

        /** The interned state differing in this one value. */
        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
            int i = definition.getProperties().indexOf(p);
            if (i < 0) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + getBlock());
            if (!p.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + getBlock());
            }
            if (values.get(i).equals(value)) return self();
            Comparable<?>[] next = values.toArray(new Comparable<?>[0]);
            next[i] = value;
            return definition.find(List.of(next));
        }

        public BlockState rotate(Rotation rotation) {
            BlockState s = rotated[rotation.ordinal()];
            if (s == null) rotated[rotation.ordinal()] = s = getBlock().rotate(self(), rotation);
            return s;
        }

        public BlockState mirror(Mirror mirror) {
            BlockState s = mirrored[mirror.ordinal()];
            if (s == null) mirrored[mirror.ordinal()] = s = getBlock().mirror(self(), mirror);
            return s;
        }

        public FluidState getFluidState() {
            return getBlock().getFluidState(self());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getBlock().getShape(self(), level, pos);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return getBlock().getCollisionShape(self(), level, pos);
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            // Compares by identity with Shapes.block(), so only that exact instance counts;
            // Minecraft checks whether the shape fills the whole cube, so a full box built another
            // way counts there but may not count here.
            return getCollisionShape(level, pos) == Shapes.block();
        }

        public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, boolean includeData) {
            return getBlock().getCloneItemStack(level, pos, self(), includeData);
        }

        /** A number fixed per position, for picking among a block's model variants. */
        public long getSeed(BlockPos pos) {
            // Minecraft's Mth.getSeed multiplies x by 3129871 in int before widening, so the
            // product wraps once |x| passes 686; here the product is computed in long. For x =
            // 1000, Minecraft gets -1165096296 and this stub gets 3129871000, so the seeds differ.
            long h = pos.getX() * 3129871L ^ pos.getZ() * 116129781L ^ pos.getY();
            return h * h * 42317861L + h * 11L >> 16;
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return getBlock().useWithoutItem(self(), level, hit.getBlockPos(), player, hit);
        }

        /** ns:path[name=value,...] */
        @Override
        public String toString() {
            // Minecraft's states print their owner's toString first, in the form Block{ns:path};
            // this stub prints the bare registry key.
            StringBuilder b = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(getBlock())));
            for (int i = 0; i < values.size(); i++) {
                b.append(i == 0 ? '[' : ',').append(definition.getProperties().get(i).getName()).append('=')
                        .append(name(definition.getProperties().get(i), values.get(i)));
            }
            return values.isEmpty() ? b.toString() : b.append(']').toString();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static String name(Property p, Comparable<?> v) {
            return p.getName(v);
        }
    }
}
