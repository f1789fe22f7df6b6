// Stand-in for Minecraft's Player: a named living entity with an inventory, an ender chest, abilities, food and
// experience, all in its save.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(equipment);
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** the open menu: the inventory's own unless a container is open */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    public float experienceProgress;
    public int totalExperience;

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public NameAndId nameAndId() {
        return new NameAndId(getUUID(), name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChest;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    /** Tells the client about changed abilities; the client reads the same object here. */
    public void onUpdateAbilities() {
    }

    /**
     * Among Minecraft's player save fields, the sleep timer, score and XP seed are not written by
     * this stub.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.store("Inventory", ItemStackWithSlot.CODEC.listOf(), inventory.save());
        out.putInt("SelectedItemSlot", inventory.getSelectedSlot());
        List<ItemStackWithSlot> ender = new ArrayList<>();
        for (int i = 0; i < enderChest.getContainerSize(); i++)
            if (!enderChest.getItem(i).isEmpty()) ender.add(new ItemStackWithSlot(i, enderChest.getItem(i)));
        out.store("EnderItems", ItemStackWithSlot.CODEC.listOf(), ender);
        out.store("abilities", Abilities.Packed.CODEC, abilities.pack());
        foodData.addAdditionalSaveData(out);
        out.putInt("XpLevel", experienceLevel);
        out.putFloat("XpP", experienceProgress);
        out.putInt("XpTotal", totalExperience);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        inventory.load(in.read("Inventory", ItemStackWithSlot.CODEC.listOf()).orElse(List.of()));
        inventory.setSelectedSlot(in.getIntOr("SelectedItemSlot", 0));
        enderChest.clearContent();
        for (ItemStackWithSlot s : in.read("EnderItems", ItemStackWithSlot.CODEC.listOf()).orElse(List.of()))
            if (s.slot() >= 0 && s.slot() < enderChest.getContainerSize()) enderChest.setItem(s.slot(), s.stack());
        in.read("abilities", Abilities.Packed.CODEC).ifPresent(abilities::apply);
        foodData.readAdditionalSaveData(in);
        experienceLevel = in.getIntOr("XpLevel", 0);
        experienceProgress = in.getFloatOr("XpP", 0);
        totalExperience = in.getIntOr("XpTotal", 0);
    }
}
