// Stand-in for Minecraft's Inventory: a player's 36 slots (0..8 the hotbar) with the selected one, and
// slots 36..39 (feet, legs, chest, head) and 40 (off hand) reaching into the worn equipment.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Prediction;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] WORN = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
            EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private final EntityEquipment equipment;
    private int selected;

    public Inventory(EntityEquipment equipment) {
        this.equipment = equipment;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + WORN.length;
    }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items[slot];
        return slot - INVENTORY_SIZE < WORN.length ? equipment.get(WORN[slot - INVENTORY_SIZE]) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items[slot] = stack;
        else if (slot - INVENTORY_SIZE < WORN.length) equipment.set(WORN[slot - INVENTORY_SIZE], stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        // Takes any slot without a check; Minecraft's throws for a slot outside the hotbar 0..8.
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        equipment.clear();
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }

    /** Puts the stack onto matching stacks, then into free slots; what fits leaves the stack. True when all fit. */
    public boolean add(ItemStack stack) {
        // Only the 36 main slots are tried, from 0 up; Minecraft tries the selected slot and the
        // off hand before the rest.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack s = items[i];
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(move);
                stack.shrink(move);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; what does not fit is dropped at the player's feet (there are no item entities here). */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
        if (!stack.isEmpty())
            Host.print("[host] dropped " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at your feet");
    }

    /** the non-empty main slots, as saved under "Inventory" */
    public List<ItemStackWithSlot> save() {
        List<ItemStackWithSlot> out = new ArrayList<>();
        for (int i = 0; i < INVENTORY_SIZE; i++) if (!items[i].isEmpty()) out.add(new ItemStackWithSlot(i, items[i]));
        return out;
    }

    public void load(List<ItemStackWithSlot> saved) {
        Arrays.fill(items, ItemStack.EMPTY);
        for (ItemStackWithSlot s : saved) if (s.slot() >= 0 && s.slot() < INVENTORY_SIZE) items[s.slot()] = s.stack();
    }
}
