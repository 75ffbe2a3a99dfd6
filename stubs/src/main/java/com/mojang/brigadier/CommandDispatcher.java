// Stand-in of Brigadier (host library): a plain replacement so the mod runs here; not the real code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds registered command trees and runs a typed line (words split by spaces) through them. */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, Object> args = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        for (LiteralArgumentBuilder<S> root : roots) {
            Command<S> command = root.match(words, 0, source, args, errors);
            if (command != null) return command.run(new CommandContext<>(source, args));
        }
        throw errors.isEmpty() ? new CommandSyntaxException("Unknown or incomplete command") : errors.get(0);
    }
}
