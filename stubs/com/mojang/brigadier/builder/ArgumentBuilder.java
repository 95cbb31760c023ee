// Stand-in for Brigadier's ArgumentBuilder.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Where this node's part of input, from start, ends, or -1 when it doesn't match; arguments land in arguments. */
    abstract int parse(String input, int start, Map<String, String> arguments);

    /** The command that the rest of input, from start, runs among this node's children, or null. */
    public Command<S> find(String input, int start, S source, Map<String, String> arguments) {
        // This takes the first child path that fits, while Brigadier's CommandDispatcher parses
        // every branch and keeps the best.
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.requirement.test(source)) continue;
            int end = child.parse(input, start, arguments);
            if (end < 0) continue;
            if (end == input.length() && child.command != null) return child.command;
            Command<S> found = end < input.length() ? child.find(input, end + 1, source, arguments) : null;
            if (found != null) return found;
        }
        return null;
    }
}
