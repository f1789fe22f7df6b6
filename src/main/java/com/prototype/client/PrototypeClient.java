package com.prototype.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.prototype.Prototype;
import com.prototype.block.Placeholders;
import com.prototype.client.projection.Carry;
import com.prototype.client.projection.ClientCounts;
import com.prototype.client.projection.ClientExports;
import com.prototype.client.projection.ClientImports;
import com.prototype.client.projection.ClientLitematica;
import com.prototype.client.projection.GhostLook;
import com.prototype.client.projection.GhostRenderer;
import com.prototype.client.projection.ProjectionHud;
import com.prototype.client.projection.ProjectionRenderer;
import com.prototype.client.projection.Projections;
import com.prototype.net.Payloads;
import com.prototype.registry.PrototypeRegistry;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

/**
 * Prototype on the client: key bindings, payload receivers, renderers, item tooltips and
 * the workshop's pause-screen button. The state shown here lives on the server.
 */
public final class PrototypeClient implements ClientModInitializer {

	// Set once the server answers our Hello with a Welcome; cleared on join and disconnect.
	private static boolean welcomed;

	/** The controls' own category in the controls list. */
	private static final KeyMapping.Category CONTROLS = KeyMapping.Category.register(Prototype.id("controls"));

	/**
	 * Unbound by default; it only acts inside the workshop.
	 */
	static final KeyMapping LEAVE = key("key.prototype.leave", InputConstants.UNKNOWN.getValue());
	/** Step the shown layer up or down. */
	static final KeyMapping LAYER_UP = key("key.prototype.layer_up", 75);
	static final KeyMapping LAYER_DOWN = key("key.prototype.layer_down", 78);
	/** Cycle the layer mode. Unbound by default. */
	static final KeyMapping LAYER_MODE = key("key.prototype.layer_mode", InputConstants.UNKNOWN.getValue());
	/** Show/hide the projection. Unbound by default, like leave. */
	static final KeyMapping TOGGLE = key("key.prototype.toggle_projection", InputConstants.UNKNOWN.getValue());
	/** Turn the carried stamp, R by default. */
	static final KeyMapping CARRY_TURN = key("key.prototype.carry_turn", 82);

	/**
	 * Every key lands in the Prototype category of the controls list.
	 */
	private static KeyMapping key(String name, int code) {
		return KeyMappingHelper.registerKeyMapping(new KeyMapping(name, InputConstants.Type.KEYBOARD, code, CONTROLS));
	}

	@Override
	public void onInitializeClient() {
		// The client's own settings, from the loader's config directory.
		ClientSettings.load();
		GhostRenderer.register();
		ProjectionRenderer.register();
		ProjectionHud.register();

		ClientPlayNetworking.registerGlobalReceiver(Payloads.PlacementList.TYPE, (p, ctx) -> {
			// Both client copies are updated before an open bench screen is told, so its refresh
			// reads the new list.
			Projections.onList(p);
			ClientLitematica.onList(p.placements());
			Screen current = ctx.client().gui.screen();
			if (current instanceof BenchScreen s) s.placementsChanged();
		});
		ClientPlayNetworking.registerGlobalReceiver(Payloads.ViewState.TYPE, (p, ctx) -> {
			Projections.onViews(p);
			Screen current = ctx.client().gui.screen();
			if (current instanceof BenchScreen s) s.placementsChanged();
		});
		ClientPlayNetworking.registerGlobalReceiver(Payloads.TemplatePart.TYPE, (p, ctx) -> {
			Projections.onPart(p);
		});
		ClientPlayNetworking.registerGlobalReceiver(Payloads.Counts.TYPE, (p, ctx) -> {
			ClientCounts.onCounts(p);
		});
		ClientPlayNetworking.registerGlobalReceiver(Payloads.ImportDone.TYPE, (p, ctx) -> {
			ClientImports.done(p);
			Screen current = ctx.client().gui.screen();
			if (current instanceof BenchScreen s) s.templatesChanged();
		});

		// The projections are told about chunks as they load and unload.
		ClientChunkEvents.CHUNK_LOAD.register((level, chunk) ->
			Projections.chunkLoaded(chunk.getPos().x(), chunk.getPos().z()));
		ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
			Projections.chunkLoaded(chunk.getPos().x(), chunk.getPos().z()));
		ClientPlayNetworking.registerGlobalReceiver(Payloads.Welcome.TYPE, (p, ctx) ->
			welcomed = true);

