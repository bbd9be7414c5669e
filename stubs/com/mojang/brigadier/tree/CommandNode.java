// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import no.beldetra.skylume.mixin.CommandNodeAccessor;

/**
 * A node of the command tree. Children are kept by name in insertion order, in children and, by
 * kind, in literals or arguments.
 */
public abstract class CommandNode<S> implements CommandNodeAccessor<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /**
     * Adds the node as a child; a child of the same name takes over its command (when set) and
     * gets its children merged in instead.
     */
    public void addChild(CommandNode<S> node) {
        // This stub accepts a RootCommandNode as a child; Brigadier throws
        // UnsupportedOperationException.
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            node.getChildren().forEach(existing::addChild);
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) {
            literals.put(node.getName(), literal);
        } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
            arguments.put(node.getName(), argument);
        }
    }

    /** The literal named by the next word when there is one, otherwise every argument child. */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            // Here the word ends at the first character not allowed unquoted; Brigadier takes
            // everything up to the next space.
            LiteralCommandNode<S> literal = literals.get(new StringReader(input).readUnquotedString());
            if (literal != null) {
                return List.of(literal);
            }
        }
        return arguments.values();
    }

    @Override
    public Map<String, CommandNode<S>> skylume$getChildren() {
        return children;
    }

    @Override
    public Map<String, LiteralCommandNode<S>> skylume$getLiterals() {
        return literals;
    }

    @Override
    public Map<String, ArgumentCommandNode<S, ?>> skylume$getArguments() {
        return arguments;
    }

    public abstract String getName();

    /** Reads this node's part of the input, adding any argument value to the map. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;
}
