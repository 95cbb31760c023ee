/*
 * Builds the operator command tree for editing and listing PlayerRules data, and turns each edit's
 * boolean result into chat feedback. PickupDeleter calls register with the dispatcher from
 * RegisterCommandsEvent. Every branch starts at the pickupdeleter literal, which is guarded by
 * permission level 2, then takes a group (rule, ban, assign, contentmod), then a verb. Arguments
 * are declared by the key, entry and mod builder helpers and read back by accessors of the same
 * names, so each pair must use the same string. Handlers return 1 on success and 0 when
 * PlayerRules reports that nothing changed.
 */
package com.example.pickupdeleter;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * /pickupdeleter for operators (permission level 2): PlayerRules' edits and listings.
 * A key is a username, a uuid or "*"; an entry is the rest of the line in the rule syntax.
 */
public final class PickupDeleterCommands {

    private PickupDeleterCommands() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand inherits it. A source
        // below level 2 gets no match at all rather than an error for one verb. Group and verb
        // literals come first in each branch, and argument nodes come last.
        dispatcher.register(literal("pickupdeleter").requires(source -> source.m_6761_(2))
                .then(literal("rule")
                        .then(literal("add").then(key().then(entry().executes(c -> report(c, PlayerRules.add(key(c), entry(c)),
                                "Added " + entry(c) + " for " + key(c), key(c) + " already has " + entry(c))))))
                        .then(literal("remove").then(key().then(entry().executes(c -> report(c, PlayerRules.remove(key(c), entry(c)),
                                "Removed " + entry(c) + " from " + key(c), key(c) + " has no " + entry(c))))))
                        .then(literal("list").then(key().executes(c -> show(c, key(c) + ": " + PlayerRules.list(key(c)))))))
                .then(literal("ban")
                        .then(literal("add").then(entry().executes(c -> report(c, PlayerRules.addBanned(entry(c)),
                                "Banned " + entry(c), entry(c) + " is already banned"))))
                        .then(literal("remove").then(entry().executes(c -> report(c, PlayerRules.removeBanned(entry(c)),
                                "Unbanned " + entry(c), entry(c) + " is not banned"))))
                        .then(literal("list").executes(c -> show(c, "Banned: " + PlayerRules.bannedList()))))
                .then(literal("assign")
                        .then(literal("set").then(key().then(argument("mods", greedyString()).executes(c -> {
                            // Trims, then splits on runs of whitespace, so "moda  modb " gives
                            // [moda, modb]; duplicates are kept as typed, and List.of makes the
                            // list unmodifiable.
                            List<String> mods = List.of(getString(c, "mods").trim().split("\\s+"));
                            // Unlike the other edits, assign gives no boolean result, so this
                            // branch always replies with success through show.
                            PlayerRules.assign(key(c), mods);
                            return show(c, "Assigned " + mods + " to " + key(c));
                        }))))
                        .then(literal("remove").then(key().executes(c -> report(c, PlayerRules.unassign(key(c)),
                                "Removed the assignment of " + key(c), key(c) + " has no assignment"))))
                        .then(literal("get").then(key().executes(c -> show(c, key(c) + " is assigned " + PlayerRules.getAssignment(key(c))
                                + " and can't use " + PlayerRules.bannedFor(key(c))))))
                        .then(literal("list").executes(c -> show(c, "Assignments: " + PlayerRules.allAssignments()))))
                .then(literal("contentmod")
                        .then(literal("add").then(mod().executes(c -> report(c, PlayerRules.addContentMod(mod(c)),
                                "Declared content mod " + mod(c), mod(c) + " is already a content mod"))))
                        .then(literal("remove").then(mod().executes(c -> report(c, PlayerRules.removeContentMod(mod(c)),
                                "Removed content mod " + mod(c), mod(c) + " is not a content mod"))))
                        .then(literal("list").executes(c -> show(c, "Content mods: " + PlayerRules.contentModList())))));
    }

    /**
     * Pins the source type to CommandSourceStack so the nested then/executes chains in register
     * type-check without explicit type arguments.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> argument(String name, StringArgumentType type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * A word stops at the first space, which leaves the rest of the line for the entry or mods
     * argument that follows it.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> key() {
        return argument("key", word());
    }

    /**
     * Greedy reads to the end of the line, spaces included, so it must be the last node of its
     * branch. For example, "rule add Steve #forge:ingots/iron" gives the key Steve and the entry
     * #forge:ingots/iron.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> entry() {
        return argument("entry", greedyString());
    }

    /**
     * Also a single word, so contentmod add and remove take one mod per call, unlike assign set.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> mod() {
        return argument("mod", word());
    }

    /**
     * These read arguments by the same names the builders declare. Call each one only from a
     * branch that declares that argument.
     */
    private static String key(CommandContext<CommandSourceStack> c) {
        return getString(c, "key");
    }

    private static String entry(CommandContext<CommandSourceStack> c) {
        return getString(c, "entry");
    }

    private static String mod(CommandContext<CommandSourceStack> c) {
        return getString(c, "mod");
    }

    /** A false return from PlayerRules (already there, not there) is reported as a failure. */
    private static int report(CommandContext<CommandSourceStack> c, boolean done, String success, String failure) {
        // A failure returns 0, and the dispatcher hands that back as the command's result; the
        // tests expect exactly 0 for a failed edit.
        if (done) return show(c, success);
        c.getSource().m_81352_(Component.m_237113_(failure));
        return 0;
    }

    private static int show(CommandContext<CommandSourceStack> c, String text) {
        // The text is passed as a supplier, and true lets the game also pass the message on to
        // other operators.
        c.getSource().m_288197_(() -> Component.m_237113_(text), true);
        // SINGLE_SUCCESS is 1, the value the tests expect from every successful edit.
        return Command.SINGLE_SUCCESS;
    }
}
