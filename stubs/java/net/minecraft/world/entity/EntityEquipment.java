// Stand-in for Minecraft's EntityEquipment: what an entity wears and holds in the off hand, saved as
// "equipment" with one key per non-empty slot.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;

public final class EntityEquipment {
    /**
     * Only these five slots are saved; Minecraft's codec stores a map keyed by any slot name, so
     * an item set here in another slot, such as the main hand, is lost on save.
     */
    public static final Codec<EntityEquipment> CODEC = RecordCodecBuilder.create(i -> i.group(
            ItemStack.CODEC.optionalFieldOf("feet").forGetter(e -> e.saved(EquipmentSlot.FEET)),
            ItemStack.CODEC.optionalFieldOf("legs").forGetter(e -> e.saved(EquipmentSlot.LEGS)),
            ItemStack.CODEC.optionalFieldOf("chest").forGetter(e -> e.saved(EquipmentSlot.CHEST)),
            ItemStack.CODEC.optionalFieldOf("head").forGetter(e -> e.saved(EquipmentSlot.HEAD)),
            ItemStack.CODEC.optionalFieldOf("offhand").forGetter(e -> e.saved(EquipmentSlot.OFFHAND))
    ).apply(i, (feet, legs, chest, head, offhand) -> {
        EntityEquipment e = new EntityEquipment();
        feet.ifPresent(s -> e.set(EquipmentSlot.FEET, s));
        legs.ifPresent(s -> e.set(EquipmentSlot.LEGS, s));
        chest.ifPresent(s -> e.set(EquipmentSlot.CHEST, s));
        head.ifPresent(s -> e.set(EquipmentSlot.HEAD, s));
        offhand.ifPresent(s -> e.set(EquipmentSlot.OFFHAND, s));
        return e;
    }));

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    private Optional<ItemStack> saved(EquipmentSlot slot) {
        return Optional.of(get(slot)).filter(s -> !s.isEmpty());
    }

    public ItemStack get(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void set(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public void setAll(EntityEquipment other) {
        items.clear();
        items.putAll(other.items);
    }

    public void clear() {
        items.clear();
    }

    public boolean isEmpty() {
        return items.values().stream().allMatch(ItemStack::isEmpty);
    }
}
