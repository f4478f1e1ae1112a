// Small working replacement for Mojang brigadier, written from how model_injuries calls it.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

/**
 * How far a command line was understood: the nodes matched (with the input span of each), the
 * argument values read, the command of the last node, where reading stopped, and why the
 * children at that point did not match.
 */
public class ParseResults<S> {
    record Parsed<S>(CommandNode<S> node, int start, int end) {}

    final S source;
    final StringReader reader;
    final Map<String, Object> arguments;
    final List<Parsed<S>> nodes;
    final Command<S> command;
    final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    ParseResults(S source, StringReader reader, Map<String, Object> arguments, List<Parsed<S>> nodes,
                 Command<S> command, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.source = source;
        this.reader = reader;
        this.arguments = arguments;
        this.nodes = nodes;
        this.command = command;
        this.exceptions = exceptions;
    }
}
