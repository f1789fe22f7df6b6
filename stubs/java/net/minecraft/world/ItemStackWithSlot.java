// Stand-in for Minecraft's ItemStackWithSlot: an inventory stack with its slot, saved as the stack's
// entries plus "Slot" (a byte holding 0..255).
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

public record ItemStackWithSlot(int slot, ItemStack stack) {
    private static final Codec<Integer> SLOT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(n -> n.intValue() & 255);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            // A slot above 255 wraps here (256 is written as 0, 300 as 44); Minecraft's
            // unsigned-byte slot codec refuses such a value with an error.
            return DataResult.success(ops.createNumeric((byte) (int) value));
        }
    };

    public static final Codec<ItemStackWithSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
            SLOT.fieldOf("Slot").forGetter(ItemStackWithSlot::slot),
            ItemStack.MAP_CODEC.forGetter(ItemStackWithSlot::stack)
    ).apply(i, ItemStackWithSlot::new));
}
