// Stand-in of Brigadier (host library): a plain replacement so the mod runs here; not the real code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) { return new RequiredArgumentBuilder<>(name, type); }

    @Override protected RequiredArgumentBuilder<S, T> getThis() { return this; }
    /**
     * Parsing happens in the builder here, unlike Brigadier, where the ArgumentCommandNode built
     * from it parses.
     */
    @Override boolean accept(String word, Map<String, Object> args) throws CommandSyntaxException {
        args.put(name, type.parse(word));
        return true;
    }
}
