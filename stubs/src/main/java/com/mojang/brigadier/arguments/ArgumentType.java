// Stand-in of Brigadier (host library): a plain replacement so the mod runs here; not the real code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The value of one typed word. */
    T parse(String word) throws CommandSyntaxException;
}
