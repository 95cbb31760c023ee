// Stand-in for Brigadier's StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * A word takes any non-space characters here; Brigadier's accepts only letters, digits and
     * _-.+
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** Where this argument, read from start, ends. */
    public int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return greedy || space < 0 ? input.length() : space;
    }
}
