// Stand-in for Minecraft's PlayerList: the players online; a joining player's data is read from
// <world>/playerdata/<uuid>.dat, and written there when the player leaves or the server stops.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jspecify.annotations.Nullable;

public final class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getPlainTextName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private Path file(UUID id) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(id + ".dat");
    }

    /** A player joins (offline id of the name): back where its saved data says, else on the overworld's spawn. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name, id);
        CompoundTag saved = null;
        try {
            if (Files.isRegularFile(file(id))) saved = NbtIo.readCompressed(file(id), NbtAccounter.create(1L << 26));
        } catch (IOException e) {
            // A save that cannot be read stops the join with this exception here, while Minecraft
            // logs the failure and lets the player in as if no data were stored.
            throw new IllegalStateException("cannot read the data of " + name, e);
        }
        if (saved != null) {
            p.load(TagValueInput.create(ProblemReporter.DISCARDING, server.registryAccess(), saved));
            ServerLevel level = ServerPlayer.SavedPosition.MAP_CODEC.codec().parse(NbtOps.INSTANCE, saved)
                    .result().flatMap(ServerPlayer.SavedPosition::dimension).map(server::getLevel).orElse(null);
            if (level != null) p.setLevel(level);
            else p.moveToSpawn(server.overworld());
        } else {
            p.moveToSpawn(server.overworld());
        }
        players.add(p);
        p.level().loadAround(p.chunkPosition());
        return p;
    }

    /** Saves the player's data and takes it off the list. */
    public void leave(ServerPlayer p) {
        save(p);
        players.remove(p);
    }

    public void saveAll() {
        for (ServerPlayer p : players) save(p);
    }

    private void save(ServerPlayer p) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, server.registryAccess());
        p.saveWithoutId(out);
        try {
            Path file = file(p.getUUID());
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(out.buildResult(), tmp);
            // The new file simply replaces the old one, with no "<uuid>.dat_old" copy kept, unlike
            // Minecraft, which keeps that backup of the previous save.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // A failed write throws here and stops the caller, whereas Minecraft logs a warning
            // and carries on.
            throw new IllegalStateException("cannot save the data of " + p.getPlainTextName(), e);
        }
    }
}
