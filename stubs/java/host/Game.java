// Stand-in for the game's launcher: does the part of Minecraft and Fabric Loader that starts the mod. It starts
// Mixin, calls the mod's entrypoints, runs a server on the game folder given on the command line, lets one player
// join and then plays the lines read from standard input (README, "Start the stand-in game"), printing what the
// player would see.
package host;

import com.coffers.api.CoffersApi;

import host.client.ClientSide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.GameClassLoader;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Game {
    static final String USAGE = "[host] lines: /<command> | tick [n] | tp <x> <y> <z> [yaw pitch] [dimension]"
            + " | place <x> <y> <z> [block] | break <x> <y> <z> | block <x> <y> <z> | give <item> [count]"
            + " | hold <slot> | inv | use [<x> <y> <z>] | attack [<x> <y> <z>] | screen | creative | click <label> | type <text>"
            + " | key <name> | scroll <n> | sneak on|off | esc | frame | tooltip | bank <item> <count> | portal <dimension>"
            + " | die | quit";

    private static MinecraftServer server;

    private Game() {}

    /** The game starts in Fabric Loader's class loader, which applies the mods' mixins, and plays from there. */
    public static void main(String[] args) throws Throwable {
        if (!(Game.class.getClassLoader() instanceof GameClassLoader)) {
            GameClassLoader.launch(Game.class.getName(), args);
            return;
        }
        List<String> options = args.length == 0 ? List.of() : List.of(args).subList(1, args.length);
        if (args.length == 0 || !Set.of("vanilla", "guest").containsAll(options)) {
            System.err.println("usage: java -cp <classes>:<mods>:<deps> host.Game <game folder> [vanilla] [guest]");
            System.exit(2);
        }
        Path dir = Path.of(args[0]).toAbsolutePath().normalize();
        Files.createDirectories(dir);
        start(dir, options.contains("vanilla"), options.contains("guest"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Host.print("> " + line);
            if (line.equals("quit")) break;
            try {
                run(line);
            } catch (NumberFormatException e) {
                usage();
            } catch (RuntimeException e) {
                Host.print("[host] error: " + e);
                e.printStackTrace();
            }
        }
        stop();
    }

    /**
     * The game's start: entrypoints, then the server on {@code dir}/world, then the player's join. A {@code vanilla}
     * client runs no mod's client entrypoint; a {@code guest} joins a dedicated server, neither its owner nor an op.
     */
    public static void start(Path dir, boolean vanilla, boolean guest) throws ReflectiveOperationException {
        BuiltInRegistries.bootStrap();
        FabricLoader.setGameDir(dir);
        ClientSide.start(dir);
        FabricLoader loader = FabricLoader.getInstance();
        for (String c : loader.entrypoints("main")) ((ModInitializer) create(c)).onInitialize();
        if (!vanilla) for (String c : loader.entrypoints("client")) ((ClientModInitializer) create(c)).onInitializeClient();

        server = new MinecraftServer(dir, guest);
        Host.server = server;
        // Mods' command callbacks get null here for the command build context (registry access),
        // which Fabric always passes when it registers commands.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), null,
                guest ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        server.loadLevels();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        ServerPlayer p = server.getPlayerList().join("Player");
        Host.player = p;
        ServerPlayerEvents.JOIN.invoker().onJoin(p);
        ClientSide.join(p);
        // The game keeps ticking while the player loads in, so the join handshake is done before the first line.
        tick();
    }

    /** {@code quit} or end of input: the player leaves, the server saves and stops. */
    public static void stop() {
        ServerPlayer p = Host.player;
        if (p != null) {
            ClientSide.leave();
            ServerPlayerEvents.LEAVE.invoker().onLeave(p);
            server.getPlayerList().leave(p);
            Host.player = null;
        }
        server.stop();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        Host.server = null;
    }

    private static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** One game tick: serverbound payloads, the server's tick and its end event, then the client's tick. */
    static void tick() {
        // The serverbound step, the server's tick and the client's tick run one after another on
        // this one thread in a fixed order, whereas the real game runs the client and the
        // integrated server on separate threads.
        Loopback.deliverToServer(server);
        server.tickServer();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        ClientSide.tick();
    }

    /** Plays one input line. */
    public static void run(String line) {
        ServerPlayer p = Host.player;
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        int n = w.length - 1;
        switch (w[0]) {
            case "tick" -> {
                for (int i = n >= 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "tp" -> teleport(p, w);
            case "place" -> {
                if (n < 3) usage();
                else place(p, pos(w), n >= 4 ? w[4] : null);
            }
            case "break" -> {
                if (n < 3) usage();
                else breakBlock(p, pos(w));
            }
            case "block" -> {
                if (n < 3) usage();
                else printBlock(p, pos(w));
            }
            case "give" -> {
                Item item = n >= 1 ? item(w[1]) : null;
                if (item == null) usage();
                else {
                    int count = n >= 2 ? Integer.parseInt(w[2]) : 1;
                    p.getInventory().add(new ItemStack(item, count));
                    Host.print("[host] gave " + count + " " + BuiltInRegistries.ITEM.getKey(item));
                }
            }
            case "hold" -> {
                int slot = n >= 1 ? Integer.parseInt(w[1]) : -1;
                if (slot < 0 || slot > 8) usage();
                else p.getInventory().setSelectedSlot(slot);
            }
            case "inv" -> printInventory(p.getInventory());
            case "use" -> use(p, n >= 3 ? pos(w) : null);
            case "attack" -> attack(p, n >= 3 ? pos(w) : null);
            case "screen" -> ClientSide.screen().forEach(Host::print);
            case "creative" -> ClientSide.creative().forEach(Host::print);
            case "click" -> {
                if (!ClientSide.click(rest)) Host.print("[host] no widget labelled '" + rest + "'");
            }
            case "type" -> {
                if (!ClientSide.type(rest)) Host.print("[host] no edit box");
            }
            case "key" -> {
                if (!ClientSide.key(rest)) Host.print("[host] no key '" + rest + "'");
            }
            case "scroll" -> ClientSide.scroll(n >= 1 ? Double.parseDouble(w[1]) : 1);
            case "sneak" -> ClientSide.sneak(n >= 1 && w[1].equals("on"));
            case "esc" -> ClientSide.esc();
            case "frame" -> ClientSide.frame().forEach(Host::print);
            case "tooltip" -> ClientSide.tooltip().forEach(Host::print);
            case "bank" -> bank(p, w);
            case "portal" -> portal(p, rest);
            case "die" -> Host.print(p.host$die() ? "[host] you died and respawned" : "[host] you did not die");
            default -> usage();
        }
    }

    private static void usage() {
        Host.print(USAGE);
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        return item == Items.AIR ? null : item;
    }

    private static void teleport(ServerPlayer p, String[] w) {
        int n = w.length - 1;
        if (n < 3) {
            usage();
            return;
        }
        Vec3 to = new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        boolean turn = n >= 5;
        float yaw = turn ? Float.parseFloat(w[4]) : p.getYRot();
        float pitch = turn ? Float.parseFloat(w[5]) : p.getXRot();
        String dim = n == 4 ? w[4] : n >= 6 ? w[6] : null;
        ServerLevel level = dim == null ? p.level() : level(dim);
        if (level == null) {
            Host.print("[host] no dimension " + dim);
            return;
        }
        if (p.teleport(new TeleportTransition(level, to, Vec3.ZERO, yaw, pitch, TeleportTransition.DO_NOTHING)) == null)
            Host.print("[host] the move was refused");
    }

    /** The loaded level of the dimension named {@code dim}, or null. */
    private static ServerLevel level(String dim) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)));
    }

    /** Walks into a portal to {@code dim}: the trip, when the player may take one, ends at that level's spawn. */
    private static void portal(ServerPlayer p, String dim) {
        ServerLevel to = dim.isEmpty() ? null : level(dim);
        if (to == null) {
            Host.print("[host] no dimension " + dim);
            return;
        }
        // The player always arrives at the target level's respawn point, not at the spot a real
        // portal would pick, such as a nether portal near the scaled coordinates.
        if (p.canUsePortal(false))
            p.teleportToPortalDestination(to, new TeleportTransition(to, Vec3.atBottomCenterOf(to.getRespawnData().pos()),
                    Vec3.ZERO, p.getYRot(), p.getXRot(), TeleportTransition.DO_NOTHING));
        Host.print(p.level() == to ? "[host] the portal took you to " + dim : "[host] the portal did nothing");
    }

    /** Builds a block: the named one, else the held item's block with the item's components. */
    private static void place(ServerPlayer p, BlockPos pos, String name) {
        ItemStack held = p.getMainHandItem();
        Block block = name != null ? BuiltInRegistries.BLOCK.getValue(Identifier.parse(name))
                : held.getItem() instanceof BlockItem bi ? bi.getBlock() : null;
        if (block == null || (name != null && block == Blocks.AIR && !name.endsWith("air"))) {
            Host.print("[host] nothing to place");
            return;
        }
        ServerLevel level = p.level();
        // The block goes in at its default state with no UseBlockCallback, no placement context
        // and no BlockItem logic, unlike a real placement, which picks the state from where the
        // player faces and clicks.
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        if (name == null) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) be.applyComponentsFromItemStack(held);
            if (!p.isCreative()) held.shrink(1);
        }
    }

    /** Mines a block: the left-click first, then the block goes and the player gets its item. */
    private static void breakBlock(ServerPlayer p, BlockPos pos) {
        if (!leftClick(p, pos)) return;
        ServerLevel level = p.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        BlockEntity be = level.getBlockEntity(pos);
        // The drop is the block's own item plus its block entity's components, put straight into
        // the inventory; the real game rolls the block's loot table, spawns the drops in the world
        // and fires PlayerBlockBreakEvents, and none of that happens here.
        ItemStack drop = new ItemStack(state.getBlock().asItem());
        if (be != null && !drop.isEmpty()) drop.applyComponents(be.collectComponents());
        level.removeBlock(pos, false);
        if (!drop.isEmpty() && !p.isCreative()) p.getInventory().add(drop);
    }

    /** A left-click: true when neither the client nor AttackBlockCallback took it, so mining goes ahead. */
    private static boolean leftClick(ServerPlayer p, BlockPos pos) {
        return !ClientSide.attack(pos) && pos != null && AttackBlockCallback.EVENT.invoker()
                .interact(p, p.level(), InteractionHand.MAIN_HAND, pos, Direction.UP) == InteractionResult.PASS;
    }

    /** In creative a left-click breaks the block at once; in survival one click only starts mining. */
    private static void attack(ServerPlayer p, BlockPos pos) {
        // In creative the block is removed directly rather than through the game mode's destroy
        // path, so no break events run.
        if (leftClick(p, pos) && p.isCreative()) p.level().removeBlock(pos, false);
    }

    /**
     * Right-click: the client's hooks first; then on the server the use callbacks and, on a block, the block's
     * use, then the held item's use on the block.
     */
    private static void use(ServerPlayer p, BlockPos pos) {
        if (ClientSide.use(pos)) return;
        ServerLevel level = p.level();
        if (pos == null) {
            // With no block targeted, only UseItemCallback runs; the held item's own use is not
            // called afterwards, as the real game does when the callback passes.
            UseItemCallback.EVENT.invoker().interact(p, level, InteractionHand.MAIN_HAND);
            return;
        }
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The block's useItemOn step, which the real game tries with the held item before
        // useWithoutItem, is skipped here, and so is the way sneaking with an item in hand
        // bypasses the block's use.
        if (UseBlockCallback.EVENT.invoker().interact(p, level, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS
                || level.getBlockState(pos).useWithoutItem(level, p, hit) != InteractionResult.PASS) return;
        ItemStack held = p.getMainHandItem();
        if (!held.isEmpty()) held.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit));
    }

    private static void printBlock(ServerPlayer p, BlockPos pos) {
        BlockEntity be = p.level().getBlockEntity(pos);
        Host.print("[block] " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + p.level().getBlockState(pos)
                + (be == null ? "" : " " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType())));
    }

    private static void printInventory(Inventory inv) {
        Host.print("[inv] selected " + inv.getSelectedSlot());
        boolean any = false;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.isEmpty()) continue;
            any = true;
            Host.print("[inv] " + i + ": " + s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem())
                    + (s.getComponentsPatch().isEmpty() ? "" : " " + s.getComponentsPatch()));
        }
        if (!any) Host.print("[inv] empty");
    }

    private static void bank(ServerPlayer p, String[] w) {
        Item item = w.length >= 3 ? item(w[1]) : null;
        if (item == null) {
            usage();
            return;
        }
        long count = Long.parseLong(w[2]);
        Host.print(CoffersApi.deposit(p, item, count)
                ? "[host] bank holds " + count + " more " + BuiltInRegistries.ITEM.getKey(item)
                : "[host] the bank refused");
    }
}
