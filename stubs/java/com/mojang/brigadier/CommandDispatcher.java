// Stand-in for brigadier's CommandDispatcher: keeps the registered command tree and runs a command
// line through it (no leading slash): literals matched, arguments parsed and bounds-checked,
// requirements honoured, then the last node's command run with the built context.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, List.of());

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** parses the line for this source and runs its command; returns the command's result */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> end = parse(root, new StringReader(input), source, arguments);
        return end.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** the node where a runnable command ends, trying each usable child; the furthest error wins */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null && node != root) return node;
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> tried = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, tried);
                if (reader.canRead()) {
                    if (reader.peek() != ' ')
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                reader.getString(), reader.getCursor());
                    reader.skip();
                    if (!reader.canRead())
                        throw new CommandSyntaxException("Incorrect argument for command", reader.getString(), reader.getCursor());
                }
                CommandNode<S> end = parse(child, reader, source, tried);
                arguments.putAll(tried);
                return end;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        throw new CommandSyntaxException(node.getChildren().isEmpty() ? "Incorrect argument for command"
                : "Unknown or incomplete command", reader.getString(), start);
    }
}
