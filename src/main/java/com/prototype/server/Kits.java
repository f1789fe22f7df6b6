package com.prototype.server;

import com.mojang.serialization.DynamicOps;
import com.prototype.io.AtomicReplace;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Saves a player's hotbar and offhand to a file and puts them back later.
 */
public final class Kits {
    /** Slot 40 is the offhand; 0..8 are the hotbar. */
    private static final int OFFHAND = 40;
    private final Path dir;

    public Kits(Path dir) {
        this.dir = dir;
    }

    /** The stash file of one player. */
    private Path file(UUID player) {
        return dir.resolve(player + ".nbt");
    }

    /** Every non-empty hotbar and offhand stack, saved with its slot. */
    public void save(ServerPlayer p) throws IOException {
        DynamicOps<Tag> ops = p.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        ListTag items = new ListTag();
        for (int slot = 0; slot < 9; slot++) add(items, ops, slot, p.getInventory().getItem(slot));
        add(items, ops, OFFHAND, p.getInventory().getItem(OFFHAND));

        CompoundTag root = new CompoundTag();
        root.put("items", items);
        Files.createDirectories(dir);
        Path tmp = dir.resolve(p.getUUID() + ".nbt.tmp");
        NbtIo.writeCompressed(root, tmp);
        AtomicReplace.move(tmp, file(p.getUUID()));
    }

    private static void add(ListTag items, DynamicOps<Tag> ops, int slot, ItemStack s) {
        if (s.isEmpty()) return;
        ItemStackWithSlot.CODEC.encodeStart(ops, new ItemStackWithSlot(slot, s))
                .result().ifPresent(items::add);
    }

    /** Puts back whatever was stashed and sits in a slot that is still empty. */
    public void restore(ServerPlayer p) throws IOException {
        Path path = file(p.getUUID());
        if (!Files.isRegularFile(path)) return;
        // Read at most 4 MiB.
        CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.create(4L << 20));
        DynamicOps<Tag> ops = p.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (Tag tag : root.getListOrEmpty("items")) {
            ItemStackWithSlot.CODEC.parse(ops, tag).result().ifPresent(e -> {
                int slot = e.slot();
                if ((slot >= 0 && slot < 9 || slot == OFFHAND)
                        && p.getInventory().getItem(slot).isEmpty()) {
                    p.getInventory().setItem(slot, e.stack());
                }
            });
        }
        p.inventoryMenu.sendAllDataToRemote();
    }
}
