/*
 * Registers the /prototype command tree with Brigadier and routes each subcommand to a handler
 * that finds the PrototypeServer for the running server and calls into it, into Fence or into
 * CoffersBridge. Replies go back to the command source as translatable chat components. Actions
 * that can be refused get a nullable ReasonCode back, and report turns it into the integer command
 * result. Handlers that call getPlayerOrException throw a syntax error when run without a player
 * source, such as from the console.
 */
package com.prototype.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.prototype.core.ReasonCode;
import com.prototype.fence.Fence;
import com.prototype.fence.Visit;
import com.prototype.plot.Plot;
import com.prototype.server.CoffersBridge;
import com.prototype.server.PrototypeServer;
import com.prototype.world.WorkshopLevels;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * {@code /prototype}: {@code leave} and {@code status} are open to everyone;
 * {@code plots}, {@code audit}, {@code rescue}, {@code enter} and {@code plot create}
 * need gamemaster permission.
 */
public final class PrototypeCommand {
  private PrototypeCommand() {}

  /**
   * Each gamemaster requires sits on the literal, so it also hides every argument below it; the
   * one on "plot" covers the whole create subtree. Suggestions only offer values, while the
   * integer bounds reject out-of-range input while parsing.
   */
  public static void register(CommandDispatcher<CommandSourceStack> d) {
    d.register(Commands.literal("prototype")
        .then(Commands.literal("leave").executes(PrototypeCommand::leave))
        .then(Commands.literal("status").executes(PrototypeCommand::status))
        .then(Commands.literal("plots")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(PrototypeCommand::plots))
        .then(Commands.literal("audit")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(PrototypeCommand::audit))
        .then(Commands.literal("rescue")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(PrototypeCommand::rescue)))
        .then(Commands.literal("enter")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.argument("plot", IntegerArgumentType.integer(1))
                .executes(PrototypeCommand::enter)))
        .then(Commands.literal("plot")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("create")
                .then(Commands.argument("kind", StringArgumentType.word())
                    .suggests((c, b) -> b.suggest("copy").suggest("flat").buildFuture())
                    .then(Commands.argument("size", IntegerArgumentType.integer(5, 17))
                        .suggests((c, b) -> b.suggest(5).suggest(9).suggest(17).buildFuture())
                        .executes(PrototypeCommand::create))))));
  }

  /**
   * Nullable: every handler that calls this returns 0 with no message when no PrototypeServer is
   * attached.
   */
  private static @Nullable PrototypeServer server(CommandContext<CommandSourceStack> c) {
    return PrototypeServer.of(c.getSource().getServer());
  }

  // ---- plots and visits ----------------------------------------------------------

  private static int create(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    ServerPlayer p = c.getSource().getPlayerOrException();
    PrototypeServer s = server(c);
    if (s == null) return 0;

    // Uppercasing with Locale.ROOT keeps "flat" mapping to FLAT under locales with special casing
    // rules, such as Turkish dotted and dotless i, so it can match the Plot.Kind constant names.
    String kindName = StringArgumentType.getString(c, "kind").toUpperCase(java.util.Locale.ROOT);
    int size = IntegerArgumentType.getInteger(c, "size");
    // The parser accepts any word and any size from 5 to 17, so "plot create flat 7" parses and is
    // refused only here.
    if (!(kindName.equals("COPY") || kindName.equals("FLAT"))
        || !(size == 5 || size == 9 || size == 17)) {
      // Unreachable for suggested input; guards a hand-typed one.
      c.getSource().sendFailure(Component.translatable("prototype.command.plot_usage"));
      return 0;
    }

    // valueOf cannot throw here because the check above admits only COPY and FLAT, and the plot is
    // placed at the caller's block position.
    Plot plot = s.createPlot(p, p.blockPosition(), Plot.Kind.valueOf(kindName), size);
    c.getSource().sendSuccess(() -> Component.translatable("prototype.command.plot_created",
        plot.id()), false);
    // The new plot's id becomes the command result, so whatever reads the result gets the id
    // rather than 1.
    return plot.id();
  }

  private static int enter(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    ServerPlayer p = c.getSource().getPlayerOrException();
    PrototypeServer s = server(c);
    if (s == null) return 0;
    // The "plot" argument is parsed with a minimum of 1, so ids below 1 never reach enter.
    return report(c, s.enter(p, IntegerArgumentType.getInteger(c, "plot")));
  }

  private static int leave(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    ServerPlayer p = c.getSource().getPlayerOrException();
    PrototypeServer s = server(c);
    if (s == null) return 0;
    return report(c, s.leave(p));
  }

  /**
   * A null reason means success and returns 1; otherwise it sends prototype.reason.<code in
   * lowercase>, for example NOT_VISITING becomes prototype.reason.not_visiting, and returns 0.
   */
  private static int report(CommandContext<CommandSourceStack> c, @Nullable ReasonCode why) {
    if (why == null) return 1;
    c.getSource().sendFailure(
        Component.translatable("prototype.reason." + why.name().toLowerCase(java.util.Locale.ROOT)));
    return 0;
  }

  private static int status(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    ServerPlayer p = c.getSource().getPlayerOrException();
    // Status never calls server() and asks Fence directly, so a player source always gets a reply
    // and result 1.
    Visit v = Fence.visit(p);
    if (v == null) {
      c.getSource().sendSuccess(() -> Component.translatable("prototype.command.status_outside"), false);
    } else {
      c.getSource().sendSuccess(() ->
          Component.translatable("prototype.command.status_inside", v.plotId()), false);
    }
    return 1;
  }

  // ---- maintenance (gamemaster) --------------------------------------------------

  /** Break a stuck visitor out of the workshop by name. */
  private static int rescue(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
    // The target can be any online player, not just the caller, and leave is then run on their
    // behalf.
    ServerPlayer target = EntityArgument.getPlayer(c, "player");
    PrototypeServer s = server(c);
    if (s == null) return 0;
    // The event is logged before leave runs, so a rescue that leave refuses is still recorded,
    // along with the target's UUID and the source's name.
    s.journal().emit("visit.rescue", l -> l.str("player", target.getUUID().toString())
        .str("by", c.getSource().getTextName()));
    return report(c, s.leave(target));
  }

  /**
   * Check every player against the fence and report the plots, the plot store and
   * the fence itself; returns 1 only when no problem was found.
   */
  private static int audit(CommandContext<CommandSourceStack> c) {
    PrototypeServer s = server(c);
    if (s == null) return 0;
    int problems = 0;

    for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) {
      boolean visiting = Fence.visit(p) != null;
      boolean inside = WorkshopLevels.isWorkshop(p.level());
      // A player counts as a problem when the visit record and the current level disagree, for
      // example visiting but not in a workshop level gives visitor_outside; fake players are never
      // counted.
      if (visiting != inside && !Fence.isFake(p)) {
        problems++;
        c.getSource().sendFailure(Component.translatable(visiting
            ? "prototype.audit.visitor_outside" : "prototype.audit.stranger_inside",
            p.getPlainTextName()));
        // Skips the visitor line so that a mismatched player is reported only once.
        continue;
      }
      if (visiting) c.getSource().sendSuccess(() -> Component.translatable("prototype.audit.visitor",
          p.getPlainTextName(), Fence.visit(p).plotId()), false);
    }

    long building = s.plots().all().stream().filter(pl -> pl.state() == Plot.State.BUILDING).count();
    // Every state other than BUILDING counts as ready, so 5 plots with 2 building report 3 ready.
    long ready = s.plots().all().size() - building;
    c.getSource().sendSuccess(() -> Component.translatable("prototype.audit.plots",
        ready, building, s.plots().garbage().size()), false);

    if (s.plots().broken()) {
      problems++;
      c.getSource().sendFailure(Component.translatable("prototype.reason.plots_unreadable"));
    }

    // An unheld fence is a problem; the coffers_fenced line appears only when the fence holds and
    // CoffersBridge reports loaded.
    if (!CoffersBridge.fenceHolds()) {
      problems++;
      c.getSource().sendFailure(Component.translatable("prototype.reason.fence_unsafe"));
    } else if (CoffersBridge.loaded()) {
      c.getSource().sendSuccess(() -> Component.translatable("prototype.audit.coffers_fenced"), false);
    }

    // An effectively final copy is needed because the lambda below cannot capture the mutable
    // counter.
    int found = problems;
    c.getSource().sendSuccess(() -> Component.translatable(found == 0
        ? "prototype.audit.clean" : "prototype.audit.problems", found), false);
    return found == 0 ? 1 : 0;
  }

  private static int plots(CommandContext<CommandSourceStack> c) {
    PrototypeServer s = server(c);
    if (s == null) return 0;
    for (Plot p : s.plots().all()) {
      // A negative progress prints an empty column; otherwise 0.456 prints as 46%.
      float progress = s.builder().progress(p.id());
      c.getSource().sendSuccess(() -> Component.translatable("prototype.command.plot_line",
          p.id(), p.kind().getSerializedName(), p.size(), p.state().getSerializedName(),
          progress < 0 ? "" : Math.round(progress * 100) + "%"), false);
    }
    // The result is the number of plots, which is 0 when there are none.
    return s.plots().all().size();
  }
}
