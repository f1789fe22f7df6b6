// Stand-in for Minecraft's integrated server: the world folder, its levels (the vanilla three with flat
// terrain, plus every data/*/dimension/*.json on the class path, its generator decoded through
// BuiltInRegistries.CHUNK_GENERATOR), the player list, the commands, the tick count and queued tasks.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * Runs on the caller's thread with no server loop of its own: nothing happens until tickServer is
 * called, the registry access holds no registries, and the vanilla three levels have flat terrain
 * instead of vanilla generation.
 */
public class MinecraftServer {
    private final Path gameDir;
    private final Path worldDir;
    private final RegistryAccess.Frozen registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of());
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final DataFixer fixerUpper = new DataFixer();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final boolean dedicated;
    private int tickCount;

    /** {@code dedicated}: a server without a singleplayer owner, as when the player joins as a guest. */
    public MinecraftServer(Path gameDir, boolean dedicated) {
        this.gameDir = gameDir;
        this.dedicated = dedicated;
        this.worldDir = gameDir.resolve("world");
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Path getServerDirectory() {
        return gameDir;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public DataFixer getFixerUpper() {
        return fixerUpper;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The one player of this integrated server owns it. */
    public boolean isSingleplayerOwner(NameAndId player) {
        List<ServerPlayer> players = playerList.getPlayers();
        // Takes the first player in the list as the owner whenever the server is not dedicated,
        // rather than comparing against a stored singleplayer profile as Minecraft does.
        return !dedicated && !players.isEmpty() && players.getFirst().nameAndId().equals(player);
    }

    /** Queues a task (from any thread) for the next tick. */
    public void execute(Runnable task) {
        // Always queues, even when called while a tick is running, whereas Minecraft runs a task
        // at once when it is called on the server thread.
        tasks.add(task);
    }

    /** Makes (or reopens) the levels: the vanilla three, then the data dimensions on the class path. */
    public void loadLevels() {
        addLevel(Level.OVERWORLD, DimensionType.OVERWORLD, new FlatLevelSource(Biome.byName("minecraft:plains")));
        addLevel(Level.NETHER, DimensionType.NETHER_OR_END, new FlatLevelSource(Biome.byName("minecraft:nether_wastes")));
        addLevel(Level.END, DimensionType.NETHER_OR_END, new FlatLevelSource(Biome.byName("minecraft:the_end")));
        try {
            var roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) loadDimensions(roots.nextElement());
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot read the data dimensions", e);
        }
    }

    private void addLevel(ResourceKey<Level> key, DimensionType type, ChunkGenerator generator) {
        levels.put(key, new ServerLevel(this, key, type, generator));
    }

    private void loadDimensions(URL root) throws IOException, URISyntaxException {
        Path data;
        try {
            data = Path.of(root.toURI());
        } catch (FileSystemNotFoundException e) {
            FileSystems.newFileSystem(root.toURI(), Map.of());
            data = Path.of(root.toURI());
        }
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve("dimension");
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList())
                        loadDimension(ns.getFileName().toString().replace("/", ""), f);
                }
            }
        }
    }

    /** One dimension file: its vanilla type and its generator, decoded by the codec registered for the generator's type. */
    private void loadDimension(String namespace, Path file) throws IOException {
        String name = file.getFileName().toString().replaceFirst("\\.json$", "");
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        JsonObject gen = json.getAsJsonObject("generator");
        Identifier type = Identifier.parse(gen.get("type").getAsString());
        var codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(type);
        if (codec == null) throw new IllegalStateException("unknown generator type " + type + " in " + file);
        ChunkGenerator generator = codec.codec().parse(JsonOps.INSTANCE, gen).getOrThrow();
        addLevel(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(namespace, name)),
                DimensionType.byId(Identifier.parse(json.get("type").getAsString())), generator);
    }

    /** One tick: the tick count, the queued tasks, the chunks around each player. */
    public void tickServer() {
        tickCount++;
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        for (ServerPlayer p : playerList.getPlayers()) p.level().loadAround(p.chunkPosition());
    }

    /** Saves the players and every level's chunks, and stops. */
    public void stop() {
        // Only saves: no thread is halted and no level is closed, unlike Minecraft's stop, which
        // also shuts the server down and closes its levels.
        playerList.saveAll();
        for (ServerLevel level : levels.values()) level.save();
    }
}
