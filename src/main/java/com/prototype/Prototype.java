/*
 * Sets up the mod once at load. Attachments and registries come first, then the plot chunk
 * generator codec, network payload types and the Coffers bridge. The per-server PrototypeServer is
 * built and torn down through the starting, started and stopped lifecycle hooks. Every tick
 * handler, packet receiver and player event looks that instance up with PrototypeServer.of and
 * does nothing when it returns null. Apart from that lookup, these handlers share no state, and
 * each one hands its work to one PrototypeServer sub-service.
 */
package com.prototype;

import com.prototype.command.PrototypeCommand;
import com.prototype.core.ReasonCode;
import com.prototype.fence.Fence;
import com.prototype.net.Net;
import com.prototype.net.Payloads;
import com.prototype.plot.PlotBuilder;
import com.prototype.registry.PrototypeRegistry;
import com.prototype.server.CoffersBridge;
import com.prototype.server.PrototypeServer;
import com.prototype.world.PlotGenerator;
import com.prototype.world.WorkshopLevels;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Entrypoint. Registries first, then server wiring. */
public final class Prototype implements ModInitializer {
    public static final String MOD_ID = "prototype";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Calling the empty init loads PrototypeAttachments, so its static VISIT attachment is
        // registered before the registries and any player data use it.
        PrototypeAttachments.init();
        PrototypeRegistry.init();
        // Registering the codec under prototype:plot lets world or dimension data name this chunk
        // generator by that id.
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, id("plot"), PlotGenerator.CODEC);
        LOGGER.debug("plot ticket {}", PlotBuilder.TICKET);

        Payloads.register();
        CoffersBridge.init();

        ServerLifecycleEvents.SERVER_STARTING.register(PrototypeServer::start);
        ServerLifecycleEvents.SERVER_STARTED.register(PrototypeServer::started);
        ServerLifecycleEvents.SERVER_STOPPED.register(PrototypeServer::stop);

        // Runs at the end of each server tick, delegating to the server instance if one exists.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PrototypeServer s = PrototypeServer.of(server);
            if (s != null) s.tick();
        });

        ServerPlayNetworking.registerGlobalReceiver(Payloads.Hello.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.benches().hello(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.Act.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.benches().act(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.TemplateAct.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.templates().act(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.PlacementAct.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.placements().act(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.PlacementView.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.placements().view(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.PlacementMerge.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.placements().merge(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.ImportPart.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.imports().receive(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.CountsRequest.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            if (s != null) s.bankCounts().receive(ctx.player(), payload);
        });
        ServerPlayNetworking.registerGlobalReceiver(Payloads.TemplateRequest.TYPE, (payload, ctx) -> {
            PrototypeServer s = PrototypeServer.of(ctx.server());
            // This request carries only an id, so only that id is passed to sendTemplate, not the
            // whole payload.
            if (s != null) s.placements().sendTemplate(ctx.player(), payload.id());
        });

        // Attacking a block with the square in a workshop sets template corner 1.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, dir) -> {
            // Any other held item, or any level that is not a workshop, returns PASS so normal
            // block attacking goes on untouched.
            if (!player.getMainHandItem().is(PrototypeRegistry.SQUARE)
                    || !WorkshopLevels.isWorkshop(level)) return InteractionResult.PASS;
            if (player instanceof ServerPlayer sp) {
                PrototypeServer s = PrototypeServer.of(sp.level().getServer());
                // corner returns null on success and a ReasonCode on refusal; a missing server
                // also yields null, so no failure is sent in that case.
                ReasonCode why = s == null ? null : s.templates().corner(sp, 1, pos);
                // The client learns why through ActFail, which carries the enum constant's name as
                // a string.
                if (why != null) Net.send(sp, new Payloads.ActFail(why.name()));
            }
            // SUCCESS is returned even when the corner was refused or on the client side, so
            // attacking with the square in a workshop never goes on to break the block.
            return InteractionResult.SUCCESS;
        });

        ServerPlayerEvents.JOIN.register(player -> {
            PrototypeServer s = PrototypeServer.of(player.level().getServer());
            // Fence.recover is given the server, its journal and the joining player.
            if (s != null) Fence.recover(s.server(), s.journal(), player);
        });
        ServerPlayerEvents.LEAVE.register(player -> {
            PrototypeServer s = PrototypeServer.of(player.level().getServer());
            // Bench state is keyed by UUID, so it is dropped here when the player disconnects.
            if (s != null) s.benches().left(player.getUUID());
        });
        ServerPlayerEvents.ALLOW_DEATH.register((player, source, amount) -> {
            // Death is cancelled only for fenced players: health is reset to full and returning
            // false stops the death.
            if (!Fence.isFenced(player)) return true;
            player.setHealth(player.getMaxHealth());
            return false;
        });

        // Commands are added each time the dispatcher is built, not once at load.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                PrototypeCommand.register(dispatcher));
    }
}
