// Stand-in for Minecraft's ItemStack: a count of one item with its components. Saved as
// {id, count, components}.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
    private static final Codec<Item> ITEM = BuiltInRegistries.ITEM.byNameCodec().comapFlatMap(
            i -> i == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(i), i -> i);

    /** The stack's entries, for records that carry a stack inline (ItemStackWithSlot). */
    public static final MapCodec<ItemStack> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ITEM.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentMap.CODEC.optionalFieldOf("components", DataComponentMap.EMPTY).forGetter(ItemStack::getComponents)
    ).apply(i, (item, count, components) -> {
        ItemStack s = new ItemStack(item, count);
        s.applyComponents(components);
        return s;
    }));
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();

    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        setCount(count - n);
    }

    public int getMaxStackSize() {
        // The item's default is used whatever components are set; Minecraft reads the stack's
        // max-stack-size component.
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.components.putAll(components);
        return s;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public DataComponentMap getComponents() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        components.forEach((t, v) -> put(b, t, v));
        return b.build();
    }

    /** The components set on this stack (items have no default components here). */
    public DataComponentMap getComponentsPatch() {
        return getComponents();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> t : map.keySet()) components.put(t, map.get(t));
    }

    public InteractionResult useOn(UseOnContext context) {
        // Passes straight to the item; Minecraft's first checks whether the player may build there
        // and counts a successful use in the stats.
        return getItem().useOn(context);
    }

    public Component getHoverName() {
        // A custom name component is ignored here; Minecraft shows it in place of the item's name.
        return getItem().getName(this);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
