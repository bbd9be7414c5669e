// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Holds a command tree, runs command strings (without the slash) against it and completes them.
 * Nodes are separated by single spaces; a node the source may not use is skipped.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses the whole input down to a node with a command and runs it, returning its result.
     * Among sibling arguments the first one that leads to a complete command wins. Unknown,
     * incomplete or malformed input throws, reporting the furthest point parsing reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(root, new StringReader(input), source, new LinkedHashMap<>());
        if (parsed.command() == null) {
            throw parsed.error();
        }
        return parsed.command().run(new CommandContext<>(source, parsed.arguments()));
    }

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        CommandSyntaxException error = new CommandSyntaxException(node == root ? "Unknown command"
                : "Unknown or incomplete command", reader.getCursor());
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader next = new StringReader(reader);
            Map<String, Object> values = new LinkedHashMap<>(arguments);
            Parsed<S> result;
            try {
                child.parse(next, values);
                if (next.canRead() && next.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            next.getCursor());
                }
                if (next.canRead(2)) {
                    next.skip();
                    result = parse(child, next, source, values);
                } else if (next.canRead() || child.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command", next.getCursor());
                } else {
                    result = new Parsed<>(child.getCommand(), values, null);
                }
            } catch (CommandSyntaxException exception) {
                result = new Parsed<>(null, values, exception);
            }
            // The first sibling that completes wins, unlike Brigadier, which parses every
            // candidate and prefers the one without errors.
            if (result.command() != null) {
                return result;
            }
            if (result.error().getCursor() >= error.getCursor()) {
                error = result.error();
            }
        }
        return new Parsed<>(null, arguments, error);
    }

    /**
     * Follows the input through every complete word, then asks the children of the last node
     * reached for completions of the text after it. Results are listed in child order.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        CommandNode<S> node = root;
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        boolean descended = true;
        while (descended) {
            descended = false;
            for (CommandNode<S> child : node.getRelevantNodes(reader)) {
                StringReader next = new StringReader(reader);
                Map<String, Object> values = new LinkedHashMap<>(arguments);
                try {
                    child.parse(next, values);
                } catch (CommandSyntaxException exception) {
                    continue;
                }
                if (child.canUse(source) && next.canRead() && next.peek() == ' ') {
                    next.skip();
                    node = child;
                    reader = next;
                    arguments = values;
                    descended = true;
                    break;
                }
            }
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.canUse(source)) {
                try {
                    futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, reader.getCursor())));
                } catch (CommandSyntaxException exception) {
                    futures.add(Suggestions.empty());
                }
            }
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new)).thenApply(ignored -> {
            List<Suggestion> all = new ArrayList<>();
            // Keeps child order and duplicates, unlike Brigadier's merge, which sorts and removes
            // duplicate suggestions.
            futures.forEach(future -> all.addAll(future.join().getList()));
            return new Suggestions(all);
        });
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error) {
    }
}
