// Stand-in for brigadier's command tree nodes: a literal (type null) or an argument, with the
// requirement a source must pass, the command run when the input ends here, and the children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       Collection<CommandNode<S>> children) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        children.forEach(this::addChild);
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** adds a child; one with the same name is merged into the existing one */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> old = children.get(child.name);
        if (old == null) {
            children.put(child.name, child);
            return;
        }
        if (child.command != null) old.command = child.command;
        child.children.values().forEach(old::addChild);
    }

    /** the children to try, literals before arguments */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(c -> c.type == null).forEach(out::add);
        children.values().stream().filter(c -> c.type != null).forEach(out::add);
        return out;
    }

    /** reads this node's word or argument at the cursor, putting an argument's value into arguments */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (type != null) {
            arguments.put(name, type.parse(reader));
            return;
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (!reader.getString().substring(start, reader.getCursor()).equals(name)) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), start);
        }
    }
}