		// A bench view updates the open bench screen if it shows that bench; otherwise it
		// opens a new one, but only when no other screen is open.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.BenchView.TYPE, (view, ctx) -> {
			Minecraft mc = ctx.client();
			Screen current = mc.gui.screen();
			// A view for the bench already shown updates that screen in place.
			if (current instanceof BenchScreen s && s.shows(view)) {
				s.update(view);
			} else if (mc.gui.screen() == null || mc.gui.screen() instanceof BenchScreen) {
				// Any other BenchScreen is replaced too. A different kind of screen is never
				// pushed aside.
				mc.gui.setScreen(new BenchScreen(view));
			}
		});

		// A refused act: shown on the bench screen if one is open, else as an overlay message.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.ActFail.TYPE, (fail, ctx) -> {
			// Imports hear of every refusal, whichever screen is open.
			ClientImports.refused(fail.code());
			Minecraft mc = ctx.client();
			Screen current = mc.gui.screen();
			// The code is lower-cased into a translation key. With no player, the message is
			// dropped.
			if (current instanceof BenchScreen s) s.refused(fail.code());
			else if (mc.player != null) mc.player.sendOverlayMessage(Component
				.translatable("prototype.reason." + fail.code().toLowerCase(Locale.ROOT)));
		});

		// The template library and the selection boxes, which are drawn in the world.
		ClientTemplates.register();
		ClientPlayNetworking.registerGlobalReceiver(Payloads.TemplateList.TYPE, (p, ctx) -> {
			ClientTemplates.onList(p);
			Screen current = ctx.client().gui.screen();
			if (current instanceof BenchScreen s) s.templatesChanged();
		});
		ClientPlayNetworking.registerGlobalReceiver(Payloads.Selections.TYPE, (p, ctx) -> {
			ClientTemplates.onSelections(p);
			Screen current = ctx.client().gui.screen();
			if (current instanceof BenchScreen s) s.templatesChanged();
		});

		ClientPlayConnectionEvents.JOIN.register((listener, sender, mc) -> {
			// All per-server state is cleared before Hello goes out, so replies from the new
			// server never land on leftovers.
			welcomed = false;
			ClientTemplates.reset();
			Projections.reset();
			ClientCounts.reset();
			ClientImports.reset();
			Carry.reset();
			GhostLook.reset();
			ClientExports.reset();
			// "?" is sent when the mod container cannot be found.
			String version = FabricLoader.getInstance().getModContainer("prototype")
					.map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
			ClientPlayNetworking.send(new Payloads.Hello(Payloads.PROTOCOL, version));
		});
		ClientPlayConnectionEvents.DISCONNECT.register((listener, mc) -> {
			// Clears the same state as join, so nothing outlives the connection.
			welcomed = false;
			ClientTemplates.reset();
			Projections.reset();
			ClientCounts.reset();
			ClientImports.reset();
			Carry.reset();
			GhostLook.reset();
			ClientExports.reset();
		});

		ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
			Integer plot = stack.get(PrototypeRegistry.PLOT);
			// Only a positive plot number gets the workshop line.
			if (plot != null && plot > 0) {
				lines.add(Component.translatable("prototype.tooltip.workshop", plot).withStyle(ChatFormatting.LIGHT_PURPLE));
			}
			Placeholders.Kind kind = Placeholders.kindOf(stack.getItem());
			if (kind != null) {
				lines.add(Component.translatable("prototype.tooltip.placeholder." + kind.name().toLowerCase(Locale.ROOT))
						.withStyle(ChatFormatting.GRAY));
			}
			if (stack.is(PrototypeRegistry.CONSTRUCTION.asItem())) {
				lines.add(Component.translatable("prototype.tooltip.construction").withStyle(ChatFormatting.GRAY));
			}
			if (stack.is(PrototypeRegistry.SQUARE)) {
				// Three lines, always in this order.
				for (String k : new String[]{"inside", "outside", "stamp"}) {
					lines.add(Component.translatable("prototype.tooltip.square." + k).withStyle(ChatFormatting.GRAY));
				}
			}
		});

		ClientTickEvents.END_CLIENT_TICK.register((Minecraft mc) -> {
			// Each loop drains every press queued since the last tick, so quick repeated presses
			// all count.
			while (LEAVE.consumeClick()) {
				if (inWorkshop(mc)) leave();
			}
			while (TOGGLE.consumeClick()) {
				Projections.toggle();
			}
			while (LAYER_MODE.consumeClick()) {
				Projections.cycleLayerMode();
			}
			while (LAYER_UP.consumeClick()) {
				Projections.stepLayer(1);
			}
			while (LAYER_DOWN.consumeClick()) {
				Projections.stepLayer(-1);
			}
			while (CARRY_TURN.consumeClick()) {
				Carry.turn();
			}
			// The per-tick updates run after key handling, so they see this tick's toggles and
			// steps.
			Carry.tick(mc);
			Projections.tick(mc);
			GhostLook.tick(mc);
			ClientImports.tick();
		});

		// Carrying with the square: right-click picks up and puts down, left-click cancels; the
		// wheel goes through MouseHandlerMixin.
		UseItemCallback.EVENT.register((player, level, hand) -> carryUse(player));
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> carryUse(player));
		ClientPreAttackCallback.EVENT.register((mc, player, clicks) -> Carry.attack());

		// In the workshop the pause screen gets one extra button: leave.
		ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
			// Workshop pause screens only. Other pause screens are left untouched.
			if (screen instanceof PauseScreen && inWorkshop(mc)) {
				// A 204-wide button centred near the top; at w = 400 it spans x 98 to 302.
				Screens.getWidgets(screen).add(Button
					.builder(Component.translatable("prototype.ui.leave"), b -> { mc.gui.setScreen(null); leave(); })
					.bounds(w / 2 - 102, 8, 204, 20).build());
			}
		});
	}

	/** A click the carry takes goes no further: FAIL keeps it from the server. */
	private static InteractionResult carryUse(Player player) {
		return player instanceof LocalPlayer && Carry.use(Minecraft.getInstance())
			? InteractionResult.FAIL : InteractionResult.PASS;
	}

	public static boolean inWorkshop(Minecraft mc) {
		// Any dimension in the "prototype" namespace counts as the workshop.
		return mc.level != null && mc.level.dimension().identifier().getNamespace().equals("prototype");
	}

	static void leave() {
		// Only asked of a server that has welcomed us.
		if (welcomed) {
			ClientPlayNetworking.send(new Payloads.Act(Payloads.Op.LEAVE, BlockPos.ZERO, false, 0));
		}
	}

	public static boolean welcomed() {
		return welcomed;
	}
}
