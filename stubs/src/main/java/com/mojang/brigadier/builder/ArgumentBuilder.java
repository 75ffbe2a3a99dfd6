// Stand-in of Brigadier (host library): a plain replacement so the mod runs here; not the real code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A node of a command tree: its children, its command and who may use it. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    /** Whether word fits this node; an argument node puts its value into args. */
    abstract boolean accept(String word, Map<String, Object> args) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return getThis(); }
    public T executes(Command<S> command) { this.command = command; return getThis(); }

    /** The command that words[i..] reach from this node, or null; parse failures go to errors. */
    public Command<S> match(String[] words, int i, S source, Map<String, Object> args, List<CommandSyntaxException> errors) {
        if (!requirement.test(source)) return null;
        try {
            if (!accept(words[i], args)) return null;
        } catch (CommandSyntaxException e) {
            errors.add(e);
            return null;
        }
        if (i == words.length - 1) return command;
        for (ArgumentBuilder<S, ?> child : children) {
            Command<S> found = child.match(words, i + 1, source, args, errors);
            if (found != null) return found;
        }
        return null;
    }
}
