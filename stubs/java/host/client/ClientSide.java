// The stand-in game's client: what Minecraft's client does around the mod's client code. host.Game calls these
// hooks at the game's moments (README, "Start the stand-in game"): the client joins with the player, ticks after the server, draws a
// frame, shows the open screen and the creative inventory, and takes the player's clicks, keys, wheel and typing.
package host.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fi.dy.masa.litematica.data.DataManager;

import host.Host;
import host.Loopback;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ClientSide {
    private static final ClientPacketListener CONNECTION = new ClientPacketListener();
    private static final PacketSender SENDER = new PacketSender() {};
    private static final Pattern NTH = Pattern.compile("(.*\\S)\\s+#(\\d+)");
    private static Minecraft mc;
    /** The server player this client plays as; null while not in game. */
    private static @Nullable ServerPlayer connection;

    private ClientSide() {}

    /** Creates the client on the game folder; before the client entrypoint runs. */
    public static void start(Path gameDir) {
        mc = new Minecraft(gameDir.toFile());
    }

    /** The server player the client plays as, or null when not connected (used by ClientPlayNetworking). */
    public static @Nullable ServerPlayer connection() {
        return connection;
    }

    /** The player has joined: the client's level and player appear, JOIN fires, the chunks around come into view. */
    public static void join(ServerPlayer player) {
        connection = player;
        mc.level = new ClientLevel(player.level());
        mc.player = new LocalPlayer(mc.level, player);
        sync();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(CONNECTION, SENDER, mc);
        mc.level.updateView(mc.player.chunkPosition());
    }

    /** One client tick: payloads from the server, chunks in view, the open screen, then END_CLIENT_TICK. */
    public static void tick() {
        if (connection == null) return;
        sync();
        for (CustomPacketPayload p : Loopback.drainToClient())
            if (!ClientPlayNetworking.receive(mc, p)) Host.print("[host] no client receiver for " + p.type());
        mc.level.updateView(mc.player.chunkPosition());
        Screen s = mc.gui.screen();
        if (s != null) s.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    /** The player leaves: the play connection closes, DISCONNECT fires, the screen closes and the level goes. */
    public static void leave() {
        if (connection == null) return;
        connection = null;
        if (mc.level != null) mc.level.updateView(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(CONNECTION, mc);
        mc.gui.setScreen(null);
        mc.level = null;
        mc.player = null;
    }

    /** One frame: level render listeners submit into a counting collector, then the HUD draws. */
    public static List<String> frame() {
        if (connection == null) return List.of("[frame] not in game");
        sync();
        List<String> out = new ArrayList<>();
        SubmitNodeCollector collector = new SubmitNodeCollector();
        CameraRenderState camera = new CameraRenderState(mc.player.getEyePosition(1.0F));
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(
                new LevelRenderContext(new PoseStack(), new LevelRenderState(camera), collector));
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        HudElementRegistry.extractAll(g, DeltaTracker.ONE);
        for (String t : g.texts()) out.add("[hud] " + t);
        if (FabricLoader.getInstance().isModLoaded("litematica"))
            for (String t : DataManager.getSchematicPlacementManager().host$drawn()) out.add("[litematica] " + t);
        out.add("[frame] submitted " + collector.outlines() + " outlines, " + collector.custom() + " block models");
        return out;
    }

    /** The open screen: title, the text it draws, then each widget with its label, state and tooltip. */
    public static List<String> screen() {
        Screen s = mc.gui.screen();
        if (s == null) return List.of("[screen] none");
        sync();
        List<String> out = new ArrayList<>();
        out.add("[screen] " + s.getTitle().getString());
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        s.extractRenderState(g, -1, -1, 0);
        for (String t : g.texts()) out.add("[text] " + t);
        for (AbstractWidget w : s.widgets()) {
            StringBuilder line = new StringBuilder(w instanceof EditBox ? "[edit] " : "[button] ")
                    .append(w.getMessage().getString()).append(w.active ? " (active)" : " (inactive)");
            if (w instanceof EditBox e) line.append(" value: \"").append(e.getValue()).append('"');
            Tooltip tip = w.getTooltip();
            if (tip != null) line.append(" tooltip: ").append(oneLine(tip.message()));
            out.add(line.toString());
        }
        return out;
    }

    /**
     * Presses the widget whose label matches best (exact, else containing, else ignoring case; active ones first);
     * {@code "label #n"} takes the n-th of the best matches. An edit box gets the focus.
     */
    public static boolean click(String label) {
        Screen s = mc.gui.screen();
        if (s == null) return false;
        sync();
        int nth = 1;
        Matcher m = NTH.matcher(label);
        if (m.matches()) {
            label = m.group(1);
            nth = Integer.parseInt(m.group(2));
        }
        List<AbstractWidget> best = new ArrayList<>();
        int bestScore = 0;
        for (AbstractWidget w : s.widgets()) {
            String l = w.getMessage().getString().strip();
            int score = l.equals(label) ? 6 : l.contains(label) ? 4
                    : l.toLowerCase().contains(label.toLowerCase()) ? 2 : 0;
            if (score > 0 && w.active) score++;
            if (score > bestScore) best.clear();
            if (score >= bestScore && score > 0) {
                best.add(w);
                bestScore = score;
            }
        }
        if (nth < 1 || nth > best.size()) return false;
        AbstractWidget w = best.get(nth - 1);
        if (w instanceof EditBox box) {
            for (AbstractWidget o : s.widgets()) if (o instanceof EditBox e) e.setFocused(e == box);
        } else if (w instanceof Button b) {
            if (b.active) b.onPress();
            else Host.print("[host] '" + b.getMessage().getString() + "' is inactive");
        }
        return true;
    }

    /** Types into the focused edit box, else the first one. */
    public static boolean type(String text) {
        Screen s = mc.gui.screen();
        if (s == null) return false;
        EditBox first = null;
        for (AbstractWidget w : s.widgets()) {
            if (!(w instanceof EditBox e)) continue;
            if (e.isFocused()) {
                first = e;
                break;
            }
            if (first == null) first = e;
        }
        if (first == null) return false;
        first.insertText(text);
        return true;
    }

    /** Presses a key mapping registered through KeyMappingHelper (printed as the controls list names it: category,
     *  then key); the mod drains it with consumeClick. */
    public static boolean key(String name) {
        KeyMapping key = KeyMappingHelper.get(name);
        if (key == null) return false;
        if (screenOpen()) return true;
        Host.print("[key] " + key.getCategory().label().getString() + ": " + Component.translatable(name).getString());
        key.click();
        return true;
    }

    /** The mouse wheel, one notch at a time: the open screen scrolls, else the game's own wheel handling. */
    public static void scroll(double n) {
        for (int i = 0; i < Math.abs(n); i++) {
            Screen s = mc.gui.screen();
            if (s != null) s.mouseScrolled(Gui.WIDTH / 2.0, Gui.HEIGHT / 2.0, 0, Math.signum(n));
            else if (connection != null) {
                sync();
                mc.mouseHandler.onScroll(0L, 0, Math.signum(n));
            }
        }
    }

    /** Esc: the open screen closes itself, else the pause screen opens. */
    public static void esc() {
        Screen s = mc.gui.screen();
        if (s != null) s.onClose();
        else if (connection != null) {
            sync();
            mc.gui.setScreen(new PauseScreen());
        }
    }

    /** The held item's tooltip: its name, then the lines tooltip listeners add. */
    public static List<String> tooltip() {
        if (connection == null) return List.of("[tooltip] not in game");
        ItemStack stack = mc.player.getMainHandItem();
        if (stack.isEmpty()) return List.of("[tooltip] (empty hand)");
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        List<String> out = new ArrayList<>();
        for (Component c : lines) out.add("[tooltip] " + c.getString());
        return out;
    }

    /**
     * The creative inventory, in creative mode only: each tab's items in order, the tab's own first, then those the
     * modify event of its key adds.
     */
    public static List<String> creative() {
        if (connection == null || !connection.isCreative()) return List.of("[host] the creative inventory opens in creative mode");
        List<String> out = new ArrayList<>();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            List<Item> items = new ArrayList<>();
            for (ItemStack s : tab.getDisplayItems()) items.add(s.getItem());
            CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                    BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab))).invoker().modifyOutput(new CreativeModeTabEvents.Output(items));
            StringBuilder line = new StringBuilder("[creative] ").append(tab.getDisplayName().getString()).append(':');
            for (Item item : items) line.append(' ').append(BuiltInRegistries.ITEM.getKey(item));
            out.add(line.toString());
        }
        return out;
    }

    /** Holds or lets go of the sneak key; the server player sneaks with it. */
    public static void sneak(boolean on) {
        mc.options.keyShift.setDown(on);
        if (connection == null) return;
        connection.setShiftKeyDown(on);
        mc.player.setShiftKeyDown(on);
    }

    /**
     * A right-click (at {@code pos}, else in the air): the client's use callbacks run first; true when they took
     * it, and then it does not reach the server. With a screen open the click goes to no world.
     */
    public static boolean use(@Nullable BlockPos pos) {
        if (connection == null || screenOpen()) return true;
        sync();
        mc.options.keyUse.setDown(true);
        try {
            InteractionResult r = pos == null
                    ? UseItemCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND)
                    : UseBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            return r != InteractionResult.PASS;
        } finally {
            mc.options.keyUse.setDown(false);
        }
    }

    /** A left-click: the client's pre-attack callbacks run first; true when one cancelled it. */
    public static boolean attack(@Nullable BlockPos pos) {
        if (connection == null || screenOpen()) return true;
        sync();
        return ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(mc, mc.player, 1);
    }

    private static boolean screenOpen() {
        if (mc.gui.screen() == null) return false;
        Host.print("[host] a screen is open (esc closes it)");
        return true;
    }

    /** The client follows the server player: its level when the dimension changed, its place and look. */
    private static void sync() {
        ServerPlayer p = connection;
        if (p == null) return;
        if (mc.level.serverLevel() != p.level()) {
            mc.level.updateView(null);
            mc.level = new ClientLevel(p.level());
            mc.player.setLevel(mc.level);
        }
        mc.player.setPos(p.getX(), p.getY(), p.getZ());
        mc.player.setYRot(p.getYRot());
        mc.player.setXRot(p.getXRot());
    }

    private static String oneLine(Component text) {
        return text.getString().replace("\n", " / ");
    }
}
