// Small working replacement for Mojang brigadier, written from how model_injuries calls it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/** Holds the command tree; parses command lines against it, runs them and completes them. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> getRoot() { return root; }

    /** Adds the built literal under the root, merging with an existing literal of the same name. */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.reader.canRead()) {
            if (parse.exceptions.size() == 1) throw parse.exceptions.values().iterator().next();
            throw CommandSyntaxException.at(parse.nodes.isEmpty() ? "Unknown command" : "Incorrect argument for command",
                    parse.reader);
        }
        if (parse.command == null) throw CommandSyntaxException.at("Unknown or incomplete command", parse.reader);
        // The command runs directly, with none of the redirects, forks or result callbacks that
        // brigadier's dispatcher handles.
        return parse.command.run(new CommandContext<>(parse.source, parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        return parse(root, new StringReader(input), source, Map.of(), List.of(), null);
    }

    private ParseResults<S> parse(CommandNode<S> node, StringReader original, S source, Map<String, Object> arguments,
                                  List<ParseResults.Parsed<S>> nodes, Command<S> command) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int start = original.getCursor();
        for (CommandNode<S> child : relevant(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.at("Expected a space to end the argument", reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            if (!child.isLiteral()) childArguments.put(child.getName(), value);
            List<ParseResults.Parsed<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(new ParseResults.Parsed<>(child, start, reader.getCursor()));
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parse(child, reader, source, childArguments, childNodes, child.getCommand());
            } else {
                result = new ParseResults<>(source, reader, childArguments, childNodes, child.getCommand(), Map.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        return best != null ? best : new ParseResults<>(source, original, arguments, nodes, command, errors);
    }

    /** A literal child named like the next word is the only candidate; otherwise the argument children are. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader) {
        String word = new StringReader(reader).readUnquotedString();
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral()) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (!child.isLiteral()) arguments.add(child);
        return arguments;
    }

    /** Reading everything wins, then fewer errors, then reading further. */
    private boolean better(ParseResults<S> a, ParseResults<S> b) {
        // Unlike brigadier, which compares only whether each result read all input and whether it
        // has any exceptions, keeping the earlier node on a tie, this stub also prefers fewer
        // exceptions and then a farther cursor.
        if (a.reader.canRead() != b.reader.canRead()) return !a.reader.canRead();
        if (a.exceptions.size() != b.exceptions.size()) return a.exceptions.size() < b.exceptions.size();
        return a.reader.getCursor() > b.reader.getCursor();
    }

    /** Completions for the end of the parsed input, from the children of the last node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        int cursor = input.length();
        CommandNode<S> parent = root;
        int start = 0;
        for (ParseResults.Parsed<S> parsed : parse.nodes) {
            if (parsed.end() >= cursor) {
                start = parsed.start();
                break;
            }
            parent = parsed.node();
            start = parsed.end() + 1;
        }
        CommandContext<S> context = new CommandContext<>(parse.source, parse.arguments);
        Set<String> texts = new LinkedHashSet<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            try {
                for (Suggestion s : child.listSuggestions(context, new SuggestionsBuilder(input, Math.min(start, cursor))).join().getList())
                    texts.add(s.getText());
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot complete here adds nothing.
            }
        }
        // Texts here are deduplicated in child order and lose their input ranges, while
        // brigadier's merged suggestions are sorted ignoring case and keep each range.
        List<Suggestion> list = new ArrayList<>();
        for (String text : texts) list.add(new Suggestion(text));
        return CompletableFuture.completedFuture(new Suggestions(list));
    }
}
